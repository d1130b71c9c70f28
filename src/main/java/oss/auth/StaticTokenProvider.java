/*
 * Fixed-credential provider. It trims three strings, passes them to the SDK STS provider's
 * constructor and keeps its own copies in public fields. getToken and getFederationToken build a
 * new token from those fields on each call, so changes made through the setters show up on the
 * next call.
 */
package oss.auth;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;

public class StaticTokenProvider extends OSSStsTokenCredentialProvider implements TokenProvider {

  public String accessKeyId;
  public String accessKeySecret;
  public String securityToken;

  public StaticTokenProvider(String accessKeyId, String accessKeySecret, String securityToken) {
    // Each argument is trimmed twice, and a null argument throws before any field is set.
    super(accessKeyId.trim(), accessKeySecret.trim(), securityToken.trim());
    setAccessKeyId(accessKeyId.trim());
    setAccessKeySecret(accessKeySecret.trim());
    setSecurityToken(securityToken.trim());
  }

  /**
   * Copies only the three strings from the given token; its expiration is dropped and replaced by
   * Long.MAX_VALUE.
   */
  public StaticTokenProvider(FederationToken token) {
    super(token.getAccessKeyId().trim(), token.getAccessKeySecret().trim(), token.getSecurityToken().trim());
    setAccessKeyId(token.getAccessKeyId().trim());
    setAccessKeySecret(token.getAccessKeySecret().trim());
    setSecurityToken(token.getSecurityToken().trim());
  }

  @Override
  public FederationToken getToken() {
    // With an expiration of Long.MAX_VALUE, now > expiration − 300 is never true, so the token
    // never counts as expired.
    return new FederationToken(accessKeyId, accessKeySecret, securityToken, Long.MAX_VALUE);
  }

  /**
   * The SDK signs with this token. The setters here replace the SDK class's, so its own fields
   * stay empty: the token comes from this provider's fields.
   */
  @Override
  public OSSFederationToken getFederationToken() {
    // As a class method, this overrides TokenProvider's default, so the SDK reads these fields
    // directly and does not go through getToken.
    return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, Long.MAX_VALUE);
  }

  public String getAccessKeyId() {
    return accessKeyId;
  }

  public String getAccessKeySecret() {
    return accessKeySecret;
  }

  public String getSecurityToken() {
    return securityToken;
  }

  public void setAccessKeyId(String accessKeyId) {
    this.accessKeyId = accessKeyId;
  }

  public void setAccessKeySecret(String accessKeySecret) {
    this.accessKeySecret = accessKeySecret;
  }

  public void setSecurityToken(String securityToken) {
    this.securityToken = securityToken;
  }
}
