/*
 * Starts WeChat and Alipay payments from a PayInfo. Each payment path first checks that the
 * payment app is installed. If it is missing, the path dismisses the progress dialog and shows a
 * prompt on the current activity that links to a download page. WeChat builds a PayReq from the
 * string entries of payInfo.wxDO and sends it through an IWXAPI created for that appid. Alipay
 * runs PayTask.payV2 on BackgroundExecutor and posts the result map to the caller's Handler.
 * openAlipayScheme hands alipay URLs to the system on its own.
 */
package app.pay2

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message
import androidx.appcompat.app.AlertDialog
import app.activity.ActivityHolder
import app.debug.BackgroundExecutor
import app.device.PackageChecker
import app.pay4.PayInfo
import app.util.AppContextHelper
import cn.seltenix.baselibrary.dialog.DialogUtils2
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

internal object PayHelper {

    @JvmStatic
    fun payWithWeChat(payInfo: PayInfo?) {
        // A null payInfo, or a null wxDO further down, ends the call silently, and in the
        // null-payInfo case the progress dialog stays open.
        if (payInfo == null) {
            return
        }
        // 是否支持微信支付
        if (!PackageChecker.isPackageInstalled("com.tencent.mm")) {
            DialogUtils2.instance.dismissProgress()
            //未检测到微信客户端
            val activity: Activity? = ActivityHolder.instance.currentActivity
            // The install prompt appears only when a current activity exists; otherwise a missing
            // app produces no user feedback.
            if (activity != null) {
                DialogUtils2.instance.showMessageDefault("提示", "未检测到微信客户端\n请安装后重试",
                        "立即安装", "取消",
                        { openWeChatDownload(activity) },
                        null, true);
            }
        } else {//支持微信支付
            DialogUtils2.instance.dismissProgress()
            //微信支付返回的微信支付信息
            val wxDO = payInfo.wxDO ?: return
            var appid: String? = null
            var partnerid: String? = null
            var prepayid: String? = null
            var noncestr: String? = null
            var timestamp: String? = null
            var packageValue: String? = null
            var sign: String? = null
            var signType: String? = null

            // Each value is looked up by its WeChat request key, and a missing key yields null,
            // which is copied into the PayReq unchanged.
            appid = wxDO["appid"] as String?
            partnerid = wxDO["partnerid"] as String?
            prepayid = wxDO["prepayid"] as String?
            noncestr = wxDO["noncestr"] as String?
            timestamp = wxDO["timestamp"] as String?
            packageValue = wxDO["package"] as String?
            sign = wxDO["sign"] as String?
            signType = wxDO["signType"] as String?

            val context: Context = AppContextHelper.appContext!!
            // The !! on the preceding line means an unset application context throws before any
            // request is built.
            val api: IWXAPI = WXAPIFactory.createWXAPI(context, appid)

            val req = PayReq()
            req.appId = appid
            req.partnerId = partnerid
            req.prepayId = prepayid
            req.nonceStr = noncestr
            req.timeStamp = timestamp
            req.packageValue = packageValue
            req.sign = sign
            req.signType = signType
            // sendReq only hands the request to the WeChat app, and the payment outcome is not
            // returned through this method.
            api.sendReq(req)
        }
    }

    /**
     * Opens the WeChat site in whatever app handles VIEW for https URLs.
     */
    private fun openWeChatDownload(activity: Activity) {
        val uri = Uri.parse("https://weixin.qq.com")
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    fun payWithAlipay(
        handler: Handler?,
        what: Int,
        payInfo: PayInfo?
    ) {
        // The handler may be null, in which case a payment still runs but its result is never
        // delivered.
        if (payInfo == null) {
            return
        }
        // 是否支持支付宝支付
        if (!PackageChecker.isPackageInstalled("com.eg.android.AlipayGphone")) {
            //未检测到支付宝客户端
            DialogUtils2.instance.dismissProgress()
            val activity: Activity? = ActivityHolder.instance.currentActivity
            if (activity != null) {
                DialogUtils2.instance.showMessageDefault("提示", "未检测到支付宝客户端\n请安装后重试",
                        "立即安装", "取消",
                        { openAlipayDownload(activity) },
                        null, true)
            }
        } else { //支持支付宝支付
            val payInfoStr = payInfo.payInfoStr
            // A null payInfoStr or one shorter than 3 characters, such as "ab", is dropped without
            // a message to the handler.
            if (payInfoStr != null && payInfoStr.length >= 3) {
                payInBackground(handler, what, payInfo)
            }
        }
    }

    /**
     * Skips the installation check and captures payInfoStr on the calling thread before switching
     * to the executor.
     */
    fun payInBackground(handler: Handler?, what: Int, payInfo: PayInfo) {
        val payInfoStr = payInfo.payInfoStr
        BackgroundExecutor.execute { runAlipayPay(payInfoStr, what, handler) }
    }

    /**
     * Runs on the background thread because payV2 blocks until the Alipay flow finishes.
     */
    private fun runAlipayPay(payInfoStr: String?, what: Int, handler: Handler?) {
        var result: Map<String, String>? = null
        try {
            val aliPay = PayTask(ActivityHolder.instance.currentActivity)
            // 调用支付接口，获取支付结果
            result = aliPay.payV2(payInfoStr, true)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The finally block guarantees one message per call even when PayTask throws, in which
            // case obj is null. arg1 is always set to the fixed 0x12c.
            val message = Message()
            message.what = what
            message.arg1 = 0x12c
            message.obj = result
            handler?.sendMessage(message)
        }
    }

    private fun openAlipayDownload(activity: Activity) {
        val uri = Uri.parse("https://d.alipay.com")
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    // 给支付宝应用发送支付请求
    fun openAlipayScheme(url: String): Boolean {
        val context: Context = AppContextHelper.appContext!!
        return if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                // A failed launch, such as no app handling the scheme, becomes an install prompt,
                // but only if a current activity exists.
                val activity: Activity? = ActivityHolder.instance.currentActivity
                if (activity != null) {
                    AlertDialog.Builder(activity)
                        .setMessage("未检测到支付宝客户端\n请安装后重试。")
                        .setPositiveButton("立即安装") { di, _ ->
                            openAlipayDownloadPage(activity, di)
                        }.setNegativeButton("取消", null).show()
                }
            }
            true
        } else {
            false
        }
    }

    private fun openAlipayDownloadPage(context: Context, di: DialogInterface) {
        val uri = Uri.parse("https://d.alipay.com")
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
