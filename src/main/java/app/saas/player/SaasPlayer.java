/*
 * Builds its native player as a JniSaasPlayer and forwards SaaS credential sources to it: STS,
 * VidAuth, VidMps, VidSts, live STS and a play token. Credential checks requested by the native
 * player pass through a weakly held WeakCredentialValidator, then the static bridges checkStsOf
 * and checkAuthOf, then the instance methods checkSts and checkAuth, and finally the validator set
 * through setCredentialValidator. The answer is Invalid if the player has been collected or no
 * validator has been set. Every source setter acts only when the NativePlayerBase returned by w1
 * is a JniSaasPlayer; otherwise the source is ignored without error.
 */
package app.saas.player;

import android.content.Context;

import com.aliyun.player.nativeclass.JniSaasPlayer;
import com.aliyun.player.nativeclass.NativePlayerBase;
import com.aliyun.player.source.LiveSts;
import com.aliyun.player.source.StsInfo;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidMps;
import com.aliyun.player.source.VidSts;

import java.lang.ref.WeakReference;

public class SaasPlayer extends UrlPlayer implements SaasSourceHandler {
    /**
     * Caller-supplied validator, null until setCredentialValidator runs; each check reads it
     * afresh, so replacing it affects the next check.
     */
    public CredentialValidator validator;
    /**
     * The object handed to the native player in v1; it points back to this player only weakly.
     */
    public CredentialValidator weakValidator;

    // Passes the native player's credential checks back to the owning player without keeping it alive.
    public static class WeakCredentialValidator implements CredentialValidator {
        /**
         * Once the owner is collected, get() returns null and both checks answer Invalid instead
         * of failing.
         */
        public WeakReference<SaasPlayer> ref;

        public WeakCredentialValidator(SaasPlayer owner) {
            this.ref = new WeakReference<>(owner);
        }

        @Override
        public ValidityState validateSts(StsInfo sts) {
            SaasPlayer player = this.ref.get();
            return player != null ? SaasPlayer.checkStsOf(player, sts) : ValidityState.Invalid;
        }

        @Override
        public ValidityState validateAuth(VidAuth auth) {
            SaasPlayer player = this.ref.get();
            return player != null ? SaasPlayer.checkAuthOf(player, auth) : ValidityState.Invalid;
        }
    }

    public SaasPlayer(Context ctx, String logsDir) {
        super(ctx, logsDir);
        this.validator = null;
        this.weakValidator = new WeakCredentialValidator(this);
    }

    /**
     * Stores weakValidator into the new JniSaasPlayer's Q field, recreating it first if the field
     * is still null so that null is never assigned there.
     */
    @Override
    public NativePlayerBase v1(Context context) {
        JniSaasPlayer player = new JniSaasPlayer(context);
        if (this.weakValidator == null) {
            this.weakValidator = new WeakCredentialValidator(this);
        }
        player.Q = this.weakValidator;
        return player;
    }

    /**
     * Static bridges that let WeakCredentialValidator reach the final check methods through the
     * referent it resolved.
     */
    public static ValidityState checkStsOf(SaasPlayer player, StsInfo info) {
        return player.checkSts(info);
    }

    public static ValidityState checkAuthOf(SaasPlayer player, VidAuth auth) {
        return player.checkAuth(auth);
    }

    /**
     * Delegates to the caller's validator; with none set, for example before
     * setCredentialValidator is called, every STS check from the native side yields Invalid.
     */
    public final ValidityState checkSts(StsInfo info) {
        if (this.validator != null) {
            return this.validator.validateSts(info);
        }
        return ValidityState.Invalid;
    }

    /**
     * Same fallback as checkSts: Invalid whenever no validator is registered.
     */
    public final ValidityState checkAuth(VidAuth auth) {
        if (this.validator != null) {
            return this.validator.validateAuth(auth);
        }
        return ValidityState.Invalid;
    }

    @Override
    public void setStsInfo(StsInfo stsInfo) {
        NativePlayerBase nativeplayer = w1();
        if (nativeplayer instanceof JniSaasPlayer) {
            ((JniSaasPlayer) nativeplayer).j2(stsInfo);
        }
    }

    /**
     * N and setVidAuthSource both take a VidAuth but forward to different JniSaasPlayer methods,
     * f2 and k2, so they are not interchangeable.
     */
    @Override
    public void N(VidAuth vidAuth) {
        NativePlayerBase nativeplayer = w1();
        if (nativeplayer instanceof JniSaasPlayer) {
            ((JniSaasPlayer) nativeplayer).f2(vidAuth);
        }
    }

    @Override
    public void setLiveSts(LiveSts liveSts) {
        NativePlayerBase nativeplayer = w1();
        if (nativeplayer instanceof JniSaasPlayer) {
            ((JniSaasPlayer) nativeplayer).e2(liveSts);
        }
    }

    /**
     * Only stores the reference; passing null brings back the Invalid answers.
     */
    @Override
    public void setCredentialValidator(CredentialValidator credentialValidator) {
        this.validator = credentialValidator;
    }

    @Override
    public void setVidMps(VidMps vidMps) {
        NativePlayerBase nativeplayer = w1();
        if (nativeplayer instanceof JniSaasPlayer) {
            ((JniSaasPlayer) nativeplayer).g2(vidMps);
        }
    }

    @Override
    public void setVidAuthSource(VidAuth vidAuth) {
        NativePlayerBase nativeplayer = w1();
        if (nativeplayer instanceof JniSaasPlayer) {
            ((JniSaasPlayer) nativeplayer).k2(vidAuth);
        }
    }

    @Override
    public void setPlayToken(String token) {
        NativePlayerBase nativeplayer = w1();
        if (nativeplayer instanceof JniSaasPlayer) {
            ((JniSaasPlayer) nativeplayer).W(token);
        }
    }

    @Override
    public void setVidSts(VidSts vidSts) {
        NativePlayerBase nativeplayer = w1();
        if (nativeplayer instanceof JniSaasPlayer) {
            ((JniSaasPlayer) nativeplayer).h2(vidSts);
        }
    }
}
