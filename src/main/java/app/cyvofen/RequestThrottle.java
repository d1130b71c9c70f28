/*
 * Limits requests per key using shared static state. A fixed window starts at the first request
 * for a key and allows up to maxLimit calls within intervalSeconds. The window resets when it ends
 * or when a different key arrives.
 */
package app.cyvofen;

import android.text.TextUtils;

public class RequestThrottle {
    public static long lastTimeMillis = 0;
    public static String lastKey = null;
    public static Integer requestCount = 0;
    public static final Integer DEFAULT_LIMIT = 1;
    public static final long MIN_INTERVAL_SECONDS = 10;

    /**
     * With maxLimit 2, interval 10 and key "a": calls at 0 s and 3 s pass (count 1, then 2), the
     * call at 6 s fails, and the call at 11 s resets the count to 1 and passes. The window start
     * moves only on a reset.
     */
    public static boolean tryAcquire(Integer maxLimit, long intervalSeconds, String uniqueKey) {
        if (maxLimit == null || TextUtils.isEmpty(uniqueKey)) {
            // treat as pass
            return true;
        }
        long nowMillis = System.currentTimeMillis();
        long intervalMillis = intervalSeconds * 1000;
        if (lastTimeMillis == 0) {
            lastTimeMillis = nowMillis;
        }
        if (TextUtils.isEmpty(lastKey)) {
            lastKey = uniqueKey;
        }

        // Math.abs also resets the window when the clock moves backwards by the interval or more.
        if (!(Math.abs(nowMillis - lastTimeMillis) < intervalMillis
                && uniqueKey.equals(lastKey))) {
            lastTimeMillis = nowMillis;
            lastKey = uniqueKey;
            requestCount = 1;
            return true;
        }

        if (requestCount < maxLimit) {
            requestCount++;
            return true;
        }
        return false;
    }
}
