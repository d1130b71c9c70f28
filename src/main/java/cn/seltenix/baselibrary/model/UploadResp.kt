package cn.seltenix.baselibrary.model

import java.io.Serializable

/**
 * 后台上传文件响应实体类
 */
data class UploadResp(
    var fileName: String?,
    var shortUrl: String?,
    var longUrl: String?
) : Serializable
