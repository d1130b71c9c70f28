/*
 * Serializable page config whose fields default to false and an empty URL; toString labels it
 * H5ConfigInfo.
 */
package app.model

import java.io.Serializable

/**
 * @param isFinish 是否关闭当前页面
 * @param rightTopGoToUrl 右上角按钮跳转的链接
 */
data class ConfigInfo(var isFinish: Boolean = false, var rightTopGoToUrl: String = "") : Serializable {
    override fun toString(): String {
        return "H5ConfigInfo(isFinish=$isFinish, rightTopGoToUrl=$rightTopGoToUrl)"
    }
}
