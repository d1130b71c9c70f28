// Stand-in for the Aliyun Player SDK (not served by any registry): the player interface under the
// long names used by the project's SDK copy BasePlayer, with the listener, key and mode types
// nested in it.
package com.aliyun.player;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Map;

import app.saas.player.PlayerError;
import app.saas.player.PlayerEvent;
import audio.AudioEffect;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import config.PlayerConfig;
import config.PlayerOptions;
import subtitle.Subtitle;

public interface Player {

    interface PreparedListener {
        void onPrepared();
    }

    interface LogListener {
        void onLog(PlayerEvent event);
    }

    interface TrackSelector {
        int chooseTrack(TrackInfo[] tracks);
    }

    interface ErrorListener {
        void onError(PlayerError error);
    }

    interface StateListener {
        void onStateChanged();
    }

    interface CompletionListener {
        void onCompletion();
    }

    interface SizeListener {
        void onSizeChanged(int width, int height);
    }

    interface MediaInfoListener {
        void onMediaInfo(MediaInfo mediaInfo);
    }

    interface RenderListener {
        void onRenderStart();

        void onRenderProgress(int mediaType, float progress);

        void onRenderEnd();
    }

    interface LoadingListener {
        void onLoading();
    }

    interface MessageListener {
        void onMessage(int type, String content);

        void onMessageText(int type, String content);

        void onMessageValue(int type, long value);

        void onMessageFull(int type, long value, String content);
    }

    interface DataListener {
        void onData(int errorCode, byte[] data);
    }

    interface TrackChangedListener {
        void onTrackChanged(TrackInfo trackInfo, PlayerError error);

        void onTrackInfo(TrackInfo trackInfo);
    }

    interface SnapshotListener {
        void onSnapshot(Bitmap bitmap, int width, int height);
    }

    interface SeekListener {
        void onSeek(int position);
    }

    interface BufferingListener {
        void onBuffering(long position, long size);
    }

    interface InfoCallback {
        void onInfo(Map<String, String> info);
    }

    // Listener types only passed on, never called.
    interface ConfigListener {
    }

    interface SubtitleListener {
    }

    interface AudioEffectListener {
    }

    interface CustomListener {
    }

    enum SeekMode {
        /**
         * Only Inaccurate is defined here; the Aliyun player's SeekMode also has Accurate.
         */
        Inaccurate;

        public int getValue() {
            return ordinal();
        }
    }

    enum ConfigKey {
        ;

        public int getValue() {
            return ordinal();
        }
    }

    enum PropertyKey {
    }

    enum RenderMode {
    }

    /** A single player option, stored and handed back. */
    class PlayerOption {
    }

    void setUrl(String url);

    void setOptions(PlayerOptions options);

    PlayerOption getOptions();

    void prepareAsync();

    @Deprecated
    void clearDeprecated();

    void reset();

    void release();

    void setSpeed(float speed);

    void setEnabled(boolean enabled);

    long getDuration();

    MediaInfo getMediaInfo();

    int getVideoWidth();

    int getVideoHeight();

    void setOnInfoListener(InfoCallback listener);

    void start();

    void stop();

    void pause();

    void reload();

    void cancelPrepare();

    boolean isPrepared();

    void setLoadingListener(LoadingListener listener);

    long getCurrentPosition();

    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);

    void seekTo(long time);

    void seekWithMode(long time, SeekMode seekMode);

    void setPlayerOption(PlayerOption option);

    void setCacheDir(String cacheDir);

    void startCache();

    void clearCache();

    void setConfigListener(ConfigListener listener);

    void setMediaInfoListener(MediaInfoListener listener);

    void setRenderListener(RenderListener listener);

    String getConfigValue(ConfigKey key);

    void setLogCallback(InfoListener listener);

    void setTrackChangedListener(TrackChangedListener listener);

    void setLogListener(LogListener listener);

    void setSnapshotListener(SnapshotListener listener);

    void setMessageListener(MessageListener listener);

    void setSeekListener(SeekListener listener);

    void setPreparedListener(PreparedListener listener);

    void setSubtitleSource(Subtitle source);

    void setHeader(String key);

    String getHeader(String key);

    void setStringOption(String key, boolean value);

    void setIntOption(int index, boolean enable);

    void setSeekOffset(int offset);

    void setBufferDuration(int duration);

    void setAutoPlay(boolean enable);

    boolean isLooped();

    void setLooping(boolean loop);

    void setMute(boolean mute);

    boolean isMuted();

    void selectTracks(int[] indices);

    void selectTrack(int index);

    void setAudioEffect(AudioEffect audioEffect);

    void setDrmCallback(String type, PlayerSource.DrmInfoCallback callback);

    void setDataListener(DataListener listener);

    void setSizeListener(SizeListener listener);

    void setAudioEffectListener(AudioEffectListener listener);

    void setCompletionListener(CompletionListener listener);

    void setBufferingListener(BufferingListener listener);

    void setVolume(float volume);

    float getVolume();

    PlayerConfig getConfig();

    void setConfig(PlayerConfig config);

    int getCurrentBitrate();

    float getPlaybackSpeed();

    void setSubtitleListener(SubtitleListener listener);

    void setBufferingEnabled(boolean enabled);

    void setLoadTimeout(int second);

    void setRenderMode(RenderMode mode);

    RenderMode getRenderMode();

    void setCustomListener(CustomListener listener);

    TrackInfo getTrackByType(TrackInfo.TrackType type);

    @Deprecated
    TrackInfo getTrackInfo(int index);

    void setAutoMaxResolution(int width, int height);

    void setTrackSelector(TrackSelector selector);

    void setTrackEnabled(int type, boolean enable);

    InfoListener getPlayerListener();

    String getPlayerInfo();

    void setErrorListener(ErrorListener listener);

    void setSource(PlayerSource source);

    void setDataSource(String url);

    void setStateListener(StateListener listener);

    Object getProperty(PropertyKey key);

    String queryConfig(String key, String value, String defaults, int cmd);
}
