/*
 * Decodes percent-encoding as UTF-8, either in one string or in every string value of a map.
 */
package app.util

import java.net.URLDecoder

/**
 * Undoes the percent-encoding that pages apply (encodeURIComponent) to URLs and parameter values.
 */
object UrlResolver {
    @JvmStatic
    fun resolve(url: String): String = try {
        // URLDecoder also turns '+' into a space; malformed input such as a lone '%' throws, and
        // the input comes back unchanged.
        URLDecoder.decode(url, "UTF-8")
    } catch (e: Exception) {
        url
    }

    @JvmStatic
    fun resolve(params: MutableMap<String?, Any?>?): MutableMap<String?, Any?>? {
        params ?: return null
        // Edits the map in place and returns it; keys and non-string values are left as they are.
        for (entry in params.entries) {
            val value = entry.value
            if (value is String) entry.setValue(resolve(value))
        }
        return params
    }
}
