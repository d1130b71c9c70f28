/*
 * Shows the latest device-check results for the current user and lets them run a new check or
 * leave. initViews binds the views. initData reads the launch extras and draws the stored results
 * through refreshResults. Coming back from CheckingActivity redraws the results and may build a
 * report through the DeviceReportBuilder presenter. When a url was passed in, leaving appends
 * ticket, udid, params and info to it and hands it to ExamBridge. A slave-role session is cleared
 * on back.
 */
package cn.seltenix.fenrezo.act.check

import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.View
import android.widget.TextView
import app.log2.ExamBridge
import cn.seltenix.baselibrary.model.UserSession
import cn.seltenix.caagrade.R
import androidx.core.content.ContextCompat as DrawableUtils
import app.fenrezo.db.EquipmentCheckDao
import app.exam.support.DeviceChecks as DeviceStateHelper
import devicecheck.DeviceCheckResult
import app.mvp.MvpActivity
import app.devicecheck.DeviceReportBuilder
import app.sdk.UgcSdkUtils
import app.util.AppContextHelper
import app.util.ClickGuard
import app.util.DeviceInfo
import app.util.StringUtils

/**
 * 设备检测 Activity
 */
class EquipmentCheckActivity : MvpActivity<DeviceReportBuilder>() {

    companion object {
        /**
         * Request code used to launch CheckingActivity. onActivityResult does not check it.
         */
        const val REQUEST_CODE_CHECK = 9001
    }

    // ==================== Fields ====================
    var url: String? = null
    lateinit var processHintText: TextView
    lateinit var compatibilityHint: TextView
    lateinit var cameraHint: TextView
    lateinit var microphoneHint: TextView
    lateinit var loudspeakerHint: TextView
    lateinit var photographHint: TextView
    lateinit var checkButton: TextView
    lateinit var quitButton: TextView
    /**
     * True only when the session is in slave role and a non-blank url was passed. It changes the
     * quit text and makes back clear the session.
     */
    var isSlaveRole: Boolean = false
    var userId: String? = null
    var ticket: String? = null
    var udid: String? = null
    var params: String? = null
    var info: String? = null

    // ==================== 生命周期 ====================

    override fun createPresenter(): DeviceReportBuilder {
        return DeviceReportBuilder(this)
    }

    override fun getLayoutId(): Int = R.layout.act_check_equipment

    override fun initData() {
        // processHintText is lateinit, so this must run after initViews has bound it.
        processHintText.text = Html.fromHtml(getString(R.string.check_process_hint), Html.FROM_HTML_MODE_LEGACY)
        val intent = intent
        if (intent != null) {
            url = intent.getStringExtra("url")
            userId = intent.getStringExtra("userId")
            // With no userId extra, the id is cut from the url as everything after the first
            // "userId=" (or "userId = "). For example, "a?userId=42&x=1" gives "42&x=1".
            if (userId == null && !StringUtils.isBlank(url)) {
                if (url!!.contains("userId=")) {
                    userId = url!!.substring(url!!.indexOf("userId=") + "userId=".length)
                } else if (url!!.contains("userId = ")) {
                    userId = url!!.substring(url!!.indexOf("userId = ") + "userId = ".length)
                }
            }
            ticket = intent.getStringExtra("ticket")
            udid = intent.getStringExtra("udid")
            info = intent.getStringExtra("info")
            params = intent.getStringExtra("params")
            isSlaveRole = UserSession.getInstance().isSlaveRole() && !StringUtils.isBlank(url)
            try {
                // A licence init failure is only printed, and the screen still loads.
                UgcSdkUtils.initLicence(AppContextHelper.appContext!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Runs even without an intent, so the hints and buttons are always drawn. Passing false
        // keeps a report from being built at startup.
        refreshResults(false)
    }

    override fun initViews() {
        processHintText = findViewById<TextView>(R.id.check_process_hint_tv)!!
        compatibilityHint = findViewById<TextView>(R.id.check_compatibility_hint)!!
        cameraHint = findViewById<TextView>(R.id.check_camera_hint)!!
        microphoneHint = findViewById<TextView>(R.id.check_microphone_hint)!!
        loudspeakerHint = findViewById<TextView>(R.id.check_loudspeaker_hint)!!
        photographHint = findViewById<TextView>(R.id.check_photograph_hint)!!
        checkButton = findViewById<TextView>(R.id.btn_check_start)!!
        quitButton = findViewById<TextView>(R.id.btn_check_quit)!!
        setClickIds(R.id.btn_check_start, R.id.btn_check_quit)
    }

    override fun getTitleText(): String = getString(R.string.check_title)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request or result code triggers a refresh. Passing true lets a ready device with a
        // stored log build a report.
        refreshResults(true)
    }

    override fun onBackPressed() {
        // Clears a slave-role session before the screen closes.
        resetSlaveRole()
        super.onBackPressed()
    }

    override fun onViewClickListener(view: View) {
        super.onViewClickListener(view)
        // Rapid repeat clicks are ignored.
        if (ClickGuard.isFastClick(view)) return
        when (view.id) {
            R.id.btn_check_start -> {
                // A new DeviceCheckResult log is inserted before CheckingActivity starts.
                EquipmentCheckDao.insertCheckLog(DeviceCheckResult())
                startActivityForResult(Intent(this, CheckingActivity::class.java), REQUEST_CODE_CHECK)
            }
            R.id.btn_check_quit -> {
                if (!url.isNullOrEmpty()) {
                    // Non-blank extras are appended in order ticket, udid, params, info, and the
                    // url field keeps them. For example, "x?a=1" with ticket "t" becomes
                    // "x?a=1&ticket=t".
                    if (!StringUtils.isBlank(ticket)) url += "&ticket=$ticket"
                    if (!StringUtils.isBlank(udid)) url += "&udid=$udid"
                    if (!StringUtils.isBlank(params)) url += "&params=$params"
                    if (!StringUtils.isBlank(info)) url += "&info=$info"
                    ExamBridge.getInstance().hasPermission(url)
                }
                // The screen closes whether or not a url was present.
                finish()
            }
        }
    }

    // ==================== 公有方法 ====================

    fun updateButtons(isFirstPanel: Boolean, checkLog: DeviceCheckResult?) {
        // When the device state is not ready, only the check button is shown.
        if (DeviceStateHelper.isReady()) {
            checkButton.text = getText(R.string.btn_check_again)
            checkButton.setTextColor(AppContextHelper.getColorCompat(R.color.blue_3B6BFF))
            checkButton.setBackgroundResource(R.drawable.copy_login_check_btn_bg)
            // When every result is normal: with no url, the check button stays visible; with a
            // url, it is hidden, and in slave role the quit button gets the start text.
            if (checkLog != null && checkLog.getAllResultIsNormal()) {
                quitButton.text = getText(R.string.btn_check_quit_finish)
                if (StringUtils.isBlank(url)) {
                    checkButton.visibility = View.VISIBLE
                } else {
                    if (isSlaveRole) {
                        checkButton.visibility = View.GONE
                        quitButton.text = getText(R.string.btn_check_quit_start)
                    }
                    checkButton.visibility = View.GONE
                }
            } else {
                checkButton.visibility = View.VISIBLE
                quitButton.text = getText(R.string.btn_check_quit)
            }
            quitButton.visibility = View.VISIBLE
            // A report is built only when refreshing after a check returns, and only if there is a
            // log.
            if (isFirstPanel && checkLog != null) {
                getPresenter()!!.buildReport(checkLog)
            }
        } else {
            checkButton.visibility = View.VISIBLE
            quitButton.visibility = View.GONE
        }
    }

    /**
     * Clears the slave flag, the udid and the session, but only in slave role.
     */
    fun resetSlaveRole() {
        if (isSlaveRole) {
            UserSession.getInstance().saveSlaveRole(false)
            DeviceInfo.setUdid(null)
            UserSession.clearSession()
        }
    }

    fun refreshResults(isFirstPanel: Boolean): Boolean {
        // Looks up the log for the session's user id, not the userId field read from the intent.
        val checkLog = EquipmentCheckDao.findLatestCheckLog(UserSession.getInstance().getUserId())
        updateButtons(isFirstPanel, checkLog)
        // With no log, every hint shows code 1, and the method returns false.
        if (checkLog == null) {
            showCheckResult(compatibilityHint, getString(R.string.check_compatibility_type), 1)
            showCheckResult(cameraHint, getString(R.string.check_camera_type), 1)
            showCheckResult(photographHint, getString(R.string.check_photograph_type), 1)
            showCheckResult(microphoneHint, getString(R.string.check_microphone_type), 1)
            showCheckResult(loudspeakerHint, getString(R.string.check_loudspeaker_type), 1)
            return false
        }
        val compatibility = checkLog.getCompatibilityResult()
        val camera = checkLog.getCameraResult()
        val photograph = checkLog.getPhotographResult()
        val microphone = checkLog.getMicrophoneResult()
        val loudspeaker = checkLog.getLoudspeakerResult()
        showCheckResult(compatibilityHint, getString(R.string.check_compatibility_type), compatibility)
        showCheckResult(cameraHint, getString(R.string.check_camera_type), camera)
        showCheckResult(photographHint, getString(R.string.check_photograph_type), photograph)
        showCheckResult(microphoneHint, getString(R.string.check_microphone_type), microphoneHint.let { microphone })
        showCheckResult(loudspeakerHint, getString(R.string.check_loudspeaker_type), loudspeaker)
        // True only when all five results equal 4, the code showCheckResult draws as normal.
        return compatibility == 4 && camera == 4 && photograph == 4 && microphone == 4 && loudspeaker == 4
    }

    /**
     * Code 1 shows the plain check hint with the ic_check_no icon. Code 2 formats the abnormal
     * hint with the prefix. Code 3 shows the no-permission hint, and code 4 the normal hint.
     */
    fun showCheckResult(textView: TextView, prefix: String, resultCode: Int) {
        var text: String? = null
        var drawable: Drawable? = null
        if (resultCode == 1) {
            text = getString(R.string.check_hint)
            drawable = DrawableUtils.getDrawable(this, R.mipmap.ic_check_no)
        }
        if (resultCode == 2) {
            text = String.format(getString(R.string.check_hint_abnormal), prefix)
            drawable = DrawableUtils.getDrawable(this, R.mipmap.ic_check_abnormal)
        }
        if (resultCode == 3) {
            text = getString(R.string.check_hint_no_permission)
            drawable = DrawableUtils.getDrawable(this, R.mipmap.ic_check_no_permission)
        }
        if (resultCode == 4) {
            text = getString(R.string.check_hint_normal)
            drawable = DrawableUtils.getDrawable(this, R.mipmap.ic_check_normal)
        }
        textView.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        // Any other code leaves drawable null, so the previous right-hand icon stays. Otherwise
        // the icon is placed at its minimum size with 8px padding.
        if (drawable != null) {
            textView.compoundDrawablePadding = 8
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            textView.setCompoundDrawables(null, null, drawable, null)
        }
    }
}
