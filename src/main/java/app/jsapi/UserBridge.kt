/*
 * Lets a web page update the stored user session, report a created order and read the login token.
 * executeMethod applies the same url gate and JSON parsing as the other bridge and branches on the
 * action text. onEvent supplies the url, and onAttach supplies the callback that receives orders.
 * Every path shown returns a string, and it is empty in each branch.
 */
package app.jsapi

import android.webkit.JavascriptInterface
import app.debug.DebugConfig
import app.pay4.PayOrder
import app.util.JsonUtilsKt as JsonHelper
import app.webbridge.VideoEventCallback
import app.webbridge.WebEventListener
import app.webview.WebBridgeView
import cn.seltenix.baselibrary.model.UserSession
import org.apache.commons.lang3.StringUtils
import com.google.gson.reflect.TypeToken as a_2

/**
 * 用户桥接方法（与JavaScript交互）
 */
class UserBridge : WebEventListener {
    /**
     * Url from the latest onEvent; it is null until then, which makes getTicket and a non-debug
     * executeMethod return empty.
     */
    private var url: String? = null
    override fun onEvent(url: String?) {
        this.url = url
    }

    /**
     * h5使用 使用的java方法处理
     * 获取通用信息
     */
    @JavascriptInterface
    fun executeMethod(methodCallInfo: String?): String? {
        if (!DebugConfig.enabled) {
            if (url == null) {
                return ""
            }
            if (!DebugConfig.ApiHostConstants.isApiHost(url!!)) {
                return ""
            }
        }
        //如果数据有错误
        if (methodCallInfo == null) {
            return ""
        }
        val methodCallInfo1 = methodCallInfo.trim()

        //如果数据有错误
        if (methodCallInfo1.length < 3) {
            return ""
        }
        val type = object : a_2<Map<String?, Any?>?>() {
        }.type
        val map = JsonHelper.fromJson<Map<String, Any>>(
            methodCallInfo1, type
        )

        //如果数据有错误
        if (map == null) {
            return ""
        }
        val action = map["action"] ?: return ""
        val actionStr = action.toString()

        //如果更新用户信息
        if ("updateUserInfo" == actionStr) {
            // params is turned back into text and parsed again; a missing params or key reaches the
            // session as null, which clears that value.
            val params = map["params"]
            val paramsType = object : a_2<Map<String?, String?>?>() {
            }.type
            val paramsMap = JsonHelper.fromJson<Map<String, String>>(
                params.toString(), paramsType
            )
            val userId = paramsMap?.get("userId")
            val newUserId = userId //          新的userId
            val token = paramsMap?.get("token")
            val newToken = token //           新的token
            val phone = paramsMap?.get("phone")
            val newPhone = phone //          新的手机号
            val session = UserSession.getInstance()
            // Values are stored as received, e.g. a payload without phone clears the phone.
            session.update(newUserId, 100L, newPhone, newToken, false)
            return ""
        }

        //如果是创建订单回调
        if ("createOrderCallback" == actionStr) {
            //如果监听为null
            if (listener == null) {
                return ""
            }
            val params = map["params"]
            val paramsType = object : a_2<PayOrder?>() {
            }.type
            val payOrder = JsonHelper.fromJson<PayOrder>(
                params.toString(), paramsType
            )
            //如果数据有错误
            if (payOrder == null) {
                return ""
            }
            //如果scheduleId为空
            if (StringUtils.isBlank(payOrder.scheduleId)) {
                return ""
            }
            listener?.let {
                if (it is WebBridgeView) {
                    it.onPayOrder(payOrder)
                }
            }
            return ""
        }

        return ""
    }

    /**
     * 获得登录用户token
     */
    @JavascriptInterface
    fun getTicket(): String {
        // Unlike executeMethod, there is no debug bypass: the token is returned only for an api
        // host url, and a missing token becomes an empty string.
        if (url == null) {
            return ""
        }
        if (!DebugConfig.ApiHostConstants.isApiHost(url!!)) {
            return ""
        }

        val session = UserSession.getInstance()

        return session.getToken() ?: ""
    }

    /**
     * Callback from onAttach; only createOrderCallback uses it.
     */
    private var listener: VideoEventCallback? = null
    override fun onAttach(callback: VideoEventCallback?) {
        this.listener = callback
    }

}
