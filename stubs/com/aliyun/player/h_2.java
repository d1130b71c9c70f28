// Stand-in for the Aliyun Player SDK (not served by any registry): the player interface, under the
// short names the app calls, with the listener and mode types nested in it.
package com.aliyun.player;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import app.saas.player.PlayerError;
import app.saas.player.PlayerEvent;
import audio.AudioEffect;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import config.PlayerConfig;
import config.PlayerOptions;
import subtitle.Subtitle;

public interface h_2 {

    /** Set with E(...): told when prepare (q()) is done. */
    interface j_2 {
        void a();
    }

    /** Set with E0(...): told when playback reaches the end. */
    interface e_2 {
        void a();
    }

    /** Set with c(...): told about a playback error. */
    interface f_2 {
        void a(PlayerError error);
    }

    /** Set with q0(...): told the video width and height. */
    interface w_2 {
        void a(int width, int height);
    }

    /** Set with u(...). */
    interface l_2 {
        void a();
    }

    /** Set with P0(...): told each info event (auto-play start, positions...). */
    interface g_2 {
        void a(PlayerEvent event);
    }

    /** Set with O(...): loading begins (a), progresses (b), ends (c). */
    interface h_3 {
        void a();

        void b(int percent, float value);

        void c();
    }

    /** Set with B(...): told when a seek is done. */
    interface n_2 {
        void a();
    }

    /** Set with O0(...): told about track changes. */
    interface t_2 {
        void a(TrackInfo trackInfo, PlayerError error);

        void b(TrackInfo trackInfo);
    }

    /** Set with e0(...): told each new state code (see a_2: 0 idle, 2 prepared, 3 started...). */
    interface q_2 {
        void a(int newState);
    }

    /** Set with R0(...): given a snapshot bitmap. */
    interface p_2 {
        void a(Bitmap bitmap, int width, int height);
    }

    // Listener types the app never implements: only their names are used.
    interface b_2 {
    }

    interface d_2 {
    }

    interface i_2 {
    }

    interface k_2 {
    }

    interface m_2 {
    }

    interface o_2 {
    }

    interface r_2 {
    }

    interface u_2 {
    }

    interface v_2 {
    }

    interface z_2 {
    }

    /** Rotation of the picture. */
    enum a0_2 {
        /**
         * Only ROTATE_0 is defined here; the Aliyun player's rotate mode also has 90, 180 and 270
         * degrees.
         */
        ROTATE_0
    }

    /** How the picture fills the view. */
    enum b0_2 {
        /**
         * Only SCALE_ASPECT_FIT is defined here; the Aliyun player also offers aspect-fill and
         * fill-to-view scaling.
         */
        SCALE_ASPECT_FIT
    }

    /** Mirroring of the picture. */
    enum c_2 {
        /**
         * Only MIRROR_MODE_NONE is defined here; the Aliyun player also offers horizontal and
         * vertical mirroring.
         */
        MIRROR_MODE_NONE
    }

    void A(String value);

    void B(n_2 listener);

    void B0(long time, Player.SeekMode seekMode);

    a0_2 C();

    void C0(String value, boolean enabled);

    void D0(b0_2 mode);

    void E(j_2 listener);

    void E0(e_2 listener);

    int F();

    void F0();

    void G(int index, boolean enabled);

    void G0(boolean enabled);

    long H();

    void H0(a0_2 mode);

    void I0(b_2 listener);

    void J(c_2 mode);

    void J0(String value, PlayerSource.DrmInfoCallback callback);

    void K(PlayerOptions options);

    void L(boolean enabled);

    void L0(i_2 listener);

    int M();

    void M0();

    void N0(u_2 listener);

    void O(h_3 listener);

    void O0(t_2 listener);

    void P0(g_2 listener);

    void Q(float value);

    void Q0(k_2 listener);

    void R0(p_2 listener);

    void S(r_2 listener);

    void T0(d_2 listener);

    String U0(String appVer, String platform, String uid, int serverInt);

    String X();

    void Y(String value);

    void Z(int index);

    void a(int[] trackIndexs);

    void a0(PlayerSource source);

    TrackInfo b(int streamIndex);

    void c(f_2 listener);

    void c0(PlayerConfig config);

    void d(String value);

    /** Loop playback on or off. */
    void e(boolean loop);

    void e0(q_2 listener);

    void f0(z_2 listener);

    void g(int first, int second);

    void g0();

    PlayerConfig getConfig();

    long getDuration();

    MediaInfo getMediaInfo();

    int getVideoHeight();

    int getVideoWidth();

    void h(int value);

    void i(int value);

    void j(o_2 listener);

    Object k0(Player.PropertyKey key);

    float l();

    void l0(Subtitle subtitle);

    void m(m_2 listener);

    b0_2 m0();

    void n(int value);

    TrackInfo o(TrackInfo.TrackType type);

    void p(String value);

    boolean p0();

    void pause();

    /** Prepares the source set last. */
    void q();

    void q0(w_2 listener);

    void release();

    void reload();

    void reset();

    float s();

    String s0(Player.ConfigKey key);

    void seekTo(long time);

    void selectTrack(int index);

    void setAutoPlay(boolean auto);

    void setDisplay(SurfaceHolder holder);

    void setMute(boolean mute);

    void setSurface(Surface surface);

    void start();

    void stop();

    void t(v_2 listener);

    void t0(float value);

    void u(l_2 listener);

    c_2 v();

    String v0(String key);

    boolean w();

    String w0();

    boolean x();

    void x0(int value);

    void y(AudioEffect audioEffect);

    void y0(String url);

    void z(int index, boolean enabled);

    void z0();
}
