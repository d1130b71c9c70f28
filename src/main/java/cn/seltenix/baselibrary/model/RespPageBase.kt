package cn.seltenix.baselibrary.model

import java.io.Serializable

/**
 * 后台响应数据分页实体类
 */
data class RespPageBase<T>(
    val loginFlag: Int? = 0,
    val ocrRecordStatus: Int? = 0,
    val page: PageInfo<T>? = null,
    val dataList: List<T>? = null,
    val purchaseWhitelist: PurchaseWhitelist? = null
) : Serializable
