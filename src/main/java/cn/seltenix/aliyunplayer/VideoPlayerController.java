/*
 * Drives an embedded video player screen. It looks up the controls under a root view, creates the
 * player against a SurfaceView, and maps the player's numeric state and callbacks onto control
 * visibility, a seek bar and time labels. Callers construct it, call init before any other method,
 * then give it a source through setVideo or setUrl. The fields playerState, pendingStart,
 * completed and seeking are written by the player callbacks and read by the UI methods to choose
 * between loading, starting, resuming and replaying. A Handler message re-posts itself once a
 * second to refresh progress until it is cancelled or released.
 */
package cn.seltenix.aliyunplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import http.NetworkUtils;
import app.util.AppContextHelper;
import app.util.DensityUtils;
import imageloader.GlideUtils;
import duration.DurationFormatter;

import cn.seltenix.baselibrary.dialog.DialogUtils2;

import app.saas.player.PlayerError;
import app.saas.player.PlayerEvent;
import app.saas.player.PlayerEventId;
import app.saas.player.SaasSourceHandler;
import com.aliyun.player.h_2;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;

/**
 * 视频播放页面控制器
 */
public class VideoPlayerController {


    /**
     * Host callbacks: onClose comes from onCloseClick, onPlay from startPlay on a direct start
     * outside state 4, and onComplete after the completion callback has shown the completed UI.
     */
    public interface VideoPlayerListener {
        void onClose();
        void onPlay();
        void onComplete();
    }


    /**
     * Every control is looked up under this view, and its context is cast to Activity when full
     * screen changes, so a non-Activity context makes those casts throw.
     */
    public final View rootView;
    public final VideoPlayerListener listener;


    // 播放器相关
    public String vid;
    /**
     * Reloaded into coverImage by startPlay, showShare and showNeedBuy.
     */
    public String coverUrl = null;
    public String playAuth = null;
    /**
     * Built and reused by buildVidAuth; startPlay hands this to the player in preference to
     * urlSource whenever it is non-null.
     */
    public VidAuth vidAuth = null;
    public UrlSource urlSource = null;
    public SaasSourceHandler player ;
    /**
     * Written only by setVideo and the state-change callback, and compared as raw numbers: 0 is
     * the initial value, isPlaying accepts only 3, and 0 or 5 send startPlay down the path that
     * hands a source to the player.
     */
    public int playerState = 0; /* 初始状态 */
    /**
     * Set by startPlay when a direct start must wait for the source to load; the callback
     * registered through E starts playback if it is set and then clears it.
     */
    public boolean pendingStart = false;
    /**
     * Set on a user seek unless playback has completed; cleared by the E and B callbacks, by
     * replay and by startPlay's resume path.
     */
    public boolean seeking = false;
    /**
     * Set by the completion listener and cleared by replay and setVideo; while it is set, togglePlay
     * replays from the start instead of resuming.
     */
    public boolean completed = false;

    // 控件相关
    public View videoContainerLayout ;
    public TextView loadingText ;
    public View topLayout ;
    public ImageView backImage ;
    public TextView durationText ;
    public ImageView shareImage ;
    public TextView shareText ;
    public ImageView coverImage ;
    public View bottomLayout ;
    public TextView currentTimeText ;
    public SeekBar seekBar ;
    public TextView buyText ;
    public SurfaceView surfaceView ;
    public ImageView playImage ;
    public ImageView subPlayImage ;
    public ImageView fullScreenImage ;
    public View repeatNextLayout ;
    public ImageView repeatPlayImage ;
    public ImageView nextPlayImage ;

    /**
     * Flipped by setFullScreen and cleared by setSmallScreen; onBackPressed reads it to decide
     * whether to consume the back press.
     */
    public boolean fullScreen = false;

    /**
     * Last position reported by CurrentPosition events; updateProgress only displays it, so labels
     * can lag the player by up to one tick.
     */
    public int currentPosition=0;

    //控制进度条刷新的handler
    public Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every message runs a refresh, and updateProgress posts the next one, so a single
            // delayed message keeps the loop alive.
            updateProgress();
        }
    };




    /**
     * Each slides its view vertically by the view's own height over 500 ms and holds the end
     * position.
     */
    public TranslateAnimation topShowAnim;
    public TranslateAnimation topHideAnim;
    public TranslateAnimation bottomShowAnim;
    public TranslateAnimation bottomHideAnim;



    /**
     * Only stores references; views and player stay null until init runs, so UI methods called
     * earlier fail on null fields.
     */
    public VideoPlayerController(View playerView, VideoPlayerListener listener){
        this.rootView = playerView;
        this.listener = listener;
    }


    /**
     * Every lookup goes through findView, so with a null root view all these controls end up null.
     */
    public final void initViews(){

        videoContainerLayout = findView(R.id.videoContainerLayout);
        bottomLayout = findView(R.id.videoBottomLayout);
        topLayout = findView(R.id.videoTopLayout);
        repeatNextLayout = findView(R.id.repeatNextLayout);

        surfaceView = (SurfaceView) findView(R.id.surfaceView);
        coverImage = (ImageView) findView(R.id.coverImg);
        repeatPlayImage = (ImageView) findView(R.id.repeatPlayImg);
        nextPlayImage = (ImageView) findView(R.id.nextPlayImg);

        // 播放器顶部功能按钮
        playImage = (ImageView) findView(R.id.playVideoImg);
        backImage = (ImageView) findView(R.id.backImg);
        shareImage = (ImageView) findView(R.id.shareImg);

        // 控制器下方功能
        subPlayImage = (ImageView) findView(R.id.subPlayVideoImg);
        currentTimeText = (TextView) findView(R.id.currentProgress);
        seekBar = (SeekBar) findView(R.id.seekBar);
        durationText = (TextView) findView(R.id.totalSize);
        fullScreenImage = (ImageView) findView(R.id.fullScreenImg);

        buyText = (TextView) findView(R.id.buy);
        loadingText = (TextView) findView(R.id.videoLoading);
        shareText = (TextView) findView(R.id.share);

        initAnimations();
    }
    public final void initAnimations() {
        // Y moves from 0 to -1 of the view's own height: a 100 px tall bar ends 100 px above its
        // layout position, and setFillAfter keeps it there after the 500 ms run.
        topShowAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        topShowAnim.setDuration(500);
        topShowAnim.setFillAfter(true);

        topHideAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        topHideAnim.setDuration(500);
        topHideAnim.setFillAfter(true);

        // Mirror of the top pair: the bar ends one own height below its place, and bottomHideAnim
        // brings it from there back in.
        bottomShowAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        bottomShowAnim.setDuration(500);
        bottomShowAnim.setFillAfter(true);

        bottomHideAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        bottomHideAnim.setDuration(500);
        bottomHideAnim.setFillAfter(true);
    }

    /**
     * Returns null instead of throwing when there is no root view.
     */
    public final View findView(int resId) {
        if (rootView == null) return null;
        return rootView.findViewById(resId);
    }

    /**
     * 关闭当前播放窗口
     */
    public void dismiss() {
        // stopPlayback also hides the bottom bar; the player itself is kept, not released.
        stopPlayback();
        videoContainerLayout.setVisibility(View.GONE);
    }


    /**
     * Needs initViews first, since it reads surfaceView and ends by binding the seek bar and
     * player callbacks. The surface is attached at once and again from surfaceCreated, so a
     * recreated surface is handed to the player; each surface change calls F0.
     */
    public final void initPlayer(){
        player = com.aliyun.player.d_2.g(AppContextHelper.INSTANCE.getActivityContext());
        player.setDisplay(surfaceView.getHolder());
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                player.F0();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) { }
        });
        // Auto play is switched off; starting after a load is left to pendingStart in the E
        // callback or to explicit start calls.
        player.setAutoPlay(false);

        if (player!=null){
            player.D0(h_2.b0_2.SCALE_ASPECT_FIT);
        }

        bindPlayerCallbacks();
    }

    /**
     * True only in state 3; a paused player in state 4 reports false.
     */
    public boolean isPlaying(){
        return player!=null && playerState == 3;
    }

    /**
     * Returns true when the press was used to leave full screen, false when the host should handle
     * it.
     */
    public boolean onBackPressed(){
        if (fullScreen) {
            setFullScreen(false);
            return true;
        }
        return false;
    }

    /**
     * 释放播放器相关资源
     */
    public void release(){
        // After this the handler is null, so cancelProgressUpdate and scheduleProgressUpdate
        // become no-ops; the player is not recreated here.
        if (player != null) {
            player.stop();
            player.release();
        }
        cancelProgressUpdate();
        progressHandler = null;
    }



    /**
     * 播放／暂停
     * 包括重播
     */
    public void togglePlay() {
        // Taps do nothing while the buy prompt is showing.
        if (buyText.getVisibility()==View.VISIBLE){
            return;
        }
        // States 2 and 3 pause; every other state goes through the network check before starting.
        if (playerState == 3 || playerState == 2){
            player.pause();
            showPausedUi();
        } else {
            int networkType = NetworkUtils.getNetworkType();
            // Type -1, marked by the code as no network, only shows a message.
            if (networkType == -1){
                // 无网络.
                AppContextHelper appContextHelper = AppContextHelper.INSTANCE;
                DialogUtils2.INSTANCE.showDefaultMessage(appContextHelper.getStringRes(R.string.video_network_unconnect_tip));
            }else if (networkType == 0){
                // 使用的流量
                AppContextHelper appContextHelper = AppContextHelper.INSTANCE;
                // For type 0 the action runs only from the confirm button; there only state 4
                // resumes directly and state 2 falls through to startPlay, unlike the branch
                // below.
                DialogUtils2.INSTANCE.showConfirmDialog("提示", appContextHelper.getStringRes(R.string.video_network_mobile_tip), "取消", "确定",null,
                        () -> {
                            if (completed){
                                replay();
                            }else if (playerState == 4){
                                player.start();
                                showPlayingUi();
                            } else{
                                startPlay(true);
                            }
                        });
            }else {
                // WiFi 等其他网络
                /* 重播*/
                if (completed){
                    // Example: after completion, completed is true so a tap replays; in state 4 a
                    // tap calls start; in state 0 it calls startPlay(true), which loads the source
                    // and sets pendingStart.
                    replay();
                } else if (playerState == 4 ||
                        playerState == 2){
                    player.start();
                    showPlayingUi();
                } else{
                    startPlay(true);
                }
            }
        }
    }

    /**
     * With no listener nothing happens, not even hiding the repeat and next buttons.
     */
    public void onCloseClick() {
        if (listener!=null){
            repeatNextLayout.setVisibility(View.GONE);
            listener.onClose();
        }
    }

    /**
     * 播放或再播
     */
    public void startPlay(boolean isDirectStart) {
        // Resets the seek bar, hides the overlays and shows the loading text and cover; the
        // surface gets a transparent background and translucent format.
        seekBar.setProgress(0);

        repeatNextLayout.setVisibility(View.GONE);
        buyText.setVisibility(View.GONE);
        shareText.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);

        surfaceView.setBackgroundColor(0x00000000);
        surfaceView.setZOrderMediaOverlay(true);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        coverImage.setVisibility(View.VISIBLE);
        //显示封面.
        GlideUtils.INSTANCE.loadImage(coverImage, coverUrl);

        // Direct starts outside state 4 notify the listener; resuming a paused video through here
        // does not.
        if (playerState != 4){
            if (listener!=null && isDirectStart){
                listener.onPlay();
            }
        }

        // In state 0 or 5 the source is handed over (N for vidAuth, T for urlSource, each followed
        // by q) and playback waits for the E callback; with neither source set nothing loads and
        // the loading text stays up.
        if (playerState == 0 ||
                playerState == 5) {
            if (isDirectStart){
                pendingStart = true;
            }
            if (vidAuth != null) {
                player.N(vidAuth);
                player.q();
            } else if (urlSource != null) {
                player.T(urlSource);
                player.q();
            }
        }  else {
            // 播放
            seeking = false;
            // Any other state resumes at once: the refresh restarts the one-second loop, then
            // start and the playing UI follow.
            updateProgress();
            player.start();
            showPlayingUi();
        }
    }

    /**
     * Clears completed so the next togglePlay pauses or resumes rather than replaying, then calls
     * q and start on the player, which still holds the source, and restarts the progress loop that
     * completion had cancelled.
     */
    public void replay() {
        completed = false;
        seeking = false;

        seekBar.setProgress(0);
        player.q();
        player.start();
        updateProgress();

        showPlayingUi();
    }

    /**
     * 设置视频信息并开始加载
     */
    public void setVideo(String vid, String playAuth, String coverUrl, boolean isStart) {
        // completed is cleared so the new video is not treated as already finished.
        this.vid = vid ;
        this.playAuth = playAuth ;
        this.coverUrl = coverUrl;
        completed = false;
        //1、切换上一个视频时，处于播放或暂停状态，则停止上一个视频
        //2、视频播放结束时，切换结束的视频
        if (playerState == 2 || playerState == 3
                || playerState == 4) {
            // In states 2, 3 and 4 the old video is stopped and the state set to 5, otherwise it
            // becomes 0; both send startPlay to the loading path. Example: switching while in
            // state 4 stops, sets 5, rebuilds vidAuth, then loads the new source.
            player.stop();
            playerState = 5;
        } else {
            playerState = 0;
        }
        buildVidAuth(vid,playAuth);
        startPlay(isStart);
    }


    /**
     * 播放或暂停
     */
    public void resumeOrPause() {
        // Unlike togglePlay there is no network check and no UI update, and states other than 3
        // and 4 are ignored.
        if (playerState == 4){
            player.start();
        }else if (playerState == 3){
            player.pause();
        }
    }

    /**
     * Since it only acts in state 3, togglePlay always takes its pause branch here unless the buy
     * prompt blocks it.
     */
    public void togglePlayIfPlaying(){
        if (playerState == 3){
            togglePlay();
        }
    }

    /**
     * Shows the repeat and next layout, puts the play icon on the bottom button and slides the
     * bottom bar away.
     */
    public final void showCompletedUi(){
        loadingText.setVisibility(View.GONE);
        coverImage.setVisibility(View.GONE);
        buyText.setVisibility(View.GONE);
        shareText.setVisibility(View.GONE);

        repeatNextLayout.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.GONE);
        subPlayImage.setImageResource(R.drawable.ic_video_play_style_3);

        hideBottomLayout();
    }

    // UI
    public final void showPlayingUi() {
        // Shared by resume, replay and the delayed start in the E callback: clears every overlay
        // and shows the pause icon.
        loadingText.setVisibility(View.GONE);
        coverImage.setVisibility(View.GONE);
        buyText.setVisibility(View.GONE);
        shareText.setVisibility(View.GONE);

        playImage.setVisibility(View.GONE);
        subPlayImage.setImageResource(R.drawable.ic_video_pause);

        repeatNextLayout.setVisibility(View.GONE);
    }

    /**
     * Unlike showPlayingUi, this leaves the repeat and next layout as it is.
     */
    public final void showPausedUi() {
        loadingText.setVisibility(View.GONE);
        coverImage.setVisibility(View.GONE);
        buyText.setVisibility(View.GONE);
        shareText.setVisibility(View.GONE);

        playImage.setVisibility(View.VISIBLE);
        subPlayImage.setImageResource(R.drawable.ic_video_play_style_3);
    }

    /**
     * Shows the share prompt over the cover and stops playback; the buy prompt is hidden so
     * togglePlay is not blocked.
     */
    public void showShare(String coverUrl) {
        shareText.setVisibility(View.VISIBLE);
        buyText.setVisibility(View.GONE);

        this.coverUrl = coverUrl;
        coverImage.setVisibility(View.VISIBLE);
        //显示封面.
        GlideUtils glideUtils = GlideUtils.INSTANCE;
        glideUtils.loadImage(coverImage, this.coverUrl);

        stopPlayback();
    }
    /**
     * The visible buy prompt blocks togglePlay until hideBuyText or a start hides it again.
     */
    public void showNeedBuy(String coverUrl) {
        shareText.setVisibility(View.GONE);
        buyText.setVisibility(View.VISIBLE);

        this.coverUrl = coverUrl;
        coverImage.setVisibility(View.VISIBLE);
        //显示封面.
        GlideUtils glideUtils = GlideUtils.INSTANCE;
        glideUtils.loadImage(coverImage, this.coverUrl);

        stopPlayback();
    }
    public void hideBuyText() {
        buyText.setVisibility(View.GONE);
    }
    /**
     * Shows the same buttons as showNextButton: next visible, repeat hidden.
     */
    public void showPrevButton() {
        repeatNextLayout.setVisibility(View.VISIBLE);

        repeatPlayImage.setVisibility(View.GONE);
        nextPlayImage.setVisibility(View.VISIBLE);
    }
    public void showRepeatButton() {
        repeatNextLayout.setVisibility(View.VISIBLE);

        repeatPlayImage.setVisibility(View.VISIBLE);
        nextPlayImage.setVisibility(View.GONE);
    }
    public void showNextButton() {
        repeatNextLayout.setVisibility(View.VISIBLE);

        repeatPlayImage.setVisibility(View.GONE);
        nextPlayImage.setVisibility(View.VISIBLE);
    }

    public void setUrl(String url){
        // A null or blank URL only shows a message and leaves the current source in place.
        if (url == null || url.trim().length() == 0) {
            DialogUtils2 dialog = DialogUtils2.INSTANCE;
            dialog.showDefaultMessage("url地址为空");
            return;
        }

        // A new UrlSource replaces any previous one; startPlay(false) then loads without setting
        // pendingStart, and loads vidAuth instead whenever one has been built.
        urlSource = new UrlSource();
        urlSource.e = url;

        stopPlayback();
        startPlay(false);
    }

    /**
     * One VidAuth instance is reused, overwritten through E and H on each call.
     */
    public final void buildVidAuth(String vid, String playAuth){
        if (vidAuth == null){
            vidAuth = new VidAuth();
        }
        vidAuth.E(playAuth);
        vidAuth.H(vid);
    }

    /* 停止播放只用来stop */
    public void stopPlayback() {
        // Stop only: the player stays usable, and any state change arrives through the state
        // callback.
        hideBottomLayout();
        if (player != null) {
            player.stop();
        }
    }

    public final void cancelProgressUpdate() {
        if (progressHandler == null) return;
        // Removes only the pending tick; the handler is kept.
        progressHandler.removeMessages(0);
    }
    /* 设置进度条信息和相关状态信息*/
    public final void updateProgress() {
        // Labels and seek bar refresh only in state 3, yet the next tick is scheduled in every
        // state, so the loop keeps running while paused. The seek bar max is the duration cast to
        // int and its progress is currentPosition.
        if (playerState == 3) {
            int duration = (int)player.getDuration(); // 总时长
            seekBar.setMax(duration);
            currentTimeText.setText(DurationFormatter.formatDuration(currentPosition)); // mPosition - 当前的时长

            durationText.setText(DurationFormatter.formatDuration(duration));
            seekBar.setProgress(currentPosition); // mPosition - 当前的时长
        }
        /* 刷新进度条 */
        scheduleProgressUpdate();
    }

    public final void scheduleProgressUpdate() {
        if (progressHandler==null) return;
        // Clearing message 0 first keeps at most one tick queued, so repeated calls don't speed
        // the loop; the next tick always comes 1000 ms later.
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessageDelayed(0, 1000);
    }


    /**
     * 隐藏或显示视频容器
     */
    public void toggleVideoContainer() {
        // When visible it stops playback without hiding the container; when hidden it only shows
        // it.
        if (videoContainerLayout.getVisibility()== View.VISIBLE){
            stopPlayback();
        } else {
            videoContainerLayout.setVisibility(View.VISIBLE);
        }
    }

    /* 切换显示 */
    public void onSurfaceTap() {
        // In states 3 and 4 both bars flip, each by its own current visibility; in other states
        // only the top bar flips.
        if (playerState == 3 ||
                playerState == 4){
            if (bottomLayout.getVisibility()==View.GONE){
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayout.startAnimation(bottomShowAnim);
            }else {
                bottomLayout.setVisibility(View.GONE);
                bottomLayout.startAnimation(bottomHideAnim);
            }
            if (topLayout.getVisibility()==View.GONE){
                topLayout.setVisibility(View.VISIBLE);
                topLayout.startAnimation(topShowAnim);
            }else {
                topLayout.setVisibility(View.GONE);
                topLayout.startAnimation(topHideAnim);
            }
        }else{
            toggleTopLayout();
        }
    }

    public void toggleTopLayout() {
        if (topLayout.getVisibility()==View.GONE){
            topLayout.setVisibility(View.VISIBLE);
            topLayout.startAnimation(topShowAnim);
        }else {
            topLayout.setVisibility(View.GONE);
            topLayout.startAnimation(topHideAnim);
        }
    }

    /**
     * Sets immersive sticky mode with hidden status and navigation bars on the current activity's
     * window.
     */
    public void hideSystemUi(){
        View decorView = AppContextHelper.INSTANCE
                .getCurrentActivity().getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(option);
    }

    public void toggleFullScreen() {
        setFullScreen(!fullScreen);
    }

    /**
     * Entering adds the window full-screen flag, hides system bars through the surface and
     * requests landscape if not already. Leaving acts only when the requested orientation isn't
     * portrait; then it requests portrait, clears the flag and restores system UI. The scaling
     * mode is reapplied either way.
     */
    public final void setFullScreen(boolean showFull) {
        fullScreen = showFull;
        if (player!=null){
            player.D0(h_2.b0_2.SCALE_ASPECT_FIT);
        }
        if (showFull){
            ((Activity)rootView.getContext()).getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
            if (((Activity)rootView.getContext()).getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                ((Activity)rootView.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }else {
            if (((Activity)rootView.getContext()).getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                ((Activity)rootView.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ((Activity)rootView.getContext()).getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Run from the callback registered through u. The top bar uses topShowAnim, which slides it up
     * out of place.
     */
    public final void hideControls() {
        if (playImage.getVisibility() == View.VISIBLE) {
            playImage.setVisibility(View.GONE);
        }
        topLayout.setVisibility(View.GONE);
        topLayout.startAnimation(topShowAnim);
        bottomLayout.setVisibility(View.GONE);
        bottomLayout.startAnimation(bottomHideAnim);
    }


    public void hideBottomLayout() {
        bottomLayout.setVisibility(View.GONE);
        bottomLayout.startAnimation(bottomHideAnim);
    }

    /**
     * Order matters: initPlayer reads surfaceView and binds listeners on the controls, so the
     * views must exist first.
     */
    public void init() {
        initViews(); // 初始化View
        initAnimations();
        initPlayer();
    }

    /**
     * Makes the container 210 dp tall and full width and clears the flag; window flags and
     * orientation are left untouched.
     */
    public void setSmallScreen(){
        // 设置画面大小等
        ViewGroup.LayoutParams para;
        para = videoContainerLayout.getLayoutParams();
        para.height = DensityUtils.INSTANCE.dpToPx(AppContextHelper.INSTANCE.getActivityContext(), 210.0f);
        para.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoContainerLayout.setLayoutParams(para);

        fullScreenImage.setImageResource(R.drawable.ic_video_fullscreen_cancel);
        fullScreen = false;
    }


    public final void bindPlayerCallbacks() {

        /* 设置进度条的监听事件 */
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // seek to changed position
                if (fromUser && player != null) {
                    // Only user drags act, and each progress change seeks and starts, so one drag
                    // issues a seek per step.
                    progressHandler.removeMessages(0);
                    updateProgress();
                    seekBar.setProgress(progress);
                    player.seekTo(progress);
                    player.start();
                    seeking = !completed;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // Hides the loading text, then starts only when pendingStart is set; the flag is cleared
        // either way so a later load without a direct start stays stopped.
        player.E(new h_2.j_2() {
            @Override
            public void a() {
                // start play
                seeking = false;
                loadingText.setVisibility(View.GONE);
                playImage.setVisibility(View.VISIBLE);
                if (pendingStart) {
                    player.start();
                    updateProgress();
                    showPlayingUi();
                }
                pendingStart = false;
            }
        });
        player.u(new h_2.l_2() {
            @Override
            public void a() {
                hideControls();
            }
        });

        player.c(new h_2.f_2() {
            @Override
            public void a(PlayerError playerError) {
                // Hides the loading text and shows the error's text c as a message.
                playerError.a();
                loadingText.setVisibility(View.GONE);
                DialogUtils2.INSTANCE.showDefaultMessage(playerError.c());
            }
        });
        player.E0(new h_2.e_2() {
            @Override
            public void a() {
                completed = true;
                // The final labels are drawn once and the tick this schedules is cancelled,
                // stopping the loop until something calls updateProgress again.
                updateProgress();
                cancelProgressUpdate();  /* 清理 */
                showCompletedUi();
                if (listener!=null){
                    listener.onComplete();
                }
            }
        });

        player.B(new h_2.n_2() {
            @Override
            public void a() {
                seeking = false ;
            }
        });
        player.e0(new h_2.q_2() {
            @Override
            public void a(int i) {
                // The only place the player's own state enters playerState.
                playerState = i;
                Log.d( "mAliyunVodPlayer", "onStateChanged: mPlayerState=" + playerState);
            }
        });
        player.P0(new h_2.g_2() {
            @Override
            public void a(PlayerEvent playerEvent) {
                PlayerEventId id = playerEvent.a();
                if(id ==PlayerEventId.BufferedPosition) {
                    // The buffered value is divided by 100 in integer arithmetic and multiplied by
                    // the duration to set the secondary progress.
                    int bufPos = (int)playerEvent.c();
                    int  duration = (int)player.getDuration() ;
                    int ssecProgress = (bufPos/100) * duration;
                    seekBar.setSecondaryProgress(ssecProgress);
                }
                if (id ==PlayerEventId.CurrentPosition){
                    // Only stored; it reaches the screen on the next tick.
                    currentPosition = (int)playerEvent.c();
                }
            }
        });
        player.O0(new h_2.t_2() {
            @Override
            public void b(TrackInfo trackInfo) {
                // A track callback through b refreshes progress and restarts the one-second loop.
                updateProgress();
            }

            @Override
            public void a(TrackInfo trackInfo, PlayerError playerError) {

            }
        });
    }




}
