// Stand-in for the Aliyun Player SDK (not served by any registry): the native player that
// BasePlayer drives. Here it has no native code: it keeps what it is given and calls the
// prepared, state and seek listeners back at once.
package com.aliyun.player.nativeclass;

import android.content.Context;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

import audio.AudioEffect;
import com.aliyun.player.InfoListener;
import com.aliyun.player.Player;
import com.aliyun.player.PlayerSource;
import config.PlayerConfig;
import config.PlayerOptions;
import subtitle.Subtitle;

public class NativePlayerBase {
    private final Context context;

    private String traceId;
    private String dataSource;
    private PlayerSource source;
    private PlayerOptions options;
    private Player.PlayerOption option;
    private PlayerConfig config;
    private Player.RenderMode renderMode;
    private Subtitle subtitle;
    private AudioEffect audioEffect;
    private Surface surface;
    private String cacheDir;
    private final Map<String, String> headers = new HashMap<>();

    private boolean prepared = false;
    private boolean started = false;
    private boolean autoPlay = false;
    private boolean looping = false;
    private boolean muted = false;
    private boolean enabled = true;
    private float speed = 1f;
    private float volume = 1f;
    private long position = 0L;
    /**
     * No code here ever sets duration, so getDuration always returns 0, where the real player
     * reports the media's length.
     */
    private long duration = 0L;

    private Player.PreparedListener preparedListener;
    private Player.StateListener stateListener;
    private Player.SeekListener seekListener;
    /**
     * This listener and every one below it are only stored and never called, so no error,
     * completion, loading or render event ever arrives.
     */
    private Player.ErrorListener errorListener;
    private Player.LogListener logListener;
    private Player.CompletionListener completionListener;
    private Player.RenderListener renderListener;
    private Player.LoadingListener loadingListener;
    private Player.MessageListener messageListener;
    private Player.SizeListener sizeListener;
    private Player.TrackSelector trackSelector;
    private Player.MediaInfoListener mediaInfoListener;
    private Player.TrackChangedListener trackChangedListener;
    private Player.DataListener dataListener;
    private Player.SnapshotListener snapshotListener;
    private Player.InfoCallback infoCallback;
    private Player.BufferingListener bufferingListener;
    private Player.ConfigListener configListener;
    private Player.SubtitleListener subtitleListener;
    private Player.AudioEffectListener audioEffectListener;
    private Player.CustomListener customListener;
    private InfoListener infoListener;

    public NativePlayerBase(Context context) {
        this.context = context;
    }

    private void stateChanged() {
        if (stateListener != null) {
            stateListener.onStateChanged();
        }
    }

    // Playback

    public void prepare() {
        prepared = true;
        position = 0L;
        stateChanged();
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
        if (autoPlay) {
            start();
        }
    }

    public void cancelPrepare() {
        prepared = false;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        if (prepared && !started) {
            started = true;
            stateChanged();
        }
    }

    public void pause() {
        if (started) {
            started = false;
            stateChanged();
        }
    }

    public void stop() {
        if (prepared) {
            prepared = false;
            started = false;
            stateChanged();
        }
    }

    public void reload() {
    }

    /**
     * Drops only the prepared, state, seek and buffering listeners; no engine is freed, as there
     * is none.
     */
    public void release() {
        prepared = false;
        started = false;
        preparedListener = null;
        stateListener = null;
        seekListener = null;
        bufferingListener = null;
    }

    /**
     * seekMode is ignored, and a seek is taken even before prepare; negative times become 0.
     */
    public void seekTo(long time, int seekMode) {
        position = Math.max(0L, time);
        if (seekListener != null) {
            seekListener.onSeek((int) position);
        }
    }

    public long getCurrentPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Size, bitrate, track, info, property and config queries give a fixed 0 or null, and
     * queryConfig echoes its defaults argument, where the real player reports the opened stream.
     */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public long getCurrentBitrate() {
        return 0L;
    }

    public TrackInfo getTrackInfo(int index) {
        return null;
    }

    /**
     * These and the other empty methods below do nothing here; the real player passes them to its
     * native engine.
     */
    public void selectTrack(int index) {
    }

    public void selectTracks(int[] indices) {
    }

    public void setTrackEnabled(int type, boolean enable) {
    }

    public void setAutoMaxResolution(int width, int height) {
    }

    public void reportEvent(int event, int value) {
    }

    public String getPlayerInfo() {
        return null;
    }

    public String queryConfig(String key, String value, String defaults, int cmd) {
        return defaults;
    }

    public Object getProperty(Player.PropertyKey key) {
        return null;
    }

    // Settings

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setDataSource(String url) {
        this.dataSource = url;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setSource(PlayerSource source) {
        this.source = source;
    }

    public void setOptions(PlayerOptions options) {
        this.options = options;
    }

    public void setOption(Player.PlayerOption option) {
        this.option = option;
    }

    public Player.PlayerOption getOption() {
        return option;
    }

    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    public PlayerConfig getConfig() {
        if (config == null) {
            config = new PlayerConfig();
        }
        return config;
    }

    public String getConfigValue(int key) {
        return null;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setRenderMode(Player.RenderMode renderMode) {
        this.renderMode = renderMode;
    }

    public Player.RenderMode getRenderMode() {
        return renderMode;
    }

    public void setSubtitleSource(Subtitle subtitle) {
        this.subtitle = subtitle;
    }

    public void setAudioEffect(AudioEffect audioEffect) {
        this.audioEffect = audioEffect;
    }

    public void setDrmCallback(String type, PlayerSource.DrmInfoCallback callback) {
    }

    public void setHeader(String header) {
        int colon = header == null ? -1 : header.indexOf(':');
        if (colon > 0) {
            headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
        }
    }

    public String getHeader(String key) {
        return headers.get(key);
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void startCache() {
    }

    public void clearCache() {
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooped() {
        return looping;
    }

    public void setMute(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void setBooleanOption(String key, boolean value) {
    }

    public void setIntOption(int index, boolean enable) {
    }

    public void setSeekOffset(int offset) {
    }

    public void setBufferDuration(int duration) {
    }

    public void setBufferingEnabled(boolean enabled) {
    }

    public void setLoadTimeout(int second) {
    }

    // Listeners

    public void setOnPreparedListener(Player.PreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnStateListener(Player.StateListener listener) {
        this.stateListener = listener;
    }

    public void setOnSeekListener(Player.SeekListener listener) {
        this.seekListener = listener;
    }

    public void setOnErrorListener(Player.ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnLogListener(Player.LogListener listener) {
        this.logListener = listener;
    }

    public void setOnCompletionListener(Player.CompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnRenderListener(Player.RenderListener listener) {
        this.renderListener = listener;
    }

    public void setOnLoadingListener(Player.LoadingListener listener) {
        this.loadingListener = listener;
    }

    public void setOnMessageListener(Player.MessageListener listener) {
        this.messageListener = listener;
    }

    public void setOnSizeListener(Player.SizeListener listener) {
        this.sizeListener = listener;
    }

    public void setTrackSelector(Player.TrackSelector selector) {
        this.trackSelector = selector;
    }

    public void setOnMediaInfoListener(Player.MediaInfoListener listener) {
        this.mediaInfoListener = listener;
    }

    public void setOnTrackChangedListener(Player.TrackChangedListener listener) {
        this.trackChangedListener = listener;
    }

    public void setOnDataListener(Player.DataListener listener) {
        this.dataListener = listener;
    }

    public void setOnSnapshotListener(Player.SnapshotListener listener) {
        this.snapshotListener = listener;
    }

    public void setOnInfoCallback(Player.InfoCallback callback) {
        this.infoCallback = callback;
    }

    public void setOnBufferingListener(Player.BufferingListener listener) {
        this.bufferingListener = listener;
    }

    public void setConfigListener(Player.ConfigListener listener) {
        this.configListener = listener;
    }

    public void setSubtitleListener(Player.SubtitleListener listener) {
        this.subtitleListener = listener;
    }

    public void setAudioEffectListener(Player.AudioEffectListener listener) {
        this.audioEffectListener = listener;
    }

    public void setCustomListener(Player.CustomListener listener) {
        this.customListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        this.infoListener = listener;
    }

    public InfoListener getInfoListener() {
        return infoListener;
    }
}
