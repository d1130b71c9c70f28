package app.model

import java.io.Serializable

/**
 * 分享所需数据
 * @param shareUrl 分享链接
 * @param imageUrl 图片链接
 * @param codeImageUrl 二维码图片链接
 * @param shareTitle 分享标题
 * @param shareContent 分享内容
 * @param isShare 是否分享
 */
data class ShareInfo(
    var shareUrl: String?,
    var imageUrl: String?,
    var codeImageUrl: String?,
    var shareTitle: String?,
    var shareContent: String?,
    var isShare: Boolean = false
) : Serializable {

    /**
     * The nullable fields have no defaults, so every caller must pass them; only isShare defaults
     * to false.
     */
    override fun toString(): String {
        return "ShareInfo(shareUrl=$shareUrl, imageUrl=$imageUrl, codeImageUrl=$codeImageUrl, shareTitle=$shareTitle, shareContent=$shareContent, isShare=$isShare)"
    }
}
