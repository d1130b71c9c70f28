package oss.auth;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

/**
 * Federation token 凭证提供者
 */
public interface TokenProvider extends OSSCredentialProvider {
    /**
     * 获取 Token
     * @return your generated token
     * @throws ClientException
     */
    FederationToken getToken() throws ClientException;

    /**
     * The SDK reads the token through this method; it hands on getToken's values.
     */
    @Override
    default OSSFederationToken getFederationToken() throws ClientException {
        FederationToken token = getToken();
        return token == null ? null : new OSSFederationToken(token.getAccessKeyId(), token.getAccessKeySecret(), token.getSecurityToken(), token.getExpiration());
    }
}
