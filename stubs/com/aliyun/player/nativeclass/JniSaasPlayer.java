// Stand-in for the Aliyun Player SDK (not served by any registry): the native side of SaasPlayer.
// It keeps the sources and credentials SaasPlayer/UrlPlayer hand it and the validator in Q.
package com.aliyun.player.nativeclass;

import android.content.Context;

import app.saas.player.SaasSourceHandler;
import com.aliyun.player.source.BitStreamSource;
import com.aliyun.player.source.LiveSts;
import com.aliyun.player.source.StsInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidMps;
import com.aliyun.player.source.VidSts;

public class JniSaasPlayer extends NativePlayerBase {
    /** Credential validator, set by SaasPlayer. */
    public SaasSourceHandler.CredentialValidator Q = null;

    private UrlSource urlSource;
    private BitStreamSource bitStreamSource;
    private VidAuth vidAuth;
    private VidAuth vidAuthSource;
    private VidSts vidSts;
    private VidMps vidMps;
    private LiveSts liveSts;
    private StsInfo stsInfo;
    private String playToken;

    public JniSaasPlayer(Context context) {
        super(context);
    }

    /**
     * Only a UrlSource reaches the player, as its field e passed to setDataSource. The other
     * sources, credentials and token below are stored and never read, where the native player
     * plays them.
     */
    public void b2(UrlSource source) {
        this.urlSource = source;
        setDataSource(source == null ? null : source.e);
    }

    public void a2(BitStreamSource source) {
        this.bitStreamSource = source;
    }

    public void f2(VidAuth source) {
        this.vidAuth = source;
    }

    public void k2(VidAuth source) {
        this.vidAuthSource = source;
    }

    public void h2(VidSts source) {
        this.vidSts = source;
    }

    public void g2(VidMps source) {
        this.vidMps = source;
    }

    public void e2(LiveSts source) {
        this.liveSts = source;
    }

    public void j2(StsInfo info) {
        this.stsInfo = info;
    }

    public void W(String token) {
        this.playToken = token;
    }
}
