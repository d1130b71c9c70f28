/*
 * Start screen that goes straight to MainActivity once the privacy terms are agreed. If they are
 * not, it first asks through PrivacyProtocol's dialog. Declining closes the activity without
 * opening anything else.
 */
package cn.seltenix.caagrade.activity.app

import android.content.Intent
import app.callback.CopyErrorListener
import app.check.PrivacyProtocol
import app.mvp.BaseActivity2
import cn.seltenix.caagrade.R
import cn.seltenix.caagrade.activity.MainActivity

class LaunchActivity : BaseActivity2() {

    override fun getLayoutId(): Int {
        return R.layout.act_launch
    }

    override fun initViews() {

    }

    override fun initData() {
        if (PrivacyProtocol.isAgreed()) {
            goToMain()
        } else {
            PrivacyProtocol.showPrivacyDialog(object : CopyErrorListener<Boolean> {
                override fun onResult(agreed: Boolean) {
                    if (agreed) {
                        goToMain()
                    } else {
                        finish()
                    }
                }
            })
        }
    }

    fun goToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish removes the launch screen, so pressing Back from MainActivity does not return
        // here.
        finish()
    }

    override fun getTitleText(): String {
        return "启动页"
    }

}
