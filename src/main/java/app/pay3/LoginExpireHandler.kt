package app.pay3

import cn.seltenix.baselibrary.model.RespDataBase
import app.check.Navigator
import web.WebUrls

/**
 * 登录过期/错误码处理器
 */
object LoginExpireHandler {

    /**
     * 检查响应码，如果是登录过期/错误，打开过期页面
     */
    fun handleResponseCode(respDataBase: RespDataBase<*>) {
        // "011" and "user-001" open the expired page. All other codes are ignored.
        when (respDataBase.code) {
            "011", "user-001" -> {
                Navigator.openWeb(WebUrls.expiredUrl)
            }
        }
    }
}
