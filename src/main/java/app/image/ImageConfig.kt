/*
 * Serializable pair of integer image settings for loading and load-error states, both defaulting
 * to zero.
 */
package app.image

import java.io.Serializable

data class ImageConfig(var loadingUrl: Int = 0, var loadErrorUrl: Int = 0) : Serializable {

    override fun toString(): String =
        "YXImageConfig(loadingUrl=$loadingUrl, loadErrorUrl=$loadErrorUrl)"
}
