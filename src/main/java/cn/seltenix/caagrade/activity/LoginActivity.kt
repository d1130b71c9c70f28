/*
 * Shows the login screen inside the BaseActivity2 frame: it supplies the layout and the "登录"
 * title, looks up the code and login buttons, and routes their taps through ClickHelper to
 * onViewClickListener.
 */
package cn.seltenix.caagrade.activity

import android.view.View
import android.widget.TextView
import app.base.ViewClickHelper as ClickHelper
import cn.seltenix.caagrade.R
import app.mvp.BaseActivity2

class LoginActivity : BaseActivity2() {

    private var codeButton: TextView? = null
    private var loginButton: View? = null

    override fun getLayoutId(): Int = R.layout.act_login

    override fun getTitleText(): String = "登录"

    override fun initData() {
    }

    override fun initViews() {
        codeButton = findViewById(R.id.codeBtn)
        loginButton = findViewById(R.id.loginBtn)
        ClickHelper.bindClickViews(this, codeButton, loginButton)
    }

    override fun onViewClickListener(v: View) {
        if (v == codeButton) {

        }
    }
}
