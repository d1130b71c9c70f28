/*
 * Shows the about page: a version label, two entries that open the privacy policy in a simple web
 * page, and an update entry. initViews looks up the three clickable views and binds them.
 * onViewClickListener compares the clicked view against those same stored references, so any view
 * not kept in a field is never matched.
 */
package cn.seltenix.caagrade.activity.app

import android.view.View
import android.widget.TextView
import app.base.ViewClickHelper
import app.check.Navigator
import app.check.UpgradeManager2
import app.mvp.BaseActivity2
import app.pay3.WebPages
import app.util.AppContextHelper
import cn.seltenix.caagrade.R

class AboutusActivity : BaseActivity2() {

    var protocolHtmlView: View? = null
    var protocolView: View? = null
    var updateView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.act_app_abouts
    }

    override fun initViews() {
        protocolHtmlView = findViewById<View>(R.id.protocolHtml)
        protocolView = findViewById<View>(R.id.protocol)
        updateView = findViewById<View>(R.id.update)

        // An absent or empty version name falls back to 1.0.00, so the label then reads "彩虹画板
        // V1.0.00".
        var appVersion = AppContextHelper.versionName
        if (appVersion == null || appVersion.isEmpty()) {
            appVersion = "1.0.00"
        }
        var verView = findViewById<TextView>(R.id.ver)
        verView?.text = "彩虹画板 V${appVersion}"

        ViewClickHelper.bindClickViews(this, updateView, protocolHtmlView, protocolView)
    }

    override fun initData() {

    }

    override fun onViewClickListener(view: View) {
        if (view == protocolHtmlView) {
            Navigator.openSimpleWeb(WebPages.Pages.privacyUrl, "隐私政策")
            return
        }
        if (view == protocolView) {
            Navigator.openSimpleWeb(WebPages.Pages.privacyUrl, "隐私政策")
            return
        }
        if (view == updateView) {
            // Tapping update only sets the UpgradeManager2 flag here; what follows is up to that
            // class.
            UpgradeManager2.updateEnabled = true
        }
    }

    override fun getTitleText(): String {
        return "关于我们"
    }

}
