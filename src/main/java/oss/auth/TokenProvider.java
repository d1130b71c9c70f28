package oss.auth;

import app.client.ClientException;

/**
 * Federation token 凭证提供者
 */
public interface TokenProvider {
    /**
     * 获取 Token
     * @return your generated token
     * @throws ClientException
     */
    FederationToken getToken() throws ClientException;
}
