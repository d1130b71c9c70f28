/*
 * Drives the home screen: it links the menu tiles, the logo and the login controls to one click
 * handler, and opens most destinations as web pages through Navigator. Web pages open only for a
 * logged-in UserSession; otherwise the login page opens instead. The account header is rebuilt in
 * updatePhoneText on every resume. It flips between a logged-out prompt with a visible login
 * button and a two-line styled account label with the button hidden. The showPhone flag remembers
 * which of these two states is on screen, so views are rewritten only when the state changes.
 */
package cn.seltenix.caagrade.activity

import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.ViewClickHelper as ClickHelper
import app.check.Navigator
import app.check.UpgradeManager2
import app.mvp.BaseActivity2
import app.pay3.H5Config
import app.util.DensityUtils
import cn.seltenix.baselibrary.model.UserSession
import cn.seltenix.caagrade.R
import cn.seltenix.caagrade.activity.app.AppSetActivity

class MainActivity : BaseActivity2() {
    private var bmLayout: View? = null//我的报名
    private var examLayout: View? = null//准考证
    private var payLayout: View? = null//缴费查询
    private var bkListLayout: View? = null//我的报考

    private var feedbackLayout: View? = null//意见反馈
    private var aboutUsLayout: View? = null//关于
    private var shadowLayout: View? = null//手机号
    private var logoView: ImageView? = null//LOGO

    private var loginButton: TextView? = null
    private var userInfoView: TextView? = null

    /**
     * Starts false. So while no phone is stored, the first updatePhoneText call returns early and
     * leaves the layout's own header text in place.
     */
    private var showPhone = false


    override fun getLayoutId(): Int = R.layout.activity_main

    override fun getTitleText(): String = getString(R.string.app_name)

    override fun initData() {
        // This is the root screen, so no back button is shown. The upgrade check runs once per
        // initData call.
        hideBackButton()
        UpgradeManager2.checkUpgrade(false)
    }

    override fun initViews() {
        bmLayout = findViewById(R.id.myBMLayout)
        examLayout = findViewById(R.id.myExamLayout)
        payLayout = findViewById(R.id.myPayLayout)
        bkListLayout = findViewById(R.id.bkListLayout)
        feedbackLayout = findViewById(R.id.feedbackLayout)
        aboutUsLayout = findViewById(R.id.aboutusLayout)
        shadowLayout = findViewById(R.id.mShadowLayout)
        logoView = findViewById(R.id.logo)
        loginButton = findViewById(R.id.loginBtn)
        userInfoView = findViewById(R.id.userInfo);
        // userInfoView is left out, so taps on the account text itself are not handled here.
        val targets = arrayOf<View?>(bmLayout, examLayout, payLayout, bkListLayout, feedbackLayout, aboutUsLayout, shadowLayout, logoView, loginButton)
        ClickHelper.bindClickViews(this, *targets)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, so a login finished in a web page shows up in the
        // header without a restart.
        UpgradeManager2.onActivityResume()
        this.updatePhoneText()
    }


    /**
     * Matches the tapped view by reference against the stored fields, and each matched branch
     * returns. The feedback tile opens AppSetActivity directly, with no login check.
     */
    override fun onViewClickListener(clickedView: View) {
        if (clickedView == this.bmLayout) {
            this.openUrl(H5Config.Urls.MY_SIGN_UP)
            return
        }
        if (clickedView == this.examLayout) {
            this.openUrl(H5Config.Urls.MY_EXAM)
            return
        }
        if (clickedView == this.payLayout) {
            this.openUrl(H5Config.Urls.MY_PAY)
            return
        }
        if (clickedView == this.bkListLayout) {
            this.openUrl(H5Config.Urls.MY_APPLY_LIST)
            return
        }
        if (clickedView == this.feedbackLayout) {
            this.startActivity(Intent(this, AppSetActivity::class.java))
            return
        }
        // The shadow layout and the login button act the same. They open the login page only when
        // no phone is stored; when a phone exists, the tap does nothing.
        if (clickedView == this.shadowLayout) {
            val phone = UserSession.getInstance().getPhone()
            if (phone == null || phone.isEmpty()) {
                this.openUrl(H5Config.Urls.LOGIN)
            }
            return
        }
        if (clickedView == this.loginButton) {
            val phone = UserSession.getInstance().getPhone()
            if (phone == null || phone.isEmpty()) {
                this.openUrl(H5Config.Urls.LOGIN)
            }
            return
        }
        if (clickedView == this.logoView) {
            return
        }
    }

    /**
     * Uses isLogin() as its gate, while the click branches above test the stored phone instead. A
     * logged-out user is sent to the login page rather than the requested page.
     */
    fun openUrl(urlStr: String) {
        if (UserSession.getInstance().isLogin()) {
            Navigator.openWeb(urlStr)
        } else {
            Navigator.openWeb(H5Config.Urls.LOGIN)
        }
    }


    /**
     * Example: with showPhone false and a stored phone P, the header becomes "登录账号\nP". The 13sp
     * size and the colour span cover only indices 0 to 4, so P keeps the view's default style, and
     * the login button is removed from the layout.
     */
    fun updatePhoneText() {
        val phoneStr = UserSession.getInstance().getPhoneStr()
        if (phoneStr.isNullOrEmpty()) {
            if (!this.showPhone) {
                return
            }
            this.showPhone = false
            this.userInfoView?.setText(/* text =*/"您尚未登录")
            this.loginButton?.setVisibility(/* visibility =*/View.VISIBLE)
            this.loginButton?.setText("点击登录")
        } else {
            if (this.showPhone) {
                return
            }
            this.showPhone = true
            val loginAccountStr = "登录账号" + '\n' + phoneStr

            // AbsoluteSizeSpan(int) reads its size as pixels, so the sp value is converted first
            // to follow the user's font scale.
            val size = DensityUtils.sp2px(this, 13f)

            val s = SpannableStringBuilder(loginAccountStr)
            // The span end is the label length, so the newline and the phone are outside it.
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unstyled.
            s.setSpan(ForegroundColorSpan(Color.parseColor("#888888")), 0, "登录账号".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            s.setSpan(AbsoluteSizeSpan(size), 0, "登录账号".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            this.userInfoView?.setText(/* text =*/s)
            this.loginButton?.setVisibility(/* visibility =*/View.GONE)
        }
    }
}
