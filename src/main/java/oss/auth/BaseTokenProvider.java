/*
 * Abstract provider whose getToken returns null; subclasses must supply resolveUrl, which returns
 * a string for an object key.
 */
package oss.auth;

public abstract class BaseTokenProvider implements TokenProvider {
  @Override
  public FederationToken getToken() {
    return null;
  }

  public abstract String resolveUrl(String objectKey);
}
