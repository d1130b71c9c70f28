/*
 * Wraps a NativePlayerBase built by the subclass and implements Player on top of it, sending most
 * calls straight to the native object. Events flow the other way. The constructor registers
 * forwarders with the native player, and each forwarder holds this player only weakly and calls a
 * static forward helper. That helper calls the matching notify method, which calls whatever
 * listener the app set through the setter. Listener fields start null and can be set or cleared at
 * any time, while media info is cached here as it arrives. The native trace id starts as the url
 * and can later be replaced by a demuxer log event.
 */
package com.aliyun.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.NativePlayerBase;
import com.aliyun.player.nativeclass.TrackInfo;
import app.saas.player.PlayerError;
import app.saas.player.PlayerEvent;
import app.saas.player.PlayerEventId;
import config.PlayerConfig;
import config.PlayerOptions;
import audio.AudioEffect;
import subtitle.Subtitle;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Subclasses supply only createNativePlayer. Everything else is either plain delegation to that
 * object or the listener plumbing defined here.
 */
public abstract class BasePlayer implements Player {
    public static final String TAG = "a";

    public Context context = null;
    public String url = null;
    /**
     * Assigned once by the constructor through createNativePlayer. The methods below dereference
     * it without a null check, so a subclass that returns null makes construction fail at the
     * setTraceId call.
     */
    public NativePlayerBase nativePlayer = null;

    /**
     * Holds the last value passed to notifyMediaInfo. It is null until the first media info event,
     * and getMediaInfo answers from it rather than asking the native player.
     */
    public MediaInfo mediaInfo = null;
    /**
     * Most event kinds use a pair of fields: the app's listener, which stays null until its setter
     * runs, and a forwarder created during field initialization. registerCallbacks or
     * setBufferingListener hands the forwarder to the native player.
     */
    public PreparedListener preparedListener = null;
    public PreparedListener preparedForwarder = new PreparedForwarder(this);

    public LogListener logListener = null;
    public LogListener logForwarder = new LogForwarder(this);

    /**
     * This is the app's selector. The forwarder below is what the native player actually calls,
     * and it reads this field on every choice.
     */
    public TrackSelector trackSelector = null;
    public TrackSelector defaultTrackSelector = new TrackSelectorForwarder(this);

    public ErrorListener errorListener = null;
    public ErrorListener errorForwarder = new ErrorForwarder(this);

    public StateListener stateListener = null;
    public StateListener stateForwarder = new StateForwarder(this);

    public CompletionListener completionListener = null;
    public CompletionListener completionForwarder = new CompletionForwarder(this);

    public SizeListener sizeListener = null;
    public SizeListener sizeForwarder = new SizeForwarder(this);

    public MediaInfoListener mediaInfoListener = null;
    public MediaInfoListener mediaInfoForwarder = new MediaInfoForwarder(this);

    public RenderListener renderListener = null;
    public RenderListener renderForwarder = new RenderForwarder(this);

    public LoadingListener loadingListener = null;
    public LoadingListener loadingForwarder = new LoadingForwarder(this);

    public MessageListener messageListener = null;
    public MessageListener messageForwarder = new MessageForwarder(this);

    public DataListener dataListener = null;
    public DataListener dataForwarder = new DataForwarder(this);

    public TrackChangedListener trackChangedListener = null;
    public TrackChangedListener trackChangedForwarder = new TrackChangedForwarder(this);

    public SnapshotListener snapshotListener = null;
    public SnapshotListener snapshotForwarder = new SnapshotForwarder(this);

    public SeekListener seekListener = null;
    public SeekListener seekForwarder = new SeekForwarder(this);

    public BufferingListener bufferingListener = null;
    public BufferingListener bufferingForwarder = new BufferingForwarder(this);

    public InfoCallback infoListener = null;
    public InfoForwarder infoForwarder = new InfoForwarder(this);

    /**
     * Field initializers, including every forwarder, run before this body, so registerCallbacks
     * sees them non-null. createNativePlayer runs before the subclass's own field initializers and
     * constructor body, so an override must not depend on them.
     */
    public BasePlayer(Context context, String url) {
        this.context = context;
        this.url = url;
        this.nativePlayer = createNativePlayer(context);
        // The trace id begins as the url. notifyLog can later overwrite it when a demuxer trace
        // event arrives.
        this.nativePlayer.setTraceId(url);
        // Registration has to follow createNativePlayer, because every registration call goes
        // through nativePlayer.
        registerCallbacks();
    }
    @Override
    public void setUrl(String url){
        this.url = url;
        this.nativePlayer.setTraceId(url);
    }
    /**
     * Each forwarder class has this shape: a weak reference to the owning player, so the native
     * side's hold on the forwarder does not keep the BasePlayer reachable through it. Once the
     * player has been collected, events reaching the forwarder are dropped.
     */
    public static class PreparedForwarder implements PreparedListener {
        public WeakReference<BasePlayer> owner;

        public PreparedForwarder(BasePlayer player) {
            owner = new WeakReference<>(player);
        }

        @Override
        public void onPrepared() {
            // get() returns null after collection. Checking for it keeps the static helper from
            // being called with a null player.
            BasePlayer player = owner.get();
            if (player != null) {
                forwardPrepared(player);
            }
        }
    }

    public static class LogForwarder implements LogListener {
        public WeakReference<BasePlayer> owner;

        public LogForwarder(BasePlayer player) {
            owner = new WeakReference<>(player);
        }

        @Override
        public void onLog(PlayerEvent event) {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardLog(player, event);
            }
        }
    }

    /**
     * The field is read into a local once, so a setStateListener(null) from another thread between
     * the check and the call cannot cause a NullPointerException. Each notify method in this class
     * uses the same pattern.
     */
    public final void notifyStateChanged() {
        StateListener listener = stateListener;
        if (listener != null) {
            listener.onStateChanged();
        }
    }

    public final void notifyError(PlayerError error) {
        ErrorListener listener = errorListener;
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * The map is handed over as received, without copying, so the listener sees the same instance
     * the native side passed in.
     */
    public final void notifyInfo(Map<String, String> infoBundle) {
        InfoCallback listener = infoListener;
        if (listener != null) {
            listener.onInfo(infoBundle);
        }
    }

    /**
     * The app listener is called first. The trace id sync then runs whether or not a listener is
     * set, so clearing the log listener does not stop the sync.
     */
    public final void notifyLog(PlayerEvent event) {
        LogListener listener = logListener;
        if (listener != null) {
            listener.onLog(event);
        }
        //同步demuxer的traceId
        if (PlayerEventId.DemuxerTraceID == event.a()) {
            // When the event matches PlayerEventId.DemuxerTraceID, its text becomes the native
            // trace id and replaces the url set by the constructor or setUrl. For example, after
            // setUrl(u), a matching event with text T makes the trace id T, until the next setUrl
            // sets it back to a url.
            nativePlayer.setTraceId(event.getText());
        }
    }

    public final void notifyRenderEnd() {
        RenderListener listener = renderListener;
        if (listener != null) {
            listener.onRenderEnd();
        }
    }

    public final void notifyRenderStart() {
        RenderListener listener = renderListener;
        if (listener != null) {
            listener.onRenderStart();
        }
    }

    /**
     * mediaType and progress are passed through unchanged, with no range check at this level.
     */
    public final void notifyRenderProgress(int mediaType, float progress) {
        RenderListener listener = renderListener;
        if (listener != null) {
            listener.onRenderProgress(mediaType, progress);
        }
    }

    public final void notifyPrepared() {
        PreparedListener listener = preparedListener;
        if (listener != null) {
            listener.onPrepared();
        }
    }

    public final void notifyLoading() {
        LoadingListener listener = loadingListener;
        if (listener != null) {
            listener.onLoading();
        }
    }

    /**
     * The error code and byte array go to the listener as given. The array is the same reference
     * the forwarder received, not a copy.
     */
    public final void notifyData( int errorCode,byte[] data){
        DataListener listener = dataListener;
        if (listener != null){
            listener.onData(errorCode,data);
        }
    }

    /**
     * Called exactly once, from the BasePlayer constructor, before the subclass is initialized.
     * The result must be non-null, because the constructor calls setTraceId on it immediately.
     */
    public abstract NativePlayerBase createNativePlayer(Context context);

    @Override
    public void setOptions(PlayerOptions options){
        if (options == null){
            options = new PlayerOptions();
            options.enableCache = false;
        }
        nativePlayer.setOptions(options);
    }
    @Override
    public PlayerOption getOptions() {
        return nativePlayer.getOption();
    }

    @Override
    public void prepareAsync() {
        nativePlayer.prepare();
    }

    @Override
    @Deprecated
    public void clearDeprecated() {

    }

    @Override
    public void reset() {
    }

    @Override
    public void release() {
        nativePlayer.release();
        releaseListeners();
    }

    @Override
    public void setSpeed(float speed) {
        nativePlayer.setSpeed(speed);
    }

    /**
     * The bitmap is passed along as received, together with the width and height reported with it.
     */
    public final void notifySnapshot(Bitmap bitmap, int width, int height) {
        SnapshotListener listener = snapshotListener;
        if (listener != null) {
            listener.onSnapshot(bitmap, width, height);
        }

    }

    public final void notifySeek(int position) {
        SeekListener listener = seekListener;
        if (listener != null) {
            listener.onSeek(position);
        }
    }

    /**
     * Four message forms share one listener: plain text, text with a type, a long value, and a
     * value with text. Each notify method calls only its matching MessageListener method, so a
     * listener must implement all four even if it uses one.
     */
    public final void notifyMessage(int type, String content) {
        MessageListener listener = messageListener;
        if (listener != null) {
            listener.onMessage(type, content);
        }
    }

    public final void notifyMessageText(int type, String content) {
        MessageListener listener = messageListener;
        if (listener != null) {
            listener.onMessageText(type, content);
        }
    }

    public final void notifyMessageValue(int type, long content) {
        MessageListener listener = messageListener;
        if (listener != null) {
            listener.onMessageValue(type, content);
        }
    }

    public final void notifyMessageFull(int type, long value, String content) {
        MessageListener listener = messageListener;
        if (listener != null) {
            listener.onMessageFull(type, value, content);
        }
    }
    /**
     * The info is cached before the listener is called. This means getMediaInfo returns it even
     * when no listener is set, and a listener that calls getMediaInfo from inside its callback
     * already sees the new value.
     */
    public final void notifyMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        MediaInfoListener listener = mediaInfoListener;
        if (listener != null) {
            listener.onMediaInfo(mediaInfo);
        }
    }
    /**
     * This is reached only while setBufferingListener has attached the buffering forwarder.
     * Otherwise the native side has nothing to call.
     */
    public final void notifyBuffering(long position, long size) {
        BufferingListener listener = bufferingListener;
        if (listener != null) {
            listener.onBuffering(position, size);
        }

    }
    public final void notifyCompletion() {
        CompletionListener listener = completionListener;
        if (listener != null) {
            listener.onCompletion();
        }
    }

    public final void notifySizeChanged(int width, int height) {
        SizeListener listener = sizeListener;
        if (listener != null) {
            listener.onSizeChanged(width, height);
        }
    }
    @Override
    public void setEnabled(boolean enabled) {
        nativePlayer.setEnabled(enabled);
    }

    @Override
    public long getDuration() {
        return nativePlayer.getDuration();
    }

    @Override
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    @Override
    public int getVideoWidth() {
        return nativePlayer.getVideoWidth();
    }

    @Override
    public void setOnInfoListener(InfoCallback infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public void start() {
        startPlayer();
    }

    @Override
    public void stop() {
        stopPlayer();
        nativePlayer.reportEvent(5, 3);
    }


    @Override
    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    @Override
    public long getCurrentPosition() {
        return nativePlayer.getCurrentPosition();
    }

    @Override
    public int getVideoHeight() {
        return nativePlayer.getVideoHeight();
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (sh == null) {
            setSurface(null);
        } else {
            setSurface(sh.getSurface());
        }
    }

    @Override
    public void seekTo(long time) {
        seekWithMode(time, SeekMode.Inaccurate);
    }

    @Override
    public void seekWithMode(long time,SeekMode seekMode){
        nativePlayer.seekTo(time, seekMode.getValue());
    }

    @Override
    public void setPlayerOption(PlayerOption option) {
        nativePlayer.setOption(option);
    }

    @Override
    public void pause() {
        pausePlayer();
    }

    @Override
    public void setCacheDir(String cacheDir) {
        nativePlayer.setCacheDir(cacheDir);
    }

    @Override
    public void startCache() {
        nativePlayer.startCache();
    }

    @Override
    public void clearCache() {
        nativePlayer.clearCache();
    }

    @Override
    public void setConfigListener(ConfigListener configListener) {
        nativePlayer.setConfigListener(configListener);
    }

    @Override
    public void setMediaInfoListener(MediaInfoListener mediaInfoListener) {
        this.mediaInfoListener = mediaInfoListener;
    }

    @Override
    public void setRenderListener(RenderListener renderListener) {
        this.renderListener = renderListener;
    }

    @Override
    public String getConfigValue(Player.ConfigKey key) {
        return nativePlayer.getConfigValue(key.getValue());
    }

    @Override
    public void setLogCallback(InfoListener infoListener) {
        nativePlayer.setInfoListener(infoListener);
    }


    @Override
    public void setTrackChangedListener(Player.TrackChangedListener trackChangedListener) {
        this.trackChangedListener = trackChangedListener;
    }

    @Override
    public void setLogListener(LogListener logListener) {
        this.logListener = logListener;
    }

    @Override
    public void setSnapshotListener(SnapshotListener snapshotListener) {
        this.snapshotListener = snapshotListener;
    }

    @Override
    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }


    /**
     * Passes native errors to notifyError. An error arriving after the player is collected, or
     * while no error listener is set, goes nowhere.
     */
    public static class ErrorForwarder implements ErrorListener {
        public WeakReference<BasePlayer> owner;

        public ErrorForwarder(BasePlayer player) {
            owner = new WeakReference<>(player);
        }

        @Override
        public void onError(PlayerError error) {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardError(player, error);
            }
        }
    }

    public static class StateForwarder implements StateListener {
        public WeakReference<BasePlayer> owner;

        public StateForwarder(BasePlayer player) {
            owner = new WeakReference<>(player);
        }

        @Override
        public void onStateChanged() {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardStateChanged(player);
            }
        }
    }

    public static class CompletionForwarder implements CompletionListener {
        public WeakReference<BasePlayer> owner;

        public CompletionForwarder(BasePlayer player) {
            owner = new WeakReference<>(player);
        }

        @Override
        public void onCompletion() {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardCompletion(player);
            }
        }
    }

    public static class SizeForwarder implements SizeListener {
        public WeakReference<BasePlayer> owner;

        public SizeForwarder(BasePlayer player) {
            owner = new WeakReference<>(player);
        }

        @Override
        public void onSizeChanged(int width, int height) {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardSizeChanged(player, width, height);
            }
        }
    }

    /**
     * Routing media info through notifyMediaInfo is what fills the cache, so the cache stays empty
     * if the native player never calls this.
     */
    public static class MediaInfoForwarder implements MediaInfoListener {
        public WeakReference<BasePlayer> owner;

        public MediaInfoForwarder(BasePlayer player) {
            owner = new WeakReference<>(player);
        }

        @Override
        public void onMediaInfo(MediaInfo mediaInfo) {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardMediaInfo(player, mediaInfo);
            }
        }
    }

    public static class RenderForwarder implements RenderListener {
        public WeakReference<BasePlayer> owner;

        public RenderForwarder(BasePlayer player) {
            owner = new WeakReference<>(player);
        }

        @Override
        public void onRenderStart() {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardRenderStart(player);
            }
        }

        @Override
        public void onRenderProgress(int mediaType, float progress) {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardRenderProgress(player, mediaType, progress);
            }
        }

        @Override
        public void onRenderEnd() {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardRenderEnd(player);
            }
        }
    }

    public static class LoadingForwarder implements LoadingListener {
        public WeakReference<BasePlayer> owner;

        public LoadingForwarder(BasePlayer player) {
            owner = new WeakReference<>(player);
        }

        @Override
        public void onLoading() {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardLoading(player);
            }
        }
    }

    public static class MessageForwarder implements MessageListener {
        public WeakReference<BasePlayer> owner;

        public MessageForwarder(BasePlayer player) {
            owner = new WeakReference<>(player);
        }
        @Override
        public void onMessageValue(int i, long l) {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardMessageValue(player, i, l);
            }
        }

        @Override
        public void onMessage(int what, String content) {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardMessage(player, what, content);
            }
        }

        @Override
        public void onMessageFull(int i, long l, String s) {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardMessageFull(player, i, l, s);
            }
        }

        @Override
        public void onMessageText(int i, String s) {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardMessageText(player, i, s);
            }
        }
    }

    public static class DataForwarder implements DataListener {
        public WeakReference<BasePlayer> owner;

        public DataForwarder(BasePlayer player) {
            owner = new WeakReference<>(player);
        }

        @Override
        public void onData(int errorCode, byte[] data) {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardData(player, errorCode, data);
            }
        }
    }

    /**
     * Both track callbacks share one app listener: one reports a change together with a possible
     * error, the other reports track info alone.
     */
    public static class TrackChangedForwarder implements TrackChangedListener {
        public WeakReference<BasePlayer> owner;

        public TrackChangedForwarder(BasePlayer player) {
            owner = new WeakReference<>(player);
        }

        @Override
        public void onTrackChanged(TrackInfo trackInfo, PlayerError error) {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardTrackChanged(player, trackInfo, error);
            }
        }

        @Override
        public void onTrackInfo(TrackInfo trackInfo) {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardTrackInfo(player, trackInfo);
            }
        }
    }

    public static class SnapshotForwarder implements SnapshotListener {
        public WeakReference<BasePlayer> owner;

        public SnapshotForwarder(BasePlayer player) {
            owner = new WeakReference<>(player);
        }

        @Override
        public void onSnapshot(Bitmap bm, int width, int height) {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardSnapshot(player, bm, width, height);
            }
        }
    }

    /**
     * Unlike the other forwarders, this one returns a value to the native player: the app
     * selector's index. It returns -1 both when the player has been collected and when no selector
     * is set.
     */
    public static class TrackSelectorForwarder implements TrackSelector {
        public WeakReference<BasePlayer> owner;

        public TrackSelectorForwarder(BasePlayer player) {
            owner = new WeakReference<>(player);
        }

        @Override
        public int chooseTrack(TrackInfo[] tracks) {
            BasePlayer player = owner.get();
            if (player != null) {
                return forwardTrackSelect(player, tracks);
            }
            // -1 is returned here because there is no player left to ask, matching what
            // notifyTrackSelect returns when no selector is set.
            return -1;
        }
    }

    public static class SeekForwarder implements SeekListener {
        public WeakReference<BasePlayer> owner;

        public SeekForwarder(BasePlayer player) {
            owner = new WeakReference<>(player);
        }

        @Override
        public void onSeek(int position) {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardSeek(player, position);
            }
        }
    }
    /**
     * This forwarder is built eagerly but given to the native player only by setBufferingListener.
     * registerCallbacks leaves it out.
     */
    public static class BufferingForwarder implements BufferingListener {
        public WeakReference<BasePlayer> owner;

        public BufferingForwarder(BasePlayer player) {
            owner = new WeakReference<>(player);
        }

        @Override
        public void onBuffering(long position, long size) {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardBuffering(player, position, size);
            }
        }
    }

    public static class InfoForwarder implements InfoCallback {
        public WeakReference<BasePlayer> owner;

        public InfoForwarder(BasePlayer player) {
            owner = new WeakReference<>(player);
        }

        @Override
        public void onInfo(Map<String, String> content) {
            BasePlayer player = owner.get();
            if (player != null) {
                forwardInfo(player, content);
            }
        }
    }

    /**
     * Hands each forwarder except the buffering one to the native player. Because the forwarders
     * are fields created once, calling this again re-registers the same objects.
     */
    public final void registerCallbacks() {
        //error回调注册
        nativePlayer.setOnErrorListener(errorForwarder);
        //准备完成回调注册
        nativePlayer.setOnPreparedListener(preparedForwarder);
        //log回调注册
        nativePlayer.setOnLogListener(logForwarder);
        //状态变化回调注册
        nativePlayer.setOnStateListener(stateForwarder);
        //播放完成回调
        nativePlayer.setOnCompletionListener(completionForwarder);
        //渲染回调注册
        nativePlayer.setOnRenderListener(renderForwarder);
        //加载回调注册
        nativePlayer.setOnLoadingListener(loadingForwarder);
        //seek完成回调注册
        nativePlayer.setOnSeekListener(seekForwarder);
        //事件回调注册
        nativePlayer.setOnMessageListener(messageForwarder);
        //视频宽高变化回调注册
        nativePlayer.setOnSizeListener(sizeForwarder);
        //轨道选择回调
        nativePlayer.setTrackSelector(defaultTrackSelector);
        //mediaInfo回调注册
        nativePlayer.setOnMediaInfoListener(mediaInfoForwarder);
        //轨道切换回调注册
        nativePlayer.setOnTrackChangedListener(trackChangedForwarder);
        // Data callbacks reach notifyData, which hands the error code and bytes to the listener
        // set with setDataListener.
        nativePlayer.setOnDataListener(dataForwarder);
        //截图回调注册
        nativePlayer.setOnSnapshotListener(snapshotForwarder);

        // Info maps reach notifyInfo, and from there the listener set with setOnInfoListener.
        nativePlayer.setOnInfoCallback(infoForwarder);

    }

    /**
     * Only the fields named here are nulled. The forwarders stay registered, so a later native
     * event of these kinds still reaches its notify method, finds null and does nothing.
     */
    public final void releaseListeners() {
        stateListener = null;
        errorListener = null;
        renderListener = null;
        logListener = null;
        preparedListener = null;
        completionListener = null;
        mediaInfoListener = null;
        seekListener = null;
        messageListener = null;
        trackChangedListener = null;
        loadingListener = null;
        sizeListener = null;
    }

    public final void notifyTrackChanged(TrackInfo trackInfo, PlayerError error) {
        TrackChangedListener listener = trackChangedListener;
        if (listener != null) {
            listener.onTrackChanged(trackInfo, error);
        }
    }

    public final void notifyTrackInfo(TrackInfo trackInfo) {
        TrackChangedListener listener = trackChangedListener;
        if (listener != null) {
            listener.onTrackInfo(trackInfo);
        }
    }

    /**
     * Returns the app selector's choice, or -1 when none is set. For example, with no selector and
     * three tracks offered, the native side receives -1.
     */
    public final int notifyTrackSelect(TrackInfo[] infos) {
        TrackSelector selector = trackSelector;
        if (selector != null) {
            return selector.chooseTrack(infos);
        }
        return -1;
    }

    /**
     * The static helpers below are called only by the forwarders after their null check, so the
     * player argument is non-null on that path. Each helper calls the one matching notify method.
     */
    public static void forwardPrepared(BasePlayer player) {
        player.notifyPrepared();
    }

    public static void forwardLog(BasePlayer player, PlayerEvent event) {
        player.notifyLog(event);
    }

    public static void forwardRenderStart(BasePlayer player) {
        player.notifyRenderStart();
    }

    public static void forwardLoading(BasePlayer player) {
        player.notifyLoading();
    }

    public static void forwardMessage(BasePlayer player, int what, String content) {
        player.notifyMessage(what, content);
    }

    public static void forwardMessageFull(BasePlayer player, int what, long content1, String content2) {
        player.notifyMessageFull(what, content1, content2);
    }

    public static void forwardMessageValue(BasePlayer player, int what, long content) {
        player.notifyMessageValue(what, content);
    }

    public static void forwardMessageText(BasePlayer player, int what, String content) {
        player.notifyMessageText(what, content);
    }
    public static void forwardData(BasePlayer player,int errorCode,byte[] data){
        player.notifyData(errorCode,data);
    }

    public static void forwardTrackInfo(BasePlayer player, TrackInfo trackInfo) {
        player.notifyTrackInfo(trackInfo);
    }

    public static void forwardTrackChanged(BasePlayer player, TrackInfo trackInfo, PlayerError error) {
        player.notifyTrackChanged(trackInfo, error);
    }

    public static void forwardSnapshot(BasePlayer player, Bitmap bm, int width, int height) {
        player.notifySnapshot(bm, width, height);
    }

    /**
     * This is the only helper that returns a value, and it carries the selector's index back to
     * TrackSelectorForwarder.
     */
    public static int forwardTrackSelect(BasePlayer player, TrackInfo[] tracks) {
        return player.notifyTrackSelect(tracks);
    }

    public static void forwardSeek(BasePlayer player, int position) {
        player.notifySeek(position);
    }

    public static void forwardBuffering(BasePlayer player, long position, long size) {
        player.notifyBuffering(position, size);
    }

    public static void forwardInfo(BasePlayer player, Map<String, String> content) {
        player.notifyInfo(content);
    }

    public static void forwardError(BasePlayer player, PlayerError error) {
        player.notifyError(error);
    }

    public static void forwardStateChanged(BasePlayer player) {
        player.notifyStateChanged();
    }

    public static void forwardCompletion(BasePlayer player) {
        player.notifyCompletion();
    }

    public static void forwardSizeChanged(BasePlayer player, int width, int height) {
        player.notifySizeChanged(width, height);
    }

    public static void forwardMediaInfo(BasePlayer player, MediaInfo mediaInfo) {
        player.notifyMediaInfo(mediaInfo);
    }

    public static void forwardRenderEnd(BasePlayer player) {
        player.notifyRenderEnd();
    }

    public static void forwardRenderProgress(BasePlayer player, int mediaType, float progress) {
        player.notifyRenderProgress(mediaType, progress);
    }

    @Override
    public void setSeekListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    @Override
    public void setPreparedListener(PreparedListener playerPreparedListener) {
        preparedListener = playerPreparedListener;
    }


    @Override
    public boolean isPrepared() {
        return nativePlayer.isPrepared();
    }

    @Override
    public void setSubtitleSource(Subtitle source) {
        nativePlayer.setSubtitleSource(source);
    }


    @Override
    public void setHeader(String key) {
        nativePlayer.setHeader(key);
    }

    @Override
    public String getHeader(String key) {
        return nativePlayer.getHeader(key);
    }


    @Override
    public void setStringOption(String key, boolean value){
        nativePlayer.setBooleanOption(key, value);
    }
    @Override
    public void setIntOption(int index, boolean enable) {
        nativePlayer.setIntOption(index, enable);
    }
    @Override
    public void setSeekOffset(int offset){
        nativePlayer.setSeekOffset(offset);
    }
    @Override
    public void setBufferDuration(int duration) {
        nativePlayer.setBufferDuration(duration);
    }

    @Override
    public void setAutoPlay(boolean enable) {
        nativePlayer.setAutoPlay(enable);
    }

    @Override
    public boolean isLooped() {
        return nativePlayer.isLooped();
    }

    @Override
    public void setLooping(boolean loop) {
        nativePlayer.setLooping(loop);
    }

    @Override
    public void setMute(boolean mute) {
        nativePlayer.setMute(mute);
    }

    @Override
    public boolean isMuted() {
        return nativePlayer.isMuted();
    }

    @Override
    public void selectTracks(int[] indices) {
        nativePlayer.selectTracks(indices);
    }

    @Override
    public void setAudioEffect(AudioEffect audioEffect) {
        nativePlayer.setAudioEffect(audioEffect);
    }
    @Override
    public void setDrmCallback(String type,PlayerSource.DrmInfoCallback callback){
        nativePlayer.setDrmCallback(type,callback);
    }
    @Override
    public void setDataListener(DataListener listener) {
        this.dataListener = listener;
    }

    /**
     * Left non-final, unlike startPlayer and pausePlayer, so a subclass may change how stop
     * reaches the native player.
     */
    public void stopPlayer() {
        nativePlayer.stop();
    }

    public final void pausePlayer() {
        nativePlayer.pause();
    }

    @Override
    public void reload() {
        nativePlayer.reload();
    }

    public final void startPlayer() {
        nativePlayer.start();
    }

    @Override
    public void cancelPrepare() {
        nativePlayer.cancelPrepare();
    }

    @Override
    public void setSizeListener(SizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    /**
     * Exposes the wrapped object directly. Calls made on it skip this class, including the
     * mediaInfo cache and the listener fields.
     */
    public NativePlayerBase getNativePlayer() {
        return nativePlayer;
    }

    @Override
    public void setAudioEffectListener(AudioEffectListener audioEffectListener) {
        nativePlayer.setAudioEffectListener(audioEffectListener);
    }
    @Override
    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void setBufferingListener(BufferingListener bufferingListener) {
        this.bufferingListener = bufferingListener;
        if (bufferingListener != null){
            nativePlayer.setOnBufferingListener(bufferingForwarder);
        } else {
            nativePlayer.setOnBufferingListener(null);
        }
    }


    @Override
    public void setVolume(float leftVolume) {
        nativePlayer.setVolume(leftVolume);
    }


    @Override
    public void selectTrack(int index) {
       nativePlayer.selectTrack(index);
    }


    @Override
    public PlayerConfig getConfig() {
        return nativePlayer.getConfig();
    }

    @Override
    public void setConfig(PlayerConfig config) {
        nativePlayer.setConfig(config);
    }


    @Override
    public void setSurface(Surface surface) {
        nativePlayer.setSurface(surface);
    }

    @Override
    public int getCurrentBitrate(){
        // The native bitrate is narrowed to int by the cast before it is returned.
        return (int) nativePlayer.getCurrentBitrate();
    }

    @Override
    public float getPlaybackSpeed(){
        return nativePlayer.getSpeed();
    }

    @Override
    public void setSubtitleListener(SubtitleListener subtitleListener) {
        nativePlayer.setSubtitleListener(subtitleListener);
    }
    @Override
    public float getVolume(){
        return nativePlayer.getVolume();
    }

    @Override
    public void setBufferingEnabled(boolean enabled) {
        nativePlayer.setBufferingEnabled(enabled);
    }

    @Override
    public void setLoadTimeout(int second){
        nativePlayer.setLoadTimeout(second);
    }

    @Override
    public void setRenderMode(RenderMode render) {
        nativePlayer.setRenderMode(render);
    }

    @Override
    public RenderMode getRenderMode() {
        return nativePlayer.getRenderMode();
    }

    @Override
    public void setCustomListener(CustomListener customListener) {
        nativePlayer.setCustomListener(customListener);
    }

    @Override
    public TrackInfo getTrackByType(TrackInfo.TrackType type) {
        return nativePlayer.getTrackInfo(type.ordinal());
    }
    @Override
    @Deprecated
    public TrackInfo getTrackInfo(int index){
        return nativePlayer.getTrackInfo(index);
    }
    @Override
    public void setAutoMaxResolution(int width,int height) {
        nativePlayer.setAutoMaxResolution(width, height);
    }
    @Override
    public void setTrackSelector(TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }
    @Override
    public void setTrackEnabled(int type,boolean isEnable){
        nativePlayer.setTrackEnabled(type,isEnable);
    }
    @Override
    public InfoListener getPlayerListener() {
        return nativePlayer.getInfoListener();
    }
    @Override
    public String getPlayerInfo(){
        return  nativePlayer.getPlayerInfo();
    }
    @Override
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setSource(PlayerSource socPlayerSource){
        // Unlike setUrl, this and setDataSource give the native player something to play. Neither
        // one updates url or the trace id.
        nativePlayer.setSource(socPlayerSource);
    }

    @Override
    public void setDataSource( String urlSource){
        nativePlayer.setDataSource(urlSource);
    }

    @Override
    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }
    @Override
    public Object getProperty(PropertyKey key){
        return nativePlayer.getProperty(key);
    }

    @Override
    public String queryConfig(String key, String value, String defaults, int cmd){
        return nativePlayer.queryConfig(key,value,defaults,cmd);
    }
}
