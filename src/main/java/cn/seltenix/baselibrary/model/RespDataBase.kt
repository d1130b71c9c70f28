/*
 * Wraps a backend response: success flag, message, code, typed payload, cache flag and optional
 * extras; serializing it succeeds only if the payload and map values are serializable.
 */
package cn.seltenix.baselibrary.model

import java.io.Serializable

/**
 * 后台响应数据实体类
 */
data class RespDataBase<T>(
    var success: Boolean = false,
    var message: String? = null,
    var code: String? = null,
    var data: T? = null,
    var cache: Boolean = true,
    var ticket: String? = null,
    var toast: String? = null,
    var alert: String? = null,
    var url: String? = null,
    var reqParamMap: Map<String, Any?>? = null,
) : Serializable {

    /**
     * Defaults to false, so a response without a success value counts as failed.
     */
    fun isSuccess(): Boolean = success

    /**
     * Defaults to true, so this reports cached unless the response sets cache to false.
     */
    fun isCache(): Boolean = cache
}
