/*
 * Settings page that sends each tapped row to a web page, another activity or a logout
 * confirmation. initData can only reveal the logout button if initViews has already filled
 * logoutView, because the safe call otherwise does nothing. Clicks are matched by reference
 * against the stored views in a single if/else chain, so each tap triggers at most one action.
 */
package cn.seltenix.caagrade.activity.app

import android.content.Intent
import android.view.View
import app.base.ViewClickHelper
import app.check.Navigator
import app.mvp.BaseActivity2
import app.pay3.WebPages
import cn.seltenix.baselibrary.dialog.DialogUtils2
import cn.seltenix.baselibrary.model.UserSession
import cn.seltenix.caagrade.R

class AppSetActivity : BaseActivity2() {

    var accountView: View? = null
    var feedbackView: View? = null
    var sdkView: View? = null
    var protocolView: View? = null
    var aboutusView: View? = null
    var logoutView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.act_app_set
    }

    override fun initData() {

        // A stored phone number decides whether logout is offered; isLogin is not consulted here.
        var token = UserSession.getInstance().getPhone()
        if (!token.isNullOrEmpty()) {
            logoutView?.visibility = View.VISIBLE
        }

    }

    override fun initViews() {

        accountView = findViewById<View>(R.id.account)
        feedbackView = findViewById<View>(R.id.feedback)
        sdkView = findViewById<View>(R.id.sdk)
        protocolView = findViewById<View>(R.id.protocol)
        aboutusView = findViewById<View>(R.id.aboutus)
        logoutView = findViewById<View>(R.id.logoutBtn)
        ViewClickHelper.bindClickViews(this, accountView, feedbackView, sdkView, protocolView, aboutusView, logoutView)
    }

    override fun onViewClickListener(view: View) {

        if (view == accountView) {
            // The account row opens one of two web pages, chosen by the session's login state at
            // the moment of the tap.
            if (UserSession.getInstance().isLogin()) {
                Navigator.openWeb(WebPages.Pages.loggedInUrl)
            } else {
                Navigator.openWeb(WebPages.Pages.loggedOutUrl)
            }
        } else if (view == sdkView) {
            Navigator.openSimpleWeb(
                WebPages.Pages.thirdPartyListUrl,
                "第三方信息共享清单"
            )
        } else if (view == protocolView) {
            Navigator.openSimpleWeb(
                WebPages.Pages.privacyUrl,
                "隐私政策"
            )
        } else if (view == feedbackView) {
            startActivity(Intent(this, FeedbackActivity::class.java))
        } else if (view == aboutusView) {
            startActivity(Intent(this, AboutusActivity::class.java))
        } else if (view == logoutView) {
            // The lambda passed here clears the session and then hides the logout button, so it
            // cannot be tapped again on this page.
            DialogUtils2.showMessageDefault(
                "提示",
                "确定要退出登录吗",
                "确定退出",
                "暂不退出",
                {
                    UserSession.clearSession()
                    logoutView?.apply {
                        visibility = View.GONE
                    }
                }
            )
        }
    }

    override fun getTitleText(): String {
        return "设置"
    }

}
