/*
 * Validates phone and ID-card strings, masks and strips text, and turns a URL query into a map.
 * parseUrlParams keeps the text after the first question mark and hands it to parseParams, which
 * splits on ampersands and runs every key and value through decodeOrRaw. The other helpers stand
 * alone and share no state.
 */
package app.util2

import android.text.TextUtils
import java.net.URLDecoder
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern
import app.util.StringUtils

/**
 * 验证是否为手机号
 */
fun String.isMobilePhone(): Boolean {
    //匹配手机号，也匹配带国际区号的电话号码
    val regex = "^(\\+\\d+)?1\\d{10}$"
    // An optional plus sign with digits may come first, so "+8612345678901" passes; the pattern is
    // compiled again on every call.
    val p = Pattern.compile(regex)
    val m = p.matcher(this)
    return m.matches()
}


/**
 * 将url中?之后的参数解析为map
 * @param url
 * @return 参数map，不含?时返回null
 */
fun parseUrlParams(url: String): Map<String, String>? {
    if (TextUtils.isEmpty(url)) {
        return null
    }
    val curl: String
    val index = url.indexOf("?")
    //如果不存在?，则不支持返回map型式的参数
    if (url.contains("?")) {
        curl = url.substring(index + 1)
    } else {
        return null
    }

    // The query is split first and each key and value is decoded; a piece is kept raw when its
    // decoding throws.
    return parseParams(curl)

}

private fun parseParams(params: String): Map<String, String> {
    val valueSplit = params.split("&")
    val matchers = HashMap<String, String>()
    for (p in valueSplit) {
        val eq = p.indexOf("=")
        // Pieces with no equals sign, or one at the very start, are dropped; a later duplicate key
        // overwrites the earlier value.
        if (eq <= 0) continue
        val key = decodeOrRaw(p.substring(0, eq))

        if (key.isEmpty()) continue

        // Everything after the first equals sign is the value, so "a=b=c" maps a to "b=c".
        val value = decodeOrRaw(p.substring(eq + 1))
        matchers[key] = value
    }
    return matchers
}

fun decodeOrRaw(s: String): String {
    return try {
        // URLDecoder turns plus signs into spaces and throws on a malformed escape such as "%zz",
        // which sends the input back unchanged.
        URLDecoder.decode(s, "utf-8")
    } catch (e: Exception) {
        s
    }
}

/**
 * 保留前3位和后4位，其余字符替换为*
 */
fun String.maskMiddle(): String {
    val length = this.length
    val sb = StringBuffer()
    for (i in 0 until length) {
        // Positions 3 up to length minus 5 become stars, so "12345678901" gives "123****8901";
        // strings of seven characters or fewer come back unchanged.
        if (i >= 3 && i < length - 4) {
            sb.append("*")
        } else {
            sb.append(this[i])
        }
    }
    return sb.toString()
}

fun String.isIdCardNumber(): Boolean {
    if (StringUtils.isBlank(this)) {
        return false
    }
    // 18位和15位身份证正则表达式
    val regularExpression15 =
        "(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)"
    //检测长度和正则
    val matches = Regex(regularExpression15).matches(this)

    if (matches) {
        //18位身份证检测校验码
        if (this.length == 18) {
            try {
                val idCard = this
                val idCardchars = idCard.toCharArray()//将字符串变为字符数组
                var sum = 0
                val idCardWi = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2) //将前17位加权因子保存在数组里
                val idCardY = arrayOf("1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2") //这是除以11后，可能产生的11位余数、验证码，也保存成数组
                for (i in 0..16) {
                    // The regex has already made the first 17 characters digits, so parseInt only
                    // sees digits here.
                    sum += Integer.parseInt(idCardchars[i].toString()) * idCardWi[i]
                    //用17位乘以前17位的加权因子。//
                }
                val idCardLast = idCardchars[17]
                // The weighted sum modulo 11 indexes the check table, so remainder 2 selects "X";
                // case is ignored, so a lowercase x also passes.
                if ((idCardY.get(sum % 11).uppercase(Locale.getDefault()) == idCardLast.toString().uppercase(Locale.getDefault()))) {
                    return true
                } else {
                    println("身份证最后一位:" + idCardLast.toString().uppercase(Locale.getDefault()) +
                        "错误,正确的应该是:" + idCardY.get(sum % 11).uppercase(Locale.getDefault()))
                    return false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                println("异常:" + this)
                return false
            }
        }
    }
    // Fifteen-character numbers have no check character and rest on the regex alone.
    return matches
}
/**
 * 去除字符串中的所有引号
 */
fun String.removeQuotes(): String {
    return this.replace("\"", "")
}
