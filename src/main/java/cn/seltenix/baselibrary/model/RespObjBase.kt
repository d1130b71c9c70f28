package cn.seltenix.baselibrary.model

import java.io.Serializable

/**
 * 后台响应对象实体类
 */
data class RespObjBase<T>(
    val obj: T? = null,
    val sysArgs: YksSysKeyValuesObj? = null,
) :
    Serializable
