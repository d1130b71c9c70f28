/*
 * Lets the user pick Alipay or WeChat Pay for an order passed in the intent, shows a countdown
 * until the order expires, and asks the presenter to submit the chosen channel. initData reads the
 * PayOrder, shows a layout for each channel it lists, preselects the first one and starts a
 * Timer-driven countdown. The presenter's startPay callback hands the order to PayTask2, whose
 * results reach handleMessage through the main-thread handler. A WeChat result instead arrives
 * through onNewIntent, read from PayEventHolder. Orders opened from a web page report success or
 * cancel back through ActivityFilter rules.
 */
package cn.seltenix.caagrade.activity.app

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import app.activity.filter.ActivityFilter
import app.base.ViewClickHelper
import app.mvp.MvpActivity
import app.order.PaymentPresenter
import app.pay2.PayTask2
import app.pay3.PayResultHandler
import app.pay4.PayInfo
import app.pay4.PayOrder
import app.payevent.PayEventHolder
import app.view.PayView
import app.util.AppContextHelper
import app.util.ClickGuard
import app.util.DateUtils2
import app.util.Log2
import cn.seltenix.baselibrary.dialog.DialogUtils2
import cn.seltenix.caagrade.R
import cn.seltenix.caagrade.activity.SimpleWebActivity
import cn.seltenix.caagrade.activity.WebActivity
import java.util.Timer
import java.util.TimerTask
import org.apache.commons.lang3.StringUtils
import com.gyf.immersionbar.ImmersionBar as BarManager

class PaySelectActivity : MvpActivity<PaymentPresenter?>(), PayView, Handler.Callback {
    /**
     * Holds only null, 300 or 400; it stays null until a channel is chosen, and submit refuses to
     * proceed while it is null.
     */
    private var selectedPayType :Int?=null


    private var payInfo: PayOrder? = null
    /**
     * Only initCountdown writes this; startCountdown decrements its own local copy, so this field
     * keeps the starting value.
     */
    private var remainingMillis: Long = 0
    private var countdownTask: TimerTask? = null
    private var handler: Handler? = null
    private var fromH5 = false
    private var aliCheckBox: AppCompatCheckBox? = null
    private var wechatCheckBox: AppCompatCheckBox? = null
    private var aliPayLayout: RelativeLayout? = null
    private var wechatLayout: RelativeLayout? = null
    private var leftTimeView: TextView? = null
    private var submitButton: Button? = null
    private var wxPayResult = -1

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_select
    }

    override fun initData() {
        val intent = intent
        if (intent == null) {
            //正常情况不存在
            finish()
            return
        }
        // A pending WeChat result is cleared right after it is read, so a later initData call does
        // not handle it twice.
        val holder = PayEventHolder.getHolder()
        val payResult = holder?.payResult;
        if (payResult != null) {
            //微信支付返回处理
            wxPayResult = payResult.wxPayResult
            PayEventHolder.getHolder()!!.payResult=null
            // This code closes the screen without a toast or a web callback.
            if (wxPayResult == -10) {
                finish()
                return
            }
            val msg = Message()
            // Codes other than 0, -2 and -1 show nothing, and every result path returns before the
            // order is loaded again.
            when (wxPayResult) {
                0 -> {
                    // 2012: payment succeeded, 400: WeChat pay
                    msg.what = 2012
                    msg.arg1 = 400
                    msg.obj = wxPayResult
                    onPaySuccess()
                }
                -2, -1 -> {
                    // 2013: payment failed or cancelled, 400: WeChat pay
                    msg.what = 2013
                    msg.arg1 = 400
                    msg.obj = wxPayResult
                    PayResultHandler.showPayResultToast(msg,null)
                }
            }
            return
        }
        // API 33 and later use the typed overload; older versions cast the untyped result. A
        // missing extra leaves payInfo null, so no channel is shown and the countdown falls back
        // to 30 minutes.
        payInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("h5PayInfo", PayOrder::class.java)
        } else {
            intent.getSerializableExtra("h5PayInfo") as PayOrder?
        }
        fromH5 = intent.getBooleanExtra("fromH5", false)
        // Because the handler runs on the main looper with this activity as its callback, messages
        // that PayTask2 posts reach handleMessage on the UI thread.
        handler = Handler(Looper.getMainLooper(),this)
        /**
         * [300]   支付宝 new
         * [400]   微信 new
         */
        showPayWayLayouts()
        initCountdown()
    }

    override fun getTitleText(): String {
        return getString(R.string.pay_select_name)
    }

    override fun initViews() {
        aliCheckBox = findViewById(R.id.aliCheckBox)
        wechatCheckBox = findViewById(R.id.wechatCheckBox)
        aliPayLayout = findViewById(R.id.aliPayLayout)
        wechatLayout = findViewById(R.id.wechatLayout)
        leftTimeView = findViewById(R.id.leftTime)
        submitButton = findViewById(R.id.submitBtn)
        ViewClickHelper.bindClickViews(this, aliPayLayout, wechatLayout, submitButton)
    }

    override fun handleMessage(msg: Message): Boolean {
        val h=presenter
        if(h!=null){
            PayResultHandler.handlePayMessage(msg, h)
        }

        // Returning false lets the Handler also run its own handleMessage, which is empty for a
        // plain Handler.
        return false

    }

    /**
     * The task fires at once and then every second, subtracting 1000 before it checks. For
     * example, 5000 shows 4000 at once, reaches 0 on the fifth tick and expires on the sixth,
     * about five seconds after start.
     */
    private fun startCountdown(remainingMillis: Long) {
        var remainingMillis = remainingMillis
        if (remainingMillis <= 0) {
            leftTimeView?.text = "00:00"
            submitButton?.isEnabled = false
            return
        }
        val timer = Timer()
        // Cancelling the previous task stops a second initData call from running two countdowns at
        // once.
        if (countdownTask != null) {
            countdownTask!!.cancel()
        }

        countdownTask = object : TimerTask() {
            override fun run() {
                remainingMillis -= 1000
                if (remainingMillis < 0) {
                    postPayResult("payCancel")
                    finish()
                    DialogUtils2.instance.showToastDefault("该订单已过期")
                    return
                }
                val curLeftTime = remainingMillis
                // TimerTask.run executes on the Timer's background thread, so the label update is
                // posted to the main thread.
                AppContextHelper.instance.runOnMainThread {
                    leftTimeView?.text = DateUtils2.formatDurationClock(curLeftTime)
                }
            }
        }
        timer.schedule(countdownTask, 0, 1000)
    }

    /**
     *
     * [300]   支付宝 new
     * [400]   微信 new
     */
    private fun showPayWayLayouts() {
        val payWay = payInfo?.payWay
        if (payWay == null) {
            return
        }
        // Codes 1 and 300 both mean Alipay, and 2 and 400 both mean WeChat; any other code shows
        // no layout.
        for (i in payWay) {
            if (i == 1 || i == 300) {
                aliPayLayout?.visibility = View.VISIBLE
            }
            if (i == 2 || i == 400) {
                wechatLayout?.visibility = View.VISIBLE
            }
        }
        if (payWay.isNotEmpty()) {
            // A null first entry becomes 0, which selectPayType ignores, so nothing is
            // preselected.
            selectPayType(payWay[0] ?: 0)
        }
    }

    /**
     * Maps the older codes 1 and 2 onto 300 and 400; any other value leaves the current selection
     * unchanged.
     */
    private fun selectPayType(payType: Int) {
        if(payType==1||payType==300){
            selectedPayType=300
            aliCheckBox?.isChecked=true
            wechatCheckBox?.isChecked=false
        }
        if(payType==2||payType==400){
            selectedPayType=400
            wechatCheckBox?.isChecked=true
            aliCheckBox?.isChecked=false
            submitButton?.isEnabled=true
        }
    }

    private fun initCountdown() {
        // expirationTime is used directly as the remaining milliseconds; when it is null the
        // default is 30 × 60 × 1000 = 1,800,000 ms.
        remainingMillis = payInfo?.expirationTime ?: (30 * 60 * 1000L)
        if (remainingMillis < 0) {
            finish()
            DialogUtils2.instance.showToastDefault("该订单已过期")
            return
        }
        leftTimeView?.text = DateUtils2.formatDurationClock(remainingMillis)
        startCountdown(remainingMillis)
        submitButton?.isEnabled = true
        // The price is appended to the button label only when payMoney is non-empty.
        if (!TextUtils.isEmpty(payInfo?.payMoney)) {
            submitButton?.text = "确认支付 ${payInfo?.payMoney}元"
        }
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun onPayRequestFailed() {
        DialogUtils2.showToastDefault("支付请求失败，请稍后重试")
    }

    override fun createPresenter(): PaymentPresenter {
       return PaymentPresenter(this,this)
    }

    /**
     * Each task gets a provider that returns this activity's handler, so payment results are
     * delivered to handleMessage. Pay types other than 300 and 400 are ignored.
     */
    override fun startPay(info: PayInfo) {
        if (info.payType == 300) {
            val task = PayTask2(object : PayTask2.HandlerProvider {
                override fun getHandler(): Handler? {
                    return this@PaySelectActivity.handler
                }
            })
            task.payByAlipay(info)
        }else if (info.payType == 400) {
            val task = PayTask2(object : PayTask2.HandlerProvider {
                override fun getHandler(): Handler? {
                    return this@PaySelectActivity.handler
                }
            })
            Log2.logError(info.wxDO.toString())
            task.payByWechat(info)
        }
    }
    override fun onPaySuccess() {
        // Outside the web flow, a successful payment leaves this screen open.
        if (fromH5) {
            finish()
            postPayResult("paySuccess")
        }
    }

    /** Tells the web page that opened the order (either web screen) the result when it comes back. */
    private fun postPayResult(tag: String) {
        // The same tag is registered for both web activity classes.
        ActivityFilter.getInstance().addRule(SimpleWebActivity::class.java, tag)
        ActivityFilter.getInstance().addRule(WebActivity::class.java, tag)
    }

    override fun onViewClickListener(view: View) {
        if(view==aliPayLayout){
            selectPayType(300)
        }else if(view==wechatLayout){
            selectPayType(400)
        }else if(view==submitButton){
            // Only the submit button passes through the fast-click guard; selecting a channel is
            // never throttled.
            if(ClickGuard.isFastClick(view)){
                return;
            }
            if(selectedPayType==null){
               DialogUtils2.instance.showToastDefault("请选择支付方式")
               return;
            }

            val scheduleId  = payInfo?.scheduleId;
            val studentId = payInfo?.studentId;
            // isBlank treats null, empty and whitespace-only ids alike, so none of them reaches
            // the presenter.
            if(StringUtils.isBlank(studentId) || StringUtils.isBlank(scheduleId)){
                DialogUtils2.instance.showRogerDefaultStatic("当前订单数据有误");
                return;
            }
            val h=presenter
            h?.submitPayment(scheduleId, studentId, selectedPayType)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        if (fromH5) {
            // A back press reports a cancel only in the web flow, after the screen has already
            // begun finishing.
            postPayResult("payCancel")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending handler messages and the timer task are both dropped, so no payment result or
        // tick is handled after destroy.
        handler?.removeCallbacksAndMessages(null)
        if (countdownTask != null) {
            countdownTask!!.cancel()
            countdownTask = null
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // initData runs again here; a pending WeChat result is handled and returns early, so the
        // current order and countdown are left as they are.
        initData()
    }

    override fun getStatusBarConfig(): BarManager {
        return super.getStatusBarConfig().statusBarDarkFont(true)
    }
}
