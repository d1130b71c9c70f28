/*
 * Plays one video inside a fragment on a SurfaceView, with a top bar, a centre play button and a
 * bottom seek bar laid over it. newInstance packs the source parameters into the arguments, and
 * onCreate reads them back; initView binds the views that initData and the listeners later use.
 * initData then creates and configures the player, attaches its callbacks, loads either a URL
 * source or a VidAuth source, and shows the controls. The state callback keeps playState current,
 * and the tap handler and togglePlayControls read it to decide between start, pause and reload.
 * The event callback keeps the seek bar's range and position in step with the player, while user
 * drags on the bar are turned into seeks.
 */
package cn.seltenix.aliyunplayer

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import app.base.fragment.BaseFragment
import app.mvp.BaseActivity
import app.debug.DebugConfig
import app.saas.player.PlayerError
import app.saas.player.PlayerEvent
import app.saas.player.PlayerEventId
import config.PlayerOptions
import app.saas.player.SaasSourceHandler
import app.util.AppContextHelper
import app.util.ClickGuard
import app.util.LogUtil
import cn.seltenix.baselibrary.dialog.DialogUtils2
import com.aliyun.player.h_2
import com.aliyun.player.nativeclass.TrackInfo
import com.aliyun.player.source.UrlSource
import com.aliyun.player.source.VidAuth
import duration.DurationFormatter
import org.apache.commons.lang3.StringUtils

/**
 * 阿里云播放页面
 *
 * 支持VID+PlayAuth和URL两种播放源
 */
class AliyunPlayerFragment : BaseFragment<BaseActivity>() {

    /**
     * The string and boolean arguments go into the fragment's Bundle, but the finish listener is
     * held only in a field on the new instance, not in the arguments.
     */
    companion object {
        /**
         * 创建播放对象
         */
        @JvmStatic
        fun newInstance(
            url: String?, autoPlay: Boolean, videoId: String?, title: String?,
            playAuth: String?, orientation: String?, listener: PlayerFinishListener?
        ): AliyunPlayerFragment {
            val args = Bundle()
            val fragment = AliyunPlayerFragment()
            args.putString("url", url)
            args.putBoolean("autoPlay", autoPlay)
            args.putString("videoId", videoId)
            args.putString("title", title)
            args.putString("playAuth", playAuth)
            args.putString("orientation", orientation)
            fragment.listener = listener
            fragment.setArguments(args)
            return fragment
        }
    }

    /* 播放器组件 */
    private var player: SaasSourceHandler? = null

    /* 播放布局 */
    private var surfaceView: SurfaceView? = null

    /* 封面 */
    private var coverImage: ImageView? = null

    /* 按钮组 */
    private var buttonsLayout: RelativeLayout? = null

    /**
     * 顶部布局：返回按钮和标题
     */
    private var topBar: LinearLayout? = null

    /* 返回按钮 */
    private var backButton: ImageView? = null

    /* 标题 */
    private var titleView: TextView? = null

    /* 播放按钮 */
    private var playButton: ImageView? = null

    /**
     * 底部布局：播放进度条
     */
    private var bottomBar: LinearLayout? = null

    /* 当前播放进度 */
    private var currentTimeView: TextView? = null

    /* 播放进度滑块 */
    private var seekBar: SeekBar? = null

    /* 总播放时间 */
    private var totalTimeView: TextView? = null

    /* 全屏按钮 */
    private var fullScreenButton: ImageView? = null

    // 相关参数
    private var videoId: String? = null
    private var title: String? = null
    private var playAuth: String? = null
    private var url: String? = null
    private var orientation: String? = null
    private var autoPlay = false

    /* 播放源 */
    private var vidAuth: VidAuth? = null

    /* 播放完成事件回调 */
    private var listener: PlayerFinishListener? = null

    /* 手势处理是否开启 */
    private var touchEnabled = true

    /* 播放状态 */
    private var playState = 0

    /**
     * The keys read here match the ones newInstance writes. With no arguments the method returns
     * early, so the strings stay null and autoPlay stays false; loadSource then falls to the
     * VidAuth branch with null values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args: Bundle = arguments?:return

        url = args.getString("url")
        autoPlay = args.getBoolean("autoPlay")
        videoId = args.getString("videoId")
        title = args.getString("title")
        playAuth = args.getString("playAuth")
        orientation = args.getString("orientation")
    }

    override val layoutId: Int get() {
        return R.layout.act_ali_player
    }

    override val pageName: String get() {
        return "视频播放"
    }

    /**
     * initPlayer must run before setupListeners and loadSource, because both act on the player it
     * creates; with a null player every safe call after it would do nothing. showControls runs
     * last so the overlay starts visible with the play icon.
     */
    override fun initData() {
        if (!StringUtils.isBlank(title)) {
            titleView?.text = title
        }
        // Returning true consumes the touch, so while touchEnabled is false the SeekBar never sees
        // a drag and no seek happens; returning false leaves normal SeekBar handling in place.
        seekBar?.setOnTouchListener { _, _ ->
            // 禁用时拦截进度条的触摸
            !touchEnabled
        }
        // 初始化播放器
        initPlayer()
        // 添加播放器事件
        setupListeners()
        // 加载播放源
        loadSource()
        showControls()
    }

    override fun initView() {
        /* 播放布局 */
        surfaceView = findViewById(R.id.surfaceView)
        /* 封面 */
        coverImage = findViewById(R.id.coverImg)
        /* 按钮组 */
        buttonsLayout = findViewById(R.id.btnsLayout)
        /**
         * 顶部布局：返回按钮和标题
         */
        topBar = findViewById(R.id.topLayout)
        /* 返回按钮 */
        backButton = findViewById(R.id.btn_back)
        /* 标题 */
        titleView = findViewById(R.id.title)
        /* 播放按钮 */
        playButton = findViewById(R.id.playImg)
        /**
         * 底部布局：播放进度条
         */
        bottomBar = findViewById(R.id.bottomLayout)
        /* 当前播放进度 */
        currentTimeView = findViewById(R.id.currentProgress)
        /* 播放进度滑块 */
        seekBar = findViewById(R.id.seekBar)
        /* 总播放时间 */
        totalTimeView = findViewById(R.id.totalSize)
        /* 全屏按钮 */
        fullScreenButton = findViewById(R.id.fullScreenImg)
        // Only these two ids have branches in onViewClickListener; taps on other views fall
        // through the when and do nothing.
        setClickIds(R.id.playImg, R.id.btnsLayout)
    }

    /**
     * Repeated taps are dropped by ClickGuard before anything else happens, and the keyboard is
     * hidden before the id is checked.
     */
    override fun onViewClickListener(view: View) {
        super.onViewClickListener(view)
        if (ClickGuard.instance.isFastClick(view)) {
            return
        }
        val id = view.id
        AppContextHelper.instance.hideKeyboard(view)
        when (id) {
            R.id.playImg -> {
                if (!touchEnabled) {
                    return
                }
                // 状态 4：已暂停，3：播放中，6：播放完成
                if (playState == 4) {
                    // Example: with playState 4 a tap starts playback and shows the pause icon;
                    // with 3 it pauses and shows the play icon; any other value, including the
                    // initial 0 before the first state callback, goes to the last branch.
                    player?.start()
                    playButton?.setImageResource(R.mipmap.ic_video_pause)
                } else if (playState == 3) {
                    player?.pause()
                    playButton?.setImageResource(R.mipmap.ic_video_play_style_3)
                } else {
                    // In state 6 loadSource runs again before start, and it reuses the cached
                    // VidAuth when there is no URL.
                    if (playState == 6) {
                        // 播放完成后，重新加载播放源
                        loadSource()
                    }
                    // 开始播放
                    player?.start()
                    // showControls left the play button visible, so this call hides it at once and
                    // hides the top and bottom bars 500 ms later.
                    togglePlayControls(true)
                }
            }
            // A tap on the button area toggles the overlay with no delay.
            R.id.btnsLayout -> togglePlayControls(false)
        }
    }

    /**
     * The player is stopped and then released, but the field keeps its reference afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (player != null) {
            player?.stop()
            player?.release()
        }
    }

    /**
     * Leaving the screen pauses playback; the player stays configured, so a later tap on the play
     * button can start it again.
     */
    override fun onStop() {
        super.onStop()
        if (player != null) {
            player?.pause()
        }
    }

    /**
     * 加载播放资源
     */
    private fun loadSource() {
        // The URL source is used when StringUtils.isBlank(url) is false; otherwise a VidAuth is built from
        // playAuth and videoId.
        if (!StringUtils.isBlank(url)) {
            // A non-blank URL always wins, even when a videoId and playAuth were passed as well.
            val source = UrlSource()
            // 加载URL播放
            source.e = url
            player?.T(source)
            player?.q()
        } else {
            // The VidAuth is created on the first load and cached in vidAuth, so a reload after
            // completion reuses the same object and sets playAuth and videoId on it again.
            val auth: VidAuth = vidAuth ?: VidAuth().also {
                vidAuth = it
            }
            // 设置凭证
            auth.E(playAuth)
            // 视频号
            auth.H(videoId)
            player?.N(auth)
            player?.q()
        }
    }

    /**
     * 初始化播放器
     */
    private fun initPlayer() {
        val appContextHelper: AppContextHelper = AppContextHelper.instance
        // appContext must already be set, or the !! throws before any player exists.
        val ctx: Context = AppContextHelper.appContext!!
        // 创建播放器对象
        player = com.aliyun.player.d_2.g(ctx)
        // 是否开启自动播放
        player?.setAutoPlay(autoPlay)
        // 是否开启单曲循环
        player?.e(false)
        // 是否开启镜像模式
        player?.J(h_2.c_2.MIRROR_MODE_NONE)
        // 调整画布角度
        player?.H0(h_2.a0_2.ROTATE_0)
        // 视频适应布局
        player?.D0(h_2.b0_2.SCALE_ASPECT_FIT)
        // 视频缓存设置
        val playerOptions = PlayerOptions()
        // 开启缓存
        playerOptions.enableCache = true
        // 缓存过期时间
        playerOptions.cacheExpire = 100L
        // 缓存目录
        val externalCacheDir = appContextHelper.currentActivity?.externalCacheDir
        // The cache directory is set only when there is a current activity with an external cache
        // dir; otherwise PlayerOptions keeps whatever default it has.
        if (externalCacheDir != null) {
            playerOptions.cacheDir = externalCacheDir.absolutePath
        }
        // 最大缓存大小
        playerOptions.maxCacheSize = 200
        player?.K(playerOptions)
        // If the z-order calls throw, the exception is caught; a dialog appears only when
        // DebugConfig.enabled is set, and setup carries on in every case.
        try {
            surfaceView?.setZOrderOnTop(false)
            surfaceView?.setZOrderMediaOverlay(false)
        } catch (e: Exception) {
            if (DebugConfig.enabled) {
                val dialogHelper: DialogUtils2 = DialogUtils2.instance
                dialogHelper.showSimpleDialog("视频播放组件处理异常")
            }
        }

        // The player's display follows the surface lifetime: the holder is attached when the
        // surface is created and cleared with null when it is destroyed.
        surfaceView?.holder?.addCallback(object : SurfaceHolder.Callback {

            override fun surfaceCreated(holder: SurfaceHolder) {
                player?.setDisplay(holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                player?.F0()
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                player?.setDisplay(null)
            }
        })
    }

    /**
     * 设置监听事件
     */
    private fun setupListeners() {
        /**
         * 添加进度条监听
         */
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Progress set by the position events arrives with fromUser false and returns here, so
            // only a user drag reaches seekTo. Progress uses the same units as seekBar.max, which
            // comes from getDuration. Example: max 120000 and a drag to 60000 calls
            // seekTo(60000L).
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                LogUtil.log("进度：", progress, "seekBar")
                if (!fromUser) {
                    return
                }
                if (player == null) {
                    return
                }
                seekBar.progress = progress
                player?.seekTo(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
        /**
         * 监听播放结束
         */
        player?.E0(object : h_2.e_2 {
            // When this callback fires, the overlay is reset to the play icon and the finish
            // listener is notified if one was passed to newInstance.
            override fun a() {
                showControls()
                if (listener != null) {
                    listener?.onFinish()
                }
            }
        })
        /**
         * 错误回调
         */
        player?.c(object : h_2.f_2 {
            override fun a(error: PlayerError?) {

            }
        })
        /**
         * 准备监听
         */
        player?.E(object : h_2.j_2 {

            override fun a() {

            }
        })
        /**
         * 监听尺寸
         */
        player?.q0(object : h_2.w_2 {
            override fun a(width: Int, height: Int) { // 监听到视频宽高
            }
        })
        player?.u(object : h_2.l_2 {
            override fun a() {

            }
        })
        /**
         * 全局监听
         */
        player?.P0(object : h_2.g_2 {
            // updateDuration runs on every event whatever its id, so max and the total-time text
            // are refreshed repeatedly. AutoPlayStart hides the controls with the 500 ms delay,
            // and CurrentPosition moves the seek bar and the current-time text.
            override fun a(event: PlayerEvent) {
                Log.d("播放器", "code:" + event.a())
                val code: PlayerEventId = event.a()
                updateDuration() // 更新总播放时间
                if (code == PlayerEventId.AutoPlayStart) {
                    // 自动播放开始事件
                    togglePlayControls(true)
                }
                // 播放时间回调
                if (code == PlayerEventId.CurrentPosition) {
                    // Setting progress from code triggers onProgressChanged with fromUser false,
                    // so this update never causes a seek.
                    val position: Int = event.c().toInt()
                    seekBar?.progress = position
                    currentTimeView?.text = DurationFormatter.formatDuration(position)
                }
            }
        })

        player?.O(object : h_2.h_3 {
            override fun a() {

            }

            override fun b(progress: Int, value: Float) {

            }

            override fun c() {

            }
        })

        player?.B(object : h_2.n_2 {
            override fun a() {

            }
        })

        /**
         * 播放器轨道切换是的监听到的轨道信息，
         */
        player?.O0(object : h_2.t_2 {
            override fun a(trackInfo: TrackInfo?, error: PlayerError?) {

            }

            override fun b(trackInfo: TrackInfo?) {

            }
        })

        /**
         * 播放状态
         */
        player?.e0(object : h_2.q_2 {
            // The raw state number is stored as it arrives; onViewClickListener and
            // togglePlayControls compare it with 3, 4 and 6.
            override fun a(state: Int) {
                playState = state
                Log.d("播放器", "播放器状态：" + state)
            }
        })

        /**
         * 截图
         */
        player?.R0(object : h_2.p_2 {
            override fun a(bitmap: Bitmap?, width: Int, height: Int) {

            }
        })
    }

    /**
     * 显示播放按钮
     */
    private fun showControls() {
        // The play icon is set here whatever the current playState is.
        topBar?.visibility = View.VISIBLE
        bottomBar?.visibility = View.VISIBLE
        playButton?.visibility = View.VISIBLE
        playButton?.setImageResource(R.mipmap.ic_video_play_style_3)
    }

    /**
     * 更新视频总时长
     */
    private fun updateDuration() {
        // 保存视频总时长：毫秒
        val duration: Int = player!!.getDuration().toInt()
        LogUtil.log("设置的最大时长：", duration, "最大时长")
        // The Long duration is truncated to Int and used as the bar's max, so progress values and
        // seek targets share its units. Example: getDuration 95000 gives max 95000, and
        // formatDuration(95000) becomes the total-time text.
        seekBar?.max = duration

        // 总播放时间
        totalTimeView?.text = DurationFormatter.formatDuration(duration)
    }

    /**
     * 点击屏幕切换播放控件。播放时，点击屏幕 暂停 播放 按钮显示，再次切换隐藏
     */
    private fun togglePlayControls(hasAnim: Boolean) {
        // The play button's visibility serves as the toggle state. The bars follow it, either at
        // once or 500 ms later through a Handler on the calling thread's looper.
        if (playButton?.visibility == View.VISIBLE) {
            playButton?.visibility = View.GONE
            if (hasAnim) {
                // 延迟500毫秒
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        topBar?.visibility = View.GONE
                        bottomBar?.visibility = View.GONE
                    }
                }, 500)
            } else {
                topBar?.visibility = View.GONE
                bottomBar?.visibility = View.GONE
            }

        } else {
            playButton?.visibility = View.VISIBLE
            // The icon shows pause only while playState is 3; for every other state it shows play.
            if (playState == 3) {
                playButton?.setImageResource(R.mipmap.ic_video_pause)
            } else {
                playButton?.setImageResource(R.mipmap.ic_video_play_style_3)
            }

            if (hasAnim) {
                // 延迟500毫秒
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        topBar?.visibility = View.VISIBLE
                        bottomBar?.visibility = View.VISIBLE
                    }
                }, 500)
            } else {
                topBar?.visibility = View.VISIBLE
                bottomBar?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 隐藏返回按钮
     */
    fun hideBackButton() {
        // If the view is already bound it is hidden at once. Otherwise one retry is posted to the
        // main looper after 1 s, and if the view is still unbound then, the safe call does
        // nothing.
        if (backButton != null) {
            backButton?.visibility = View.GONE
            return
        }
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(object : Runnable {
            override fun run() {
                backButton?.visibility = View.GONE
            }
        }, 1000)
    }

    /**
     * 隐藏全屏按钮
     */
    fun hideFullScreenButton() {
        // This follows the same pattern as hideBackButton: hide now if bound, otherwise a single
        // retry after 1 s on the main looper.
        if (fullScreenButton != null) {
            fullScreenButton?.visibility = View.GONE
            return
        }
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(object : Runnable {
            override fun run() {
                fullScreenButton?.visibility = View.GONE
            }
        }, 1000)
    }

    /* 设置手势滑动是否禁用 */
    fun setTouchEnabled(enable: Boolean) {
        // The flag is read by the seek bar's touch listener and by the play-button branch of
        // onViewClickListener.
        this.touchEnabled = enable
    }

    /**
     * 定义回调接口
     */
    interface PlayerFinishListener {
        fun onFinish()
    }

}
