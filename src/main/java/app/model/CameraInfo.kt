/*
 * Serializable holder for a camera flag and a callback URL; toString labels it H5CameraInfo.
 */
package app.model

import java.io.Serializable

/**
 * @param isCamera 开启相机
 * @param updateCallbackUrl 回调接口
 */
data class CameraInfo(var isCamera: Int = 0, var updateCallbackUrl: String?) : Serializable {
    override fun toString(): String {
        return "H5CameraInfo(isCamera=$isCamera, updateCallbackUrl=$updateCallbackUrl)"
    }
}
