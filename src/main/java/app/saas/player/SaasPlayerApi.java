/*
 * Adds STS validity and expiry checks, per-source STS verification, header setting and
 * source-error reporting to the authorized playback and SaaS source contracts.
 */
package app.saas.player;

import com.aliyun.player.source.StsInfo;

public interface SaasPlayerApi extends AuthorizedPlayback, SaasSourceHandler {
    void onSourceError(String error);

    boolean isStsValid(StsInfo stsInfo);

    boolean isStsExpired(StsInfo stsInfo);

    void setHeader(String key, String value);

    boolean verifyStsFor(String source, StsInfo stsInfo);
}
