/*
 * Provides a player that pairs two parts: a native list player (j) for list operations and an h_2
 * delegate (k) for everything else. A subclass supplies both through Z0 and W0, which the
 * constructor calls in that order. Every other PlayerControl/h_2 method just forwards to one of
 * the two. release shuts down both parts, the list player first.
 */
package com.aliyun.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import app.saas.player.PlayerControl;

import com.aliyun.player.nativeclass.JniListPlayerBase;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;

import config.PlayerConfig;
import config.PlayerOptions;
import audio.AudioEffect;
import subtitle.Subtitle;

public abstract class b_2 implements PlayerControl, h_2 {

    /**
     * Set once in the constructor from W0. The list methods (F, Z, clear, n, w0, y0) and release
     * dereference it without a null check.
     */
    public JniListPlayerBase j = null;
    /**
     * The delegate that receives most calls. It is set by Z0 before j exists.
     */
    public h_2 k = null;

    /**
     * Both abstract factories run during this constructor, before any subclass field initializers.
     * Implementations of Z0 and W0 must not depend on the subclass's own instance fields.
     */
    public b_2(Context context, String url) {
        // The native list player is created from the value returned by the delegate's H()
        k = Z0(context, url);
        // k must already be built here because its H() value is passed to W0 as the vid argument.
        // Swapping these two lines would dereference a null k.
        j = W0(context, url, k.H());
    }

    @Override
    public void release() {
        // Releases the list player before the delegate it was built from.
        j.f();
        k.release();
    }

    @Override
    public void A(String value) {
        k.A(value);
    }

    @Override
    public void B(h_2.n_2 listener) {
        k.B(listener);
    }

    @Override
    public void B0(long time, Player.SeekMode seekMode) {
        k.B0(time, seekMode);
    }

    @Override
    public h_2.a0_2 C() {
        return k.C();
    }

    @Override
    public void C0(String value, boolean enabled) {
        k.C0(value, enabled);
    }

    @Override
    public void D0(h_2.b0_2 mode) {
        k.D0(mode);
    }

    @Override
    public void E(h_2.j_2 listener) {
        k.E(listener);
    }

    @Override
    public void E0(h_2.e_2 listener) {
        k.E0(listener);
    }

    /**
     * Answers from the list player (j.c()), not the delegate, unlike most getters here.
     */
    @Override
    public int F() {
        return j.c();
    }

    @Override
    public void F0() {
        k.F0();
    }

    @Override
    public void G(int index, boolean enabled) {
        k.G(index, enabled);
    }

    @Override
    public void G0(boolean enabled) {
        k.G0(enabled);
    }

    @Override
    public long H() {
        return k.H();
    }

    @Override
    public void H0(h_2.a0_2 mode) {
        k.H0(mode);
    }

    @Override
    public void I0(h_2.b_2 listener) {
        k.I0(listener);
    }

    @Override
    public void J(h_2.c_2 mode) {
        k.J(mode);
    }

    @Override
    public void J0(String value, PlayerSource.DrmInfoCallback callback) {
        k.J0(value, callback);
    }

    @Override
    public void K(PlayerOptions playerOption) {
        k.K(playerOption);
    }

    @Override
    public void L(boolean enabled) {
        k.L(enabled);
    }

    @Override
    public void L0(h_2.i_2 listener) {
        k.L0(listener);
    }

    @Override
    public int M() {
        return k.M();
    }

    @Override
    public void M0() {
        k.M0();
    }

    @Override
    public void N0(h_2.u_2 listener) {
        k.N0(listener);
    }

    @Override
    public void O(h_2.h_3 listener) {
        k.O(listener);
    }

    @Override
    public void O0(h_2.t_2 listener) {
        k.O0(listener);
    }

    @Override
    public void P0(h_2.g_2 listener) {
        k.P0(listener);
    }

    @Override
    public void Q(float value) {
        k.Q(value);
    }

    @Override
    public void Q0(h_2.k_2 listener) {
        k.Q0(listener);
    }

    @Override
    public void R0(h_2.p_2 listener) {
        k.R0(listener);
    }

    @Override
    public void S(h_2.r_2 listener) {
        k.S(listener);
    }

    @Override
    public void T0(h_2.d_2 listener) {
        k.T0(listener);
    }

    @Override
    public String U0(String appVer, String platform, String uid, int serverInt) {
        return k.U0(appVer, platform, uid, serverInt);
    }

    /**
     * Receives the long that the delegate returned from H() at construction time.
     */
    public abstract JniListPlayerBase W0(Context context, String url, long vid);

    @Override
    public String X() {
        return k.X();
    }

    /**
     * Exposes the list player created in the constructor, so callers can use native list
     * operations not wrapped here.
     */
    public JniListPlayerBase X0() {
        return j;
    }

    @Override
    public void Y(String value) {
        k.Y(value);
    }

    /**
     * Exposes the delegate, for calls that bypass this wrapper.
     */
    public h_2 Y0() {
        return k;
    }

    /**
     * Goes to the list player (j.j), not the delegate.
     */
    @Override
    public void Z(int index) {
        j.j(index);
    }

    /**
     * Runs first during construction. Its result becomes k and feeds W0 through H().
     */
    public abstract h_2 Z0(Context context, String url);

    @Override
    public void a(int[] trackIndexs) {
        k.a(trackIndexs);
    }

    @Override
    public void a0(PlayerSource source) {
        k.a0(source);
    }

    @Override
    public TrackInfo b(int streamIndex) {
        return k.b(streamIndex);
    }

    @Override
    public void c(h_2.f_2 listener) {
        k.c(listener);
    }

    @Override
    public void c0(PlayerConfig playerConfig) {
        k.c0(playerConfig);
    }

    /**
     * Only the list player is cleared through j.a(). The delegate's state is not touched.
     */
    @Override
    public void clear() {
        j.a();
    }

    @Override
    public void d(String value) {
        k.d(value);
    }

    @Override
    public void e(boolean enabled) {
        k.e(enabled);
    }

    @Override
    public void e0(h_2.q_2 listener) {
        k.e0(listener);
    }

    @Override
    public void f0(h_2.z_2 listener) {
        k.f0(listener);
    }

    @Override
    public void g(int first, int second) {
        k.g(first, second);
    }

    @Override
    public void g0() {
        k.g0();
    }

    @Override
    public PlayerConfig getConfig() {
        return k.getConfig();
    }

    @Override
    public long getDuration() {
        return k.getDuration();
    }

    @Override
    public MediaInfo getMediaInfo() {
        return k.getMediaInfo();
    }

    @Override
    public int getVideoHeight() {
        return k.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return k.getVideoWidth();
    }

    @Override
    public void h(int value) {
        k.h(value);
    }

    @Override
    public void i(int value) {
        k.i(value);
    }

    @Override
    public void j(h_2.o_2 listener) {
        k.j(listener);
    }

    @Override
    public Object k0(Player.PropertyKey key) {
        return k.k0(key);
    }

    @Override
    public float l() {
        return k.l();
    }

    @Override
    public void l0(Subtitle subtitle) {
        k.l0(subtitle);
    }

    @Override
    public void m(h_2.m_2 listener) {
        k.m(listener);
    }

    @Override
    public h_2.b0_2 m0() {
        return k.m0();
    }

    /**
     * Forwarded to the list player's h, one of the few calls that bypass the delegate.
     */
    @Override
    public void n(int value) {
        j.h(value);
    }

    @Override
    public TrackInfo o(TrackInfo.TrackType type) {
        return k.o(type);
    }

    @Override
    public void p(String value) {
        k.p(value);
    }

    @Override
    public boolean p0() {
        return k.p0();
    }

    @Override
    public void pause() {
        k.pause();
    }

    @Override
    public void q() {
        k.q();
    }

    @Override
    public void q0(h_2.w_2 listener) {
        k.q0(listener);
    }

    @Override
    public void reload() {
        k.reload();
    }

    @Override
    public void reset() {
        k.reset();
    }

    @Override
    public float s() {
        return k.s();
    }

    @Override
    public String s0(Player.ConfigKey key) {
        return k.s0(key);
    }

    @Override
    public void seekTo(long time) {
        k.seekTo(time);
    }

    @Override
    public void selectTrack(int index) {
        k.selectTrack(index);
    }

    @Override
    public void setAutoPlay(boolean auto) {
        k.setAutoPlay(auto);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        k.setDisplay(holder);
    }

    @Override
    public void setMute(boolean mute) {
        k.setMute(mute);
    }

    @Override
    public void setSurface(Surface surface) {
        k.setSurface(surface);
    }

    @Override
    public void start() {
        k.start();
    }

    @Override
    public void stop() {
        k.stop();
    }

    @Override
    public void t(h_2.v_2 listener) {
        k.t(listener);
    }

    @Override
    public void t0(float value) {
        k.t0(value);
    }

    @Override
    public void u(h_2.l_2 listener) {
        k.u(listener);
    }

    @Override
    public h_2.c_2 v() {
        return k.v();
    }

    @Override
    public String v0(String key) {
        return k.v0(key);
    }

    @Override
    public boolean w() {
        return k.w();
    }

    /**
     * The string comes from the list player via j.b().
     */
    @Override
    public String w0() {
        return j.b();
    }

    @Override
    public boolean x() {
        return k.x();
    }

    @Override
    public void x0(int value) {
        k.x0(value);
    }

    @Override
    public void y(AudioEffect audioEffect) {
        k.y(audioEffect);
    }

    /**
     * Hands the URL to the list player's g, not to the delegate.
     */
    @Override
    public void y0(String url) {
        j.g(url);
    }

    @Override
    public void z(int index, boolean enabled) {
        k.z(index, enabled);
    }

    @Override
    public void z0() {
        k.z0();
    }
}
