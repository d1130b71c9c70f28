/*
 * Keeps a pay order's callback address, opens payment selection, and later reports the payment
 * status to a web page through PayListener. setCallbackFrom must run first, or callbackWithResult
 * does nothing.
 */
package app.check

import app.pay.PayRouter
import app.pay4.PayOrder
import org.apache.commons.lang3.StringUtils

/**
 * 支付回调处理.
 */
class PayCallback {

    /** 支付结果返回后的回调地址 */
    private var callbackUrl: String? = null
    /** 订单支付状态 */
    var paySuccess: Boolean? = false

    /** JS回调通知——支付结果回调到网页 */
    interface PayListener {
        fun loadUrl(url: String)
    }

    fun callbackWithResult(status: String, listener: PayListener) {
        if (StringUtils.isBlank(this.callbackUrl)) {
            return
        }
        // successCode stays 2 unless a hash branch and its string check both match: 1 for
        // "paySuccess", which also sets paySuccess to true, and 0 for "payFail".
        var successCode = 2
        val status2 = status
        val hashCode = status.hashCode()
        if (hashCode != -1292653246) {
            if (hashCode != -787847194) {
                if (hashCode == 460036667 && status2 == "paySuccess") {
                    successCode = 1
                    paySuccess = true
                }
            } else if (status2 == "payFail") {
                successCode = 0
            }
        } else if (status2 == "payCancel") {
        }


        // A web address gets the code appended, for example "...&success=1". Anything else is
        // treated as a JavaScript function name, so cb becomes "javascript:cb('1')".
        if (callbackUrl?.startsWith("http://") == true || callbackUrl?.startsWith("https://") == true) {
            listener.loadUrl(callbackUrl + "&success=" + successCode)
        } else {
            listener.loadUrl("javascript:" + callbackUrl + "('" + successCode + "')")
        }
    }

    fun setCallbackFrom(payOrder: PayOrder?) {
        var callbackUrl = payOrder?.callbackUrl
        // A blank or missing address is stored as null, which makes callbackWithResult return
        // early; other addresses are stored trimmed.
        if (callbackUrl != null && !callbackUrl.trim().isEmpty()) {
            callbackUrl = callbackUrl.trim()
        } else {
            callbackUrl = null
        }
        this.callbackUrl = callbackUrl
        PayRouter.INSTANCE.openPaySelect(payOrder, true)
    }
}
