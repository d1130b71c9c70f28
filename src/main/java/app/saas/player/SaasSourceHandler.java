/*
 * Declares how credential-based sources are supplied and how their credentials are judged. A
 * CredentialValidator answers with a ValidityState.
 */
package app.saas.player;

import com.aliyun.player.source.LiveSts;
import com.aliyun.player.source.StsInfo;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidMps;
import com.aliyun.player.source.VidSts;

public interface SaasSourceHandler extends SourceSetter {

    public interface CredentialValidator {
        ValidityState validateAuth(VidAuth vidAuth);

        ValidityState validateSts(StsInfo stsInfo);
    }

    /**
     * Three states, not a boolean: Pending sits between Valid and Invalid.
     */
    public enum ValidityState {
        Valid,
        Invalid,
        Pending
    }

    void setCredentialValidator(CredentialValidator credentialValidator);

    void setLiveSts(LiveSts liveSts);

    void setPlayToken(String token);

    void setStsInfo(StsInfo stsInfo);

    void N(VidAuth vidAuth);

    void setVidAuthSource(VidAuth vidAuth);

    void setVidMps(VidMps vidMps);

    void setVidSts(VidSts vidSts);
}
