/*
 * Sends a feedback form with device details to the server and, when the reply for
 * feedbackRequestCode arrives, shows a confirmation dialog that is given finishPage as its
 * callback; network errors only show a tip dialog.
 */
package app.order

import android.app.Activity
import app.activity.ActivityResource
import app.pay3.ApiAddress
import app.util.DeviceInfo
import cn.seltenix.baselibrary.dialog.DialogUtils2
import cn.seltenix.baselibrary.model.RespDataBase

/**
 * Feedback presenter for submit feedback flow.
 */
class FeedbackPresenter(activity: Activity) : ActivityResource(activity) {
    val feedbackRequestCode = 4001

    override fun <T> onSuccess(data: RespDataBase<T>?, success: Boolean, requestCode: Int) {
        if (feedbackRequestCode == requestCode) {
            // The server's message is preferred; the fixed text is used only when the reply or its
            // message is null.
            val message = data?.message ?: "意见反馈提交成功"
            DialogUtils2.showRogerDialog(message, ::finishPage)
        }
    }

    override fun onNetworkError(requestCode: Int, errorInfo: String?): Boolean {
        DialogUtils2.showTipDialog("当前网络不太稳定哦~")
        return true
    }

    fun submitFeedback(phone: String?, feedBackContent: String?) {
        val params = HashMap<String, Any?>()
        params["appVersion"] = 1000
        params["feedBackContent"] = feedBackContent
        params["manualSysVersion"] = DeviceInfo.getSystemVersion()
        params["mobileDeviceInformation"] = DeviceInfo.getDeviceInformation()
        params["phone"] = phone
        val adressPath = ApiAddress.Account.addAdress1
        // The request code passed here is what onSuccess matches before it reacts to a reply.
        request(adressPath, params, null, feedbackRequestCode)
    }
}
