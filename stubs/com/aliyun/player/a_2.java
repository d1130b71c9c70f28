// Stand-in for the Aliyun Player SDK (not served by any registry): the base player under the app's
// UrlPlayer/SaasPlayer. A renderer without a picture: prepare (q()) reads the source the native
// player holds (a local file or an http(s) URL) on a thread of its own and takes the duration from
// the MP4 movie header; a source it cannot open or read reports an error. Once started, the
// position runs with the clock, reported as CurrentPosition info events, until it reaches the
// duration and completion is reported. Listeners are called on the main thread.
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import app.saas.player.PlayerError;
import app.saas.player.PlayerEvent;
import app.saas.player.PlayerEventId;
import audio.AudioEffect;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.NativePlayerBase;
import com.aliyun.player.nativeclass.TrackInfo;
import config.PlayerConfig;
import config.PlayerOptions;
import subtitle.Subtitle;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays nothing: no frame is decoded or drawn on the display or surface, and no sound is made. The
 * position is only the uptime clock since start() was called, whereas the Aliyun player decodes
 * and renders the media it prepares.
 */
public abstract class a_2 implements h_2 {
    // State codes as the app reads them.
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_COMPLETED = 6;
    public static final int STATE_ERROR = 7;
    /** Error codes: the source could not be opened; the source holds no MP4 movie header. */
    public static final int ERROR_SOURCE = 4001;
    public static final int ERROR_FORMAT = 4002;
    /** How often a playing player reports its position. */
    private static final long TICK_MS = 500L;
    private static final int BOX_MOOV = 0x6d6f6f76;
    private static final int BOX_MVHD = 0x6d766864;

    private final Context context;
    private final String traceId;
    private final NativePlayerBase nativePlayer;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable ticker = this::tick;

    private int state = STATE_IDLE;
    /** Raised by every prepare, stop, reset and release, so a late answer of an older prepare is dropped. */
    private int generation = 0;
    private boolean startWhenPrepared = false;
    private boolean rendered = false;
    private long tickedAt = 0L;
    private boolean autoPlay = false;
    private boolean loop = false;
    private boolean mute = false;
    private long position = 0L;
    private long duration = 0L;
    private String url = null;
    private a0_2 rotateMode = a0_2.ROTATE_0;
    private b0_2 scaleMode = b0_2.SCALE_ASPECT_FIT;
    private c_2 mirrorMode = c_2.MIRROR_MODE_NONE;
    private PlayerOptions options = null;
    private PlayerConfig config = null;
    private SurfaceHolder display = null;
    private Surface surface = null;
    private PlayerSource source = null;
    private Subtitle subtitle = null;
    private AudioEffect audioEffect = null;

    private j_2 preparedListener;
    private e_2 completionListener;
    private f_2 errorListener;
    private w_2 sizeListener;
    private l_2 renderListener;
    private g_2 infoListener;
    private h_3 loadingListener;
    private n_2 seekListener;
    private t_2 trackListener;
    private q_2 stateListener;
    private p_2 snapshotListener;

    public a_2(Context context, String traceId) {
        this.context = context;
        this.traceId = traceId;
        this.nativePlayer = v1(context);
    }

    /** Makes the native player; called once, from this constructor. */
    public abstract NativePlayerBase v1(Context context);

    public NativePlayerBase w1() {
        return nativePlayer;
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (stateListener != null) {
            stateListener.a(newState);
        }
    }

    private void info(PlayerEventId id, long value) {
        if (infoListener != null) {
            infoListener.a(new PlayerEvent(id, value, null));
        }
    }

    // Playback

    @Override
    public void q() {
        // Only an MP4 movie header is read, so a source without one fails with ERROR_FORMAT. That
        // includes an HLS playlist or an FLV stream, which the Aliyun player does prepare and
        // play.
        final int prepare = ++generation;
        main.removeCallbacks(ticker);
        position = 0L;
        duration = 0L;
        rendered = false;
        startWhenPrepared = false;
        setState(STATE_PREPARING);
        final String from = nativePlayer.getDataSource();
        new Thread(() -> {
            long found;
            try {
                found = probe(from);
            } catch (IOException e) {
                main.post(() -> failed(prepare, ERROR_SOURCE, "cannot open " + from + ": " + e.getMessage()));
                return;
            }
            final long millis = found;
            main.post(() -> {
                if (millis < 0) {
                    failed(prepare, ERROR_FORMAT, "no playable video in " + from);
                } else {
                    prepared(prepare, millis);
                }
            });
        }, "player-prepare").start();
    }

    private void prepared(int prepare, long millis) {
        if (prepare != generation) {
            return;
        }
        duration = millis;
        setState(STATE_PREPARED);
        if (preparedListener != null) {
            preparedListener.a();
        }
        if (autoPlay || startWhenPrepared) {
            start();
            if (autoPlay) {
                info(PlayerEventId.AutoPlayStart, 0L);
            }
        }
    }

    private void failed(int prepare, int code, String message) {
        if (prepare != generation) {
            return;
        }
        setState(STATE_ERROR);
        if (errorListener != null) {
            errorListener.a(new PlayerError(code, message));
        }
    }

    /** The duration in ms of the MP4 at a path or http(s) URL, -1 if it holds no movie header. */
    private static long probe(String from) throws IOException {
        if (from == null || from.isEmpty()) {
            throw new IOException("no source");
        }
        if (!from.startsWith("http://") && !from.startsWith("https://")) {
            try (InputStream in = new FileInputStream(from.startsWith("file://") ? from.substring(7) : from)) {
                return movieDuration(in);
            }
        }
        HttpURLConnection http = (HttpURLConnection) new URL(from).openConnection();
        try {
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + http.getResponseCode());
            }
            try (InputStream in = http.getInputStream()) {
                return movieDuration(in);
            }
        } finally {
            http.disconnect();
        }
    }

    /** Walks the MP4 boxes down moov to mvhd and reads its timescale and duration. */
    private static long movieDuration(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(stream));
        try {
            while (true) {
                long size = in.readInt() & 0xffffffffL;
                int type = in.readInt();
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                }
                if (type == BOX_MVHD) {
                    int version = in.readUnsignedByte();
                    in.readFully(new byte[3 + (version == 1 ? 16 : 8)]);
                    long timescale = in.readInt() & 0xffffffffL;
                    long units = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return timescale == 0 ? -1 : units * 1000 / timescale;
                }
                if (type == BOX_MOOV) {
                    continue;
                }
                if (size < header) {
                    return -1;
                }
                for (long left = size - header; left > 0; ) {
                    long skipped = in.skip(left);
                    if (skipped <= 0) {
                        skipped = in.read() < 0 ? left : 1;
                    }
                    left -= skipped;
                }
            }
        } catch (EOFException e) {
            return -1;
        }
    }

    private void tick() {
        long now = SystemClock.uptimeMillis();
        position = Math.min(duration, position + now - tickedAt);
        tickedAt = now;
        info(PlayerEventId.CurrentPosition, position);
        if (position < duration) {
            main.postAtTime(ticker, now + TICK_MS);
            return;
        }
        // Completion is reported whenever the position reaches the duration, even after looping
        // was set with e(true), because nothing here reads that flag. With looping on, the Aliyun
        // player starts again from the beginning instead.
        setState(STATE_COMPLETED);
        if (completionListener != null) {
            completionListener.a();
        }
    }

    @Override
    public void start() {
        if (state == STATE_PREPARING) {
            startWhenPrepared = true;
            return;
        }
        if (state == STATE_PREPARED || state == STATE_PAUSED) {
            tickedAt = SystemClock.uptimeMillis();
            setState(STATE_STARTED);
            if (!rendered && renderListener != null) {
                renderListener.a();
            }
            rendered = true;
            main.postAtTime(ticker, tickedAt + TICK_MS);
        }
    }

    @Override
    public void pause() {
        if (state == STATE_STARTED) {
            main.removeCallbacks(ticker);
            position = Math.min(duration, position + SystemClock.uptimeMillis() - tickedAt);
            setState(STATE_PAUSED);
        }
    }

    @Override
    public void stop() {
        generation++;
        main.removeCallbacks(ticker);
        if (state != STATE_IDLE) {
            setState(STATE_STOPPED);
        }
    }

    @Override
    public void reset() {
        generation++;
        main.removeCallbacks(ticker);
        position = 0L;
        duration = 0L;
        setState(STATE_IDLE);
    }

    @Override
    public void reload() {
    }

    @Override
    public void release() {
        generation++;
        main.removeCallbacks(ticker);
        nativePlayer.release();
        state = STATE_IDLE;
        preparedListener = null;
        completionListener = null;
        errorListener = null;
        sizeListener = null;
        renderListener = null;
        infoListener = null;
        loadingListener = null;
        seekListener = null;
        trackListener = null;
        stateListener = null;
        snapshotListener = null;
    }

    @Override
    public void seekTo(long time) {
        // The seek takes effect at once, in any state, and the seek listener is called before this
        // method returns. The Aliyun player seeks asynchronously and reports completion later.
        position = Math.max(0L, Math.min(duration, time));
        tickedAt = SystemClock.uptimeMillis();
        if (seekListener != null) {
            seekListener.a();
        }
        info(PlayerEventId.CurrentPosition, position);
    }

    @Override
    public void B0(long time, Player.SeekMode seekMode) {
        // The seek mode is ignored, so every seek lands on exactly the time given, while the
        // Aliyun player seeks to a nearby keyframe when the mode is inaccurate.
        seekTo(time);
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long H() {
        return 0L;
    }

    // Settings

    @Override
    public void setAutoPlay(boolean auto) {
        this.autoPlay = auto;
    }

    @Override
    public void e(boolean loop) {
        this.loop = loop;
    }

    @Override
    public void setMute(boolean mute) {
        // Mute is only stored, because no sound is played here for it to silence.
        this.mute = mute;
    }

    @Override
    public void J(c_2 mode) {
        this.mirrorMode = mode;
    }

    @Override
    public c_2 v() {
        return mirrorMode;
    }

    @Override
    public void H0(a0_2 mode) {
        this.rotateMode = mode;
    }

    @Override
    public a0_2 C() {
        return rotateMode;
    }

    @Override
    public void D0(b0_2 mode) {
        this.scaleMode = mode;
    }

    @Override
    public b0_2 m0() {
        return scaleMode;
    }

    @Override
    public void K(PlayerOptions options) {
        this.options = options;
    }

    @Override
    public void c0(PlayerConfig config) {
        this.config = config;
    }

    @Override
    public PlayerConfig getConfig() {
        if (config == null) {
            config = new PlayerConfig();
        }
        return config;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        this.display = holder;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void F0() {
    }

    @Override
    public void a0(PlayerSource source) {
        this.source = source;
    }

    @Override
    public void l0(Subtitle subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public void y(AudioEffect audioEffect) {
        this.audioEffect = audioEffect;
    }

    @Override
    public void y0(String url) {
        this.url = url;
    }

    @Override
    public String w0() {
        return url;
    }

    // Listeners the app sets

    @Override
    public void E(j_2 listener) {
        this.preparedListener = listener;
    }

    @Override
    public void E0(e_2 listener) {
        this.completionListener = listener;
    }

    @Override
    public void c(f_2 listener) {
        this.errorListener = listener;
    }

    @Override
    public void q0(w_2 listener) {
        this.sizeListener = listener;
    }

    @Override
    public void u(l_2 listener) {
        this.renderListener = listener;
    }

    @Override
    public void P0(g_2 listener) {
        this.infoListener = listener;
    }

    @Override
    public void O(h_3 listener) {
        this.loadingListener = listener;
    }

    @Override
    public void B(n_2 listener) {
        this.seekListener = listener;
    }

    @Override
    public void O0(t_2 listener) {
        this.trackListener = listener;
    }

    @Override
    public void e0(q_2 listener) {
        this.stateListener = listener;
    }

    @Override
    public void R0(p_2 listener) {
        this.snapshotListener = listener;
    }

    // Media facts beyond the duration are not read, so these are empty.

    @Override
    public MediaInfo getMediaInfo() {
        // Media info is null and the width and height are zero even after prepare, and the size
        // listener is never called. The Aliyun player reports the media info and video dimensions
        // once prepared.
        return null;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public TrackInfo b(int streamIndex) {
        return null;
    }

    @Override
    public TrackInfo o(TrackInfo.TrackType type) {
        return null;
    }

    // Members only forwarded by the list player copy (b_2): nothing to keep here.

    @Override
    public void A(String value) {
    }

    @Override
    public void C0(String value, boolean enabled) {
    }

    @Override
    public int F() {
        return 0;
    }

    @Override
    public void G(int index, boolean enabled) {
    }

    @Override
    public void G0(boolean enabled) {
    }

    @Override
    public void I0(h_2.b_2 listener) {
    }

    @Override
    public void J0(String value, PlayerSource.DrmInfoCallback callback) {
    }

    @Override
    public void L(boolean enabled) {
    }

    @Override
    public void L0(i_2 listener) {
    }

    @Override
    public int M() {
        return 0;
    }

    @Override
    public void M0() {
    }

    @Override
    public void N0(u_2 listener) {
    }

    @Override
    public void Q(float value) {
    }

    @Override
    public void Q0(k_2 listener) {
    }

    @Override
    public void S(r_2 listener) {
    }

    @Override
    public void T0(h_2.d_2 listener) {
    }

    @Override
    public String U0(String appVer, String platform, String uid, int serverInt) {
        return null;
    }

    @Override
    public String X() {
        return null;
    }

    @Override
    public void Y(String value) {
    }

    @Override
    public void Z(int index) {
    }

    @Override
    public void a(int[] trackIndexs) {
    }

    @Override
    public void d(String value) {
    }

    @Override
    public void f0(z_2 listener) {
    }

    @Override
    public void g(int first, int second) {
    }

    @Override
    public void g0() {
    }

    @Override
    public void h(int value) {
    }

    @Override
    public void i(int value) {
    }

    @Override
    public void j(o_2 listener) {
    }

    @Override
    public Object k0(Player.PropertyKey key) {
        return null;
    }

    @Override
    public float l() {
        return 0f;
    }

    @Override
    public void m(m_2 listener) {
    }

    @Override
    public void n(int value) {
    }

    @Override
    public void p(String value) {
    }

    @Override
    public boolean p0() {
        return false;
    }

    @Override
    public float s() {
        return 0f;
    }

    @Override
    public String s0(Player.ConfigKey key) {
        return null;
    }

    @Override
    public void selectTrack(int index) {
    }

    @Override
    public void t(v_2 listener) {
    }

    @Override
    public void t0(float value) {
    }

    @Override
    public String v0(String key) {
        return null;
    }

    @Override
    public boolean w() {
        return false;
    }

    @Override
    public boolean x() {
        return false;
    }

    @Override
    public void x0(int value) {
    }

    @Override
    public void z(int index, boolean enabled) {
    }

    @Override
    public void z0() {
    }
}
