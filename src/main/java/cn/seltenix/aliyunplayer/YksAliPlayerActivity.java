/*
 * Plays one video source read from the launching intent in a full-activity SurfaceView, with a
 * tappable control overlay on top. The source is a semicolon-separated list of URLs played one
 * after another, a single URL, or a playAuth and id pair. initData reads the extras, builds the
 * player, registers its callbacks and loads the source; onNewIntent repeats this for a new intent.
 * Player callbacks write the shared fields playState, urlIndex and the seek bar, which the click
 * handler and toggleControls then read. Switching between landscape full screen and portrait half
 * screen is requested in setFullScreen, but the fullScreen flag changes only in
 * onConfigurationChanged.
 */
package cn.seltenix.aliyunplayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import app.saas.player.PlayerError;
import app.saas.player.PlayerEvent;
import app.saas.player.PlayerEventId;
import com.aliyun.player.h_2;
import com.aliyun.player.d_2;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import config.PlayerOptions;
import duration.DurationFormatter;
import app.util.LogUtil;
import app.mvp.BaseActivity2;
import app.saas.player.SaasSourceHandler;
import app.util.AppContextHelper;
import app.util.ClickGuard;
import app.util.DateUtils2;
import app.util.DensityUtils;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * Clicks on the registered views reach onViewClickListener through the base class, which also
 * supplies the layout and title text through getLayoutId and getTitleText.
 */
public class YksAliPlayerActivity extends BaseActivity2 {
    public SurfaceView surfaceView;
    public ImageView coverImg;
    public RelativeLayout btnsLayout;
    public LinearLayout topLayout;
    public ImageView btnBack;
    public TextView title;
    public ImageView playImg;
    public LinearLayout bottomLayout;
    public TextView currentProgress;
    public SeekBar seekBar;
    public TextView totalSize;
    public ImageView fullScreenImg;

    /**
     * Created again on every initData call, so a new intent replaces this reference.
     */
    public SaasSourceHandler player;
    /**
     * Created on the first fallback load and then kept, so later loads reuse the same object with
     * newer extras.
     */
    public VidAuth vidAuth;
    public String id, title2;
    /**
     * Written only by the state callback in initListeners; 3, 4 and 6 are the values the click
     * handler and toggleControls test.
     */
    public int playState = 0;//播放器状态
    /**
     * Null unless the "url" extra contains a semicolon; urlIndex points at the entry that
     * loadSource plays.
     */
    public String[] urls = null;
    public int urlIndex = 0;
    public boolean autoPlay;
    public String playAuth,orientation;
    public String url;//原生视频播放地址
    /**
     * Back press and the full-screen button read this flag to choose the direction.
     */
    public boolean fullScreen = false;//判断当前是全屏还是半屏状态

    @Override
    public int getLayoutId() {
        return R.layout.act_ali_player;
    }

    @Override
    @NonNull
    public String getTitleText() {
        return "视频播放";
    }

    @Override
    public void initViews() {
        surfaceView = findViewById(R.id.surfaceView);
        coverImg = findViewById(R.id.coverImg);;
        btnsLayout = findViewById(R.id.btnsLayout);
        topLayout = findViewById(R.id.topLayout);
        btnBack = findViewById(R.id.btn_back);
        title = findViewById(R.id.title);
        playImg = findViewById(R.id.playImg);
        bottomLayout = findViewById(R.id.bottomLayout);
        currentProgress = findViewById(R.id.currentProgress);
        seekBar = findViewById(R.id.seekBar);
        totalSize = findViewById(R.id.totalSize);
        fullScreenImg = findViewById(R.id.fullScreenImg);

        // btnsLayout covers the video area, so a tap anywhere on the picture reaches the click
        // handler.
        setClickIds(R.id.btn_back,R.id.playImg,R.id.fullScreenImg,R.id.btnsLayout);
    }

    /**
     * 设置全屏或者半屏
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public final void setFullScreen(final boolean isFullScreen) {
        // Whichever branch runs, the play button and both bars are hidden two seconds later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                playImg.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
        }, 2000);
        if(isFullScreen){//如果全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            surfaceView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  //隐藏虚拟按键（BACK,HOME）
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);//隐藏状态栏

            // Requesting landscape triggers onConfigurationChanged, which then sets fullScreen to
            // true.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            ((FrameLayout.LayoutParams) btnsLayout.getLayoutParams()).topMargin = 0;
        }else{//如果半屏
            // Window flags and system UI are reset only when the orientation is not already
            // portrait, so a repeated call in portrait leaves them as they are.
            if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            ((FrameLayout.LayoutParams) btnsLayout.getLayoutParams()).topMargin = DensityUtils.instance.dpToPx(this,23f);
        }
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Java's split drops trailing empty strings, so "a;" becomes the one entry "a" and the
        // title reads "1/1".
        url = intent.getStringExtra("url");
        // For example, "a;b;c" gives three entries and the title "1/3". A non-empty "title" extra
        // below replaces that text. A single url leaves no playlist from an earlier intent.
        urls = null;
        if(url != null && url.contains(";")){
            urls = url.split(";");
            urlIndex = 0;
            title.setText("1/"+urls.length);
        }
        // Read before initPlayer, which passes it to setAutoPlay.
        autoPlay = intent.getBooleanExtra("autoPlay", false);
        id = intent.getStringExtra("id");
        title2 = intent.getStringExtra("title");
        playAuth = intent.getStringExtra("playAuth");

        orientation = intent.getStringExtra("orientation");
        // Any value other than "landscape", including a missing extra, keeps the portrait layout.
        if("landscape".equals(orientation)){
            setFullScreen(true);
        }

        if(!TextUtils.isEmpty(title2)){
            title.setText(title2);
        }
        // Listeners are registered on the player instance, so initPlayer must run first;
        // loadSource comes after both so no early callback is missed.
        initPlayer();
        initListeners();

        loadSource();
        showControls();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's source plays on a new player, which takes the surface of the old one.
        setIntent(intent);
        player.release();
        initData();
        player.setDisplay(surfaceView.getHolder());
    }

    /**
     * Always sets the play icon, whatever playState is at the time.
     */
    public final void showControls(){
        topLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        playImg.setVisibility(View.VISIBLE);
        playImg.setImageResource(R.mipmap.ic_video_play_style_3);
    }

    @Override
    public void onViewClickListener(@NonNull View v) {
        super.onViewClickListener(v);

        // A click rejected by ClickGuard returns before any branch below runs.
        if(ClickGuard.instance.isFastClick(v)) return;//防重复点击

        int id = v.getId();
        AppContextHelper.instance.hideKeyboard(v);

        if(id == R.id.back_layout || id == R.id.btn_back){
            onBackPressed();
            return;
        }

        // States other than 3 and 4 fall through to start the player; for state 6 the source is
        // loaded again first, and every fall-through also toggles the controls with the
        // half-second bar delay.
        if(id == R.id.playImg){
            if(playState == 3){//播放中
                player.pause();
                playImg.setImageResource(R.mipmap.ic_video_play_style_3);
                return;
            }

            if(playState == 4){//暂停
                player.start();
                playImg.setImageResource(R.mipmap.ic_video_pause);
                return;
            }

            if(playState == 6){//播放完成
                loadSource();
            }

            player.start();
            toggleControls(true);
            return;
        }


        if(id == R.id.fullScreenImg){
            //将当前是否全屏状态传入方法进行处理，如果当前是全屏则设为半屏，半屏则设为全屏
            setFullScreen(!fullScreen);
            return;
        }

        //点击播放区域，隐藏或者显示控制层控件
        if(id == R.id.btnsLayout){
            toggleControls(false);
            return;
        }
    }

    /**
     * Called on every player event, so each event schedules one more refresh one second later. For
     * a duration of 90500 the seek bar max becomes 90500 and the label shows 90 seconds, because
     * the duration is divided by 1000 first.
     */
    public final void updateDuration(){
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int duration = (int) player.getDuration();
                LogUtil.log("设置的最大时长：", duration, "最大时长");
                seekBar.setMax(duration);
                totalSize.setText(DateUtils2.formatDurationSeconds(duration/1000));
            }
        },1000);
    }

    /**
     * initPlayer
     */
    public final void initPlayer() {
        // Player setup reads autoPlay, and the surface callback below attaches the display
        // whenever the surface is created again.
        player = d_2.g(getApplicationContext());
        player.setAutoPlay(autoPlay);
        //设置是否循环播放
        player.e(false);
        //设置镜像模式
        player.J(h_2.c_2.MIRROR_MODE_NONE);
        //设置画面的旋转角度
        player.H0(h_2.a0_2.ROTATE_0);
        //设置surfaceView屏幕填充模式
        player.D0(h_2.b0_2.SCALE_ASPECT_FIT);
        //设置播放配置
        PlayerOptions playerOptions = new PlayerOptions();

        //设置播放器是否开启缓存
        playerOptions.enableCache = true;
        // 开启缓存之后，需要设置一个缓存文件的存储路径，否则缓存不生效
        File sdDir = getExternalCacheDir();
        // Without an external cache directory cacheDir stays unset on the options.
        if (sdDir != null) {
            playerOptions.cacheDir = sdDir.getAbsolutePath();
        }
        //播放器缓存文件时长
        playerOptions.cacheExpire = 100;
        //播放器最大缓存文件大小,单位是MB
        playerOptions.maxCacheSize = 200;

        player.K(playerOptions);
        // setDisplay(null) on destroy detaches the surface, so the player never keeps a holder
        // whose surface is gone.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                player.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                player.F0();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                player.setDisplay(null);
            }
        });
    }

    /**
     * initListeners
     */
    public final void initListeners() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtil.log("进度：", progress, "seekBar");
                // Progress set from the position event arrives with fromUser false, so only drags
                // by the user call seekTo and playback updates never seek back into the player.
                if (fromUser && player != null) {//如果是用户操作的
                    seekBar.setProgress(progress);
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Advances through the playlist only: with three entries at index 0 or 1 it moves to the
        // next entry and turns on auto play, and at index 2 it stops after showing the controls.
        player.E0(new h_2.e_2() {
            @Override
            public void a() {
                showControls();
                //执行下一个
                if(urls != null && urls.length >0){
                    if(urlIndex < urls.length -1){
                        urlIndex++;
                        player.setAutoPlay(true);
                        loadSource();
                    }
                }
            }
        });
        player.c(new h_2.f_2() {
            @Override
            public void a(PlayerError errorInfo) {
            }
        });
        player.E(new h_2.j_2() {
            @Override
            public void a() {
            }
        });
        player.q0(new h_2.w_2() {
            @Override
            public void a(int width, int height) {
            }
        });
        // Shows the playlist position as index plus one, for example "2/3" when urlIndex is 1 of
        // three entries.
        player.u(new h_2.l_2() {
            @Override
            public void a() {
                if(urls != null && urls.length >0){
                    title.setText(urlIndex+1+"/"+urls.length);
                }
            }
        });

        // Every event, of any id, also schedules updateDuration.
        player.P0(new h_2.g_2() {

            @Override
            public void a(PlayerEvent playerEvent) {
                Log.d("播放器","code:"+playerEvent.a());
                PlayerEventId eventId = playerEvent.a();
                updateDuration();
                if(eventId == PlayerEventId.AutoPlayStart){
                    toggleControls(true);
                }
                // The seek bar max and progress share one unit, the same value passed to seekTo,
                // so a position from this event lines up with the duration scale.
                if(eventId == PlayerEventId.CurrentPosition){
                    int position = (int)playerEvent.c();
                    seekBar.setProgress(position);
                    currentProgress.setText(DurationFormatter.formatDuration(position));
                }
            }
        });
        player.O(new h_2.h_3() {
            @Override
            public void b(int value, float extra) {

            }

            @Override
            public void a() {

            }

            @Override
            public void c() {

            }
        });
        player.B(new h_2.n_2() {
            @Override
            public void a() {
            }

        });
        player.O0(new h_2.t_2() {
            @Override
            public void a(TrackInfo value, PlayerError errorInfo) {

            }

            @Override
            public void b(TrackInfo value) {

            }
        });
        // This callback is the only place playState changes.
        player.e0(new h_2.q_2() {
            @Override
            public void a(int newState) {
                playState = newState;
                Log.d("播放器","播放器状态："+newState);
            }

        });

        player.R0(new h_2.p_2() {
            @Override
            public void a(Bitmap bitmap, int width, int height) {

            }
        });
    }

    /**
     * Source choice runs in order: the playlist entry at urlIndex, else a non-blank url, else
     * playAuth and id.
     */
    public final void loadSource(){
        if(urls != null && urls.length >0 ){
            String url = urls[urlIndex];
            UrlSource urlSource = new UrlSource();
            urlSource.e=url;
            player.T(urlSource);
            player.q();
        }else{
            if(!StringUtils.isBlank(url)){
                UrlSource urlSource = new UrlSource();
                urlSource.e=url;
                player.T(urlSource);
                player.q();
            }else{
                // Gets playAuth and then id from the current extras each time, so a second load
                // uses the newer values.
                if (vidAuth == null) vidAuth = new VidAuth();
                vidAuth.E(playAuth);
                vidAuth.H(id);
                player.N(vidAuth);
                player.q();
            }
        }
    }

    /**
     * 显示或者隐藏控件
     * @param autoHide 是否要自动隐藏
     */
    public final void toggleControls(boolean autoHide){
        //隐藏
        if (playImg.getVisibility() == View.VISIBLE) {
            // The play button's visibility decides the direction: visible means hide everything,
            // hidden means show. With autoHide the two bars follow 500 ms after the button instead
            // of at once.
            playImg.setVisibility(View.GONE);
            if (autoHide) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                    }
                }, 500);
            }else{
                topLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
        } else {//显示
            playImg.setVisibility(View.VISIBLE);
            // State 3 shows the pause icon; any other state shows the play icon.
            if(playState == 3) {//播放中
                playImg.setImageResource(R.mipmap.ic_video_pause);
            } else {
                playImg.setImageResource(R.mipmap.ic_video_play_style_3);
            }
            if (autoHide) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }else{
                topLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In full screen, back only requests portrait and the activity stays open.
        if(fullScreen){//全屏，点击返回就设置成半屏状态
            setFullScreen(false);
        }else{//半屏，不干任何事，按系统默认处理
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //屏幕长亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pausing on stop and showing the play icon keep the overlay in step with a paused player
        // when the activity returns.
        if(player != null){
            player.pause();
            showControls();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Stop and release happen here, so leaving the activity through finish frees the player;
        // onDestroy adds no cleanup of its own.
        if(player != null){
           player.stop();
           player.release();
        }
        super.finish();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the current resources configuration rather than newConfig; an orientation that is
        // neither portrait nor landscape leaves fullScreen unchanged.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullScreen = false;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullScreen = true;
        }
    }
}
