package oss.auth;

import app.client.ClientException;

import app.log.Logger;

import app.util.TimeUtils;

public abstract class CachedTokenProvider implements TokenProvider {

  public volatile FederationToken cachedToken;

  /**
   * Synchronized so that concurrent callers cannot refresh at once. It refreshes 300 seconds
   * early: a token expiring at 10000 is replaced once the time passes 9700.
   */
  public synchronized FederationToken getValidToken() throws ClientException {
    if (cachedToken == null
        || TimeUtils.currentTimeMillis() / 1000 > cachedToken.getExpiration() - 300) {
      if (cachedToken != null) {
        Logger.logError(
            "token expired! current time: "
                + TimeUtils.currentTimeMillis() / 1000
                + " token expired: "
                + cachedToken.getExpiration());
      }
      cachedToken = getToken();
    }
    return cachedToken;
  }

  @Override
  public abstract FederationToken getToken() throws ClientException;

  public FederationToken getCachedToken() {
    return cachedToken;
  }
}
