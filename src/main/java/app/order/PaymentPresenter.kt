/*
 * Drives an order payment: submitPayment posts the order, onSuccess passes the parsed PayInfo to
 * the view's startPay, and the outcome later arrives as a Message that handleMessage turns into a
 * PayResult. Request errors reach the view through onPayRequestFailed.
 */
package app.order

import android.app.Activity
import android.os.Message
import app.activity.ActivityResource
import app.pay2.PayResult
import app.pay3.ApiAddress
import app.pay4.PayInfo
import toast.ToastUtils
import app.view.PayView
import cn.seltenix.baselibrary.dialog.DialogUtils2
import cn.seltenix.baselibrary.model.RespDataBase
import com.google.gson.reflect.TypeToken

/**
 * Payment presenter for order payment flow.
 */
class PaymentPresenter(
    val iView: PayView,
    activity: Activity
) : ActivityResource(activity) {
    val payRequestCode = 4001

    override fun <T> onResponse(data: RespDataBase<T>, request: Int) {
        super.onResponse(data, request)
        // super.onResponse runs first, so the base handling still happens when the tip dialog is
        // then shown for an unsuccessful response.
        if (!data.success) {
            DialogUtils2.showTipDialog("当前网络不太稳定哦~")
        }
    }

    override fun onError(requestCode: Int, resultCode: Int, result: String?): Boolean {
        iView.onPayRequestFailed()
        return true
    }

    override fun onNetworkError(requestCode: Int, errorInfo: String?): Boolean {
        DialogUtils2.showTipDialog("当前网络不太稳定哦~")
        return true
    }

    override fun handleMessage(message: Message?): Boolean {
        val what = message!!.what
        val arg1 = message.arg1
        when (what) {
            // Only what 2012 with arg1 300 is read, and then obj must be a Map for PayResult;
            // other result statuses are ignored.
            2012 -> if (arg1 == 300) {
                val data = message.obj as Map<*, *>
                val payResult = PayResult(data)
                val resultStatus = payResult.resultStatus
                // "9000": payment done, "6001": payment cancelled
                if ("9000" == resultStatus) {
                    iView.onPaySuccess()
                } else if ("6001" == resultStatus) {
                    ToastUtils.show("取消支付")
                }
            }
            else -> {}
        }
        return false
    }

    override fun <T> onSuccess(data: RespDataBase<T>?, success: Boolean, requestCode: Int) {
        if (payRequestCode == requestCode) {
            val payInfo = if (data != null) data.data else null
            // The is check catches both a null reply and a body that did not parse into PayInfo,
            // and either case ends in the toast.
            if (payInfo is PayInfo) {
                val serviceInfo = payInfo
                iView.startPay(serviceInfo)
            } else {
                DialogUtils2.showToast("服务端唤起支付异常")
            }
        }
    }

    fun submitPayment(orderId: String?, memberId: String?, orderType: Int?) {
        val params = HashMap<String, Any?>()
        params["scheduleId"] = orderId
        params["studentId"] = memberId
        params["payType"] = orderType
        // ServiceInfoToken keeps the full generic type RespDataBase<PayInfo?>, which a plain class
        // literal would lose to erasure, so Gson can build PayInfo from the reply.
        val token = ServiceInfoToken().type
        val url = ApiAddress.Pay.addOrder
        request(url, params, token, payRequestCode)
    }

    class ServiceInfoToken : TypeToken<RespDataBase<PayInfo?>?>()
}
