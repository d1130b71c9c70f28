/*
 * Caches the token from the subclass's getToken and reuses it until it comes within 300 seconds of
 * expiry, measured in skew-corrected seconds.
 */
package oss.auth;

import com.alibaba.sdk.android.oss.ClientException;

import com.alibaba.sdk.android.oss.common.OSSLog;

import com.alibaba.sdk.android.oss.common.utils.DateUtil;

public abstract class CachedTokenProvider implements TokenProvider {

  /**
   * Volatile, so getCachedToken sees the latest token without taking the lock.
   */
  public volatile FederationToken cachedToken;

  public synchronized FederationToken getValidToken() throws ClientException {
    // Refetches when now > expiration − 300: with an expiration of 10000, a time of 9700 keeps the
    // token and 9701 refetches it.
    if (cachedToken == null
        || DateUtil.getFixedSkewedTimeMillis() / 1000 > cachedToken.getExpiration() - 300) {
      if (cachedToken != null) {
        OSSLog.logError(
            "token expired! current time: "
                + DateUtil.getFixedSkewedTimeMillis() / 1000
                + " token expired: "
                + cachedToken.getExpiration());
      }
      cachedToken = getToken();
    }
    return cachedToken;
  }

  @Override
  public abstract FederationToken getToken() throws ClientException;

  /**
   * Returns the cached token without checking it or refreshing it, so the result may be null or
   * expired.
   */
  public FederationToken getCachedToken() {
    return cachedToken;
  }
}
