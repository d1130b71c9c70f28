/*
 * Holds temporary credentials: key id, secret, security token and expiration in epoch seconds. The
 * expiration is either given directly or parsed from a UTC timestamp string. CachedTokenProvider
 * checks that expiration against the current time.
 */
package oss.auth;

import com.alibaba.sdk.android.oss.common.OSSLog;

import com.alibaba.sdk.android.oss.common.utils.DateUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FederationToken {

  public String accessKeyId;
  public String accessKeySecret;
  public String securityToken;
  /**
   * Seconds, not milliseconds, to match the seconds comparison in CachedTokenProvider.
   */
  public long expiration;

  public FederationToken(String tempAk, String tempSk, String token, long expiration) {
    setAccessKeyId(tempAk);
    setAccessKeySecret(tempSk);
    setSecurityToken(token);
    setExpiration(expiration);
  }

  /**
   * The pattern has no zone field, so the text is read as UTC. Dividing the milliseconds by 1000
   * drops the sub-second part.
   */
  public void parseExpiration(String dateExp) {
    try {
      DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      df.setTimeZone(TimeZone.getTimeZone("UTC"));
      Date dt = df.parse(dateExp);
      this.expiration = dt.getTime() / 1000;
    } catch (ParseException e) {
      if (OSSLog.isEnableLog()) {
        e.printStackTrace();
      }
      // If parsing fails, the token lives 30 more seconds. That is already inside
      // CachedTokenProvider's 300-second margin (now > now − 270), so the next getValidToken call
      // fetches a new token.
      this.expiration = DateUtil.getFixedSkewedTimeMillis() / 1000 + 30;
    }
  }

  /**
   * The three strings are set before parseExpiration runs, so a parse failure still leaves them in
   * place.
   */
  public FederationToken(String accessKeyId, String accessKeySecret, String token, String dateExp) {
    setAccessKeyId(accessKeyId);
    setAccessKeySecret(accessKeySecret);
    setSecurityToken(token);
    parseExpiration(dateExp);
  }

  public long getExpiration() {
    return expiration;
  }

  public String getSecurityToken() {
    return securityToken;
  }

  public String getAccessKeyId() {
    return accessKeyId;
  }

  public String getAccessKeySecret() {
    return accessKeySecret;
  }

  public void setExpiration(long expiration) {
    this.expiration = expiration;
  }

  public void setSecurityToken(String securityToken) {
    this.securityToken = securityToken;
  }

  public void setAccessKeyId(String accessKeyId) {
    this.accessKeyId = accessKeyId;
  }

  public void setAccessKeySecret(String accessKeySecret) {
    this.accessKeySecret = accessKeySecret;
  }

  @Override
  public String toString() {
    // Prints all four fields, including the secret and security token.
    return "OSSFederationToken [tempAk="
        + accessKeyId
        + ", tempSk="
        + accessKeySecret
        + ", securityToken="
        + securityToken
        + ", expiration="
        + expiration
        + "]";
  }
}
