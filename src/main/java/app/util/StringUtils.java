/*
 * String checks and conversions: phone-number and keyword tests, CJK detection, digit checks,
 * query-string parsing and joining, lenient number conversion, GBK byte-length truncation and a
 * colored, sized span. The methods are static. Apart from the shared compiled signedDigitsPattern
 * they hold no state, though createColoredSizedText reads the current activity to convert dp to
 * pixels.
 */
package app.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util2.StringUtilsKt;

public class StringUtils {
    /**
     * The sign is optional and the digit run may be empty, so "", "+" and "-" all match.
     */
    public static final Pattern signedDigitsPattern = Pattern.compile("^[-\\+]?[\\d]*$");
    /**
     * Only ASCII digits are kept, so spaces, '+' and dashes drop out. A number written with +86
     * and dashes leaves 13 digits, loses the leading 86 and is then checked as 11 digits starting
     * with 1. Null input throws.
     */
    public static boolean isMobileNumber(String input) {

            StringBuilder sb = new StringBuilder();
            char[] chars = input.toCharArray();
            int count = chars.length;

            for(int index = 0; index < count; ++index) {
                char c = chars[index];
                if (c > 47 && c < 58) {
                    sb.append(c);
                }
            }

            if (sb.length() > 10) {
                String digits = sb.toString();
                if (digits.length() == 13 && digits.startsWith("86")) {
                    digits = digits.substring(2);
                }

                return digits.length() == 11 && digits.startsWith("1");
            } else {
                return false;
            }

    }

    /**
     * The CJK phrases are matched on the original text. After lowercasing with Locale.ROOT, "加V"
     * and "WX" also match. "wx" anywhere in a word counts. Null input throws.
     */
    public static boolean containsWechatId(String input) {
        if (input.contains("微信")) {
            return true;
        } else if (input.contains("加微")) {
            return true;
        } else {
            input = input.toLowerCase(Locale.ROOT);
            if (input.contains("加v")) {
                return true;
            } else {
                return input.contains("wx");
            }
        }
    }

    /**
     * One leading '?' is stripped, and each pair is split at its first '='. For example, "a=1=2"
     * gives key "a" and value "1=2". Pairs with no '=' or an empty key are skipped, and values are
     * not decoded. A repeated key keeps its last value. Null or empty input gives an empty map.
     */
    public static Map<String, String> parseQueryString(String rawQuery) {
        Map<String, String> queryParams = new HashMap(0);
        if (rawQuery != null && rawQuery.length() != 0) {
            if (rawQuery.startsWith("?")) {
                rawQuery = rawQuery.substring(1);
            }

            String[] pairs = rawQuery.split("&");
            int count = pairs.length;

            for(int index = 0; index < count; ++index) {
                String pair = pairs[index];
                int i = pair.indexOf("=");
                if (i > 0) {
                    String key = pair.substring(0, i);
                    String value = pair.substring(i + 1);
                    queryParams.put(key, value);
                }
            }
        }

        return queryParams;
    }

    /**
     * Returns null for empty input or when there is no ?. The query is split first and each key
     * and value is decoded, so an encoded & or = stays inside its value. A decoding error leaves
     * that piece undecoded.
     */
    public static Map<String, String> parseUrlParams(String url) {
        Map<String, String> params = null;
        if (TextUtils.isEmpty(url)) {
            return params;
        } else {
            params = new HashMap();
            int pos = url.indexOf("?");
            if (pos < 0) {
                return null;
            } else {
                url = url.substring(pos + 1);

                String[] pairs = url.split("&");
                int count = pairs.length;

                for(int index = 0; index < count; ++index) {
                    String param = pairs[index];
                    pos = param.indexOf("=");
                    if (pos > 0) {
                        String key = StringUtilsKt.decodeOrRaw(param.substring(0, pos));
                        String value = StringUtilsKt.decodeOrRaw(param.substring(pos + 1));
                        // Keys that decode to empty are dropped, and a repeated key keeps its last
                        // value.
                        if (key != null && key.length() != 0) {
                            params.put(key, value);
                        }
                    }
                }

                return params;
            }
        }
    }

    /**
     * This accepts the whole General Punctuation and halfwidth/fullwidth blocks, not just
     * ideographs, so an em dash or a fullwidth comma also returns true.
     */
    public static final boolean isChineseChar(char c) {
        java.lang.Character.UnicodeBlock ub = java.lang.Character.UnicodeBlock.of(c);
        return ub == java.lang.Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == java.lang.Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == java.lang.Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == java.lang.Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub == java.lang.Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == java.lang.Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;

    }

    /**
     * The scan stops at the first match. Null input throws.
     */
    public static final boolean containsChineseChars(String strName) {
        char[] ch = strName.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            if (isChineseChar(c)) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasChineseRegex(String str) {
        // This range covers the main ideograph block only, so punctuation that isChineseChar
        // accepts does not match here. The pattern is compiled on every call.
        Pattern p = Pattern.compile("[一-龥]");
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * Only ASCII 0 to 9 count, and null or empty input gives false.
     */
    public static boolean isAllDigits(String value) {
        if (value != null && value.length() != 0) {
            char[] arr = value.toCharArray();
            char[] chars = arr;
            int count = arr.length;

            for(int index = 0; index < count; ++index) {
                char c = chars[index];
                if (c < 48 || c > 57) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The value must be unsigned, with at most one dot that has digits on both sides. "12.5"
     * passes, while ".5", "12." and "-1" fail. Null input throws.
     */
    public static boolean isNumeric(String str) {

        if (!str.matches("^[0-9]+(\\.[0-9]+)?$")){
            return false;
        } else {
            return true;
        }
    }

    /**
     * Character.isDigit also accepts non-ASCII digits, unlike isAllDigits. A string of only commas
     * passes.
     */
    public static boolean isDigitsOrComma(String value) {
        if (value != null && value.length() != 0) {
            char[] arr = value.toCharArray();
            char[] chars = arr;
            int count = arr.length;

            for(int index = 0; index < count; ++index) {
                char c = chars[index];
                if (c != 44 &&!Character.isDigit(c)) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * After trimming, the value must be exactly 11 ASCII digits starting with 1. Unlike
     * isMobileNumber, separators or a country prefix make it fail.
     */
    public static boolean isPhoneNumber(String num) {
        if (num == null) {
            return false;
        } else {
            num = num.trim();
            if (num.length() != 11) {
                return false;
            } else if (!num.startsWith("1")) {
                return false;
            } else {
                return isAllDigits(num);
            }
        }
    }

    /**
     * Both spans cover the whole text, and the size goes through DensityUtils dpToPx with the
     * current activity.
     */
    public static SpannableString createColoredSizedText(String txt, int color, int fontDp) {
        SpannableString sp = new SpannableString(txt);
        sp.setSpan(new ForegroundColorSpan(color), 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(DensityUtils.instance.dpToPx(AppContextHelper.instance.getCurrentActivity(), fontDp)), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * Keys and values are not encoded, and their order follows the map's iteration order. The
     * trailing '&' is removed. Null or empty maps give null.
     */
    public static String joinQuery(Map<String, String> paras) {
        if (paras != null && paras.size() != 0) {
            StringBuffer sb = new StringBuffer();
            Iterator iterator = paras.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, String> it = (Map.Entry)iterator.next();
                sb.append(it.getKey());
                sb.append("=");
                sb.append(it.getValue());
                sb.append("&");
            }

            int len = sb.length();
            if (len > 0) {
                sb.deleteCharAt(len - 1);
            }

            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Going through Double parsing means "12.9" gives 12 by truncation and "1e3" gives 1000.
     * Values beyond int range saturate at Integer.MAX_VALUE or MIN_VALUE, and non-numeric text
     * gives null.
     */
    public static Integer toInteger(Object value) {
        if (value == null) {
            return null;
        } else {
            try {
                Double number = Double.parseDouble(value.toString());
                return number != null ? number.intValue() : null;
            } catch (Exception ex) {
                return null;
            }
        }
    }

    /**
     * Parsing goes through Double as in toInteger, so "12.9" gives 12 and non-numeric text gives
     * null.
     */
    public static Long toLong(Object value) {
        if (value == null) {
            return null;
        } else {
            try {
                Double number = Double.parseDouble(value.toString());
                return number != null ? number.longValue() : null;
            } catch (Exception ex) {
                return null;
            }
        }
    }

    /**
     * length is the byte threshold for keeping s whole, and snum is the byte count to cut to, so
     * snum must not exceed the encoded length. High-bit bytes among the first snum are counted.
     * Take text starting with two double-byte characters whose bytes all have the high bit set,
     * with snum 3: i = 3 is odd, so snum becomes 2 and only the first character is kept, plus
     * "..." when escape is true.
     */
    public static String truncateGbk(String s, int length, int snum, boolean escape) {
        byte[] bytes;
        try {
            bytes = s.getBytes("GBK");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            bytes = null;
        }

        int tlen = bytes.length;
        if (tlen <= length) {
            return s;
        } else {
            int i = 0;

            int num;
            for(num = 0; num < snum; ++num) {
                if (bytes[num] < 0) {
                    ++i;
                }
            }

            // an odd count of high bytes means the cut would split a double-byte character
            if (i % 2 != 0) {
                --snum;
            }

            StringBuffer sb = new StringBuffer();
            try {
                sb.append(new String(bytes, 0, snum, "GBK"));
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            if (escape) {
                sb.append("...");
            }

            return sb.toString();
        }
    }

    /**
     * Everything up to the '?' is dropped, or the whole string is used when there is none. The
     * query is decoded before splitting, so an encoded & or = acts as a separator, unlike in
     * parseUrlParams. Pairs must split into exactly two parts, so "a=" and "a=1=2" are dropped. A
     * decoding failure leaves the text raw.
     */
    public static Map<String, String> parseQueryParams(String url) {
        if (url == null) {
            return null;
        } else {
            int pos = url.indexOf("?");
            if (pos > -1) {
                url = url.substring(pos + 1);
            }

            try {
                url = URLDecoder.decode(url, "utf-8");
            } catch (Exception ex) {
                ;
            }

            HashMap map = new HashMap();
            String[] arr = url.split("&");
            String[] pairs = arr;
            int count = arr.length;

            for(int index = 0; index < count; ++index) {
                String str = pairs[index];
                String[] params = str.split("=");
                if (params.length == 2) {
                    String key = params[0];
                    if (key != null && key.length() != 0) {
                        map.put(key, params[1]);
                    }
                }
            }

            return map;
        }
    }

    /**
     * Null, empty and whitespace-only strings count as blank, since trim strips every character up
     * to U+0020.
     */
    public static boolean isBlank(String input) {
        return input != null && input.trim().length() != 0?false:true;
    }

    /**
     * Null input throws.
     */
    public static boolean matchesIntegerPattern(String input) {
        return signedDigitsPattern.matcher(input).matches();
    }

    public static boolean isNotBlank(String value) {
        return value != null && value.trim().length() != 0;
    }
}
