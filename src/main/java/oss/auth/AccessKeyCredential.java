/*
 * Holds an access key id and secret, trimmed, in public fields. Its getToken returns null, so
 * TokenProvider's default getFederationToken also returns null for this class.
 */
package oss.auth;

/**
 * 明文方式的凭证提供者，不建议使用
 */
@Deprecated
public class AccessKeyCredential implements TokenProvider {

    public String accessKeyId;
    public String accessKeySecret;

    /**
     * trim() throws NullPointerException on a null argument, so both must be non-null.
     */
    public AccessKeyCredential(String accessKeyId, String accessKeySecret) {
        this.setAccessKeyId(accessKeyId.trim());
        this.setAccessKeySecret(accessKeySecret.trim());
    }

    @Override
    public FederationToken getToken() {
        return null;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }
}
