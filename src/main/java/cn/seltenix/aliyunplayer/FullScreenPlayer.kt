/*
 * Plays a URL video in a full-screen dialog created through DialogUtils2, with its own player
 * instance. show inflates and binds the layout, stretches the dialog window to match its parent,
 * then creates the player, attaches listeners and loads the URL, in that order. A main-looper
 * Handler is created only by start(), so until start() runs, updateDuration and toggleControls
 * post nothing. The playing flag is set from outside through setPlaying and gates seeking and the
 * control toggling, while playState comes from the player's state callback. close releases the
 * player, drops pending Handler work and dismisses the dialog.
 */
package cn.seltenix.aliyunplayer

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import app.saas.player.PlayerEvent
import app.saas.player.PlayerEventId
import config.PlayerOptions
import app.saas.player.SaasSourceHandler
import app.util.AppContextHelper
import app.util.DateUtils2
import app.util.LogUtil
import cn.seltenix.baselibrary.dialog.DialogUtils2
import com.aliyun.player.h_2
import com.aliyun.player.source.UrlSource
import duration.DurationFormatter

/**
 * 视频全屏播放
 */
class FullScreenPlayer {
    // 播放布局
    var surfaceView: SurfaceView? = null

    // 播放器
    var player: SaasSourceHandler? = null

    private var backButton: ImageView? = null

    // 点击播放布局
    private var buttonsLayout: View? = null

    // 顶部蒙层布局 !----------------------
    private var topBar: View? = null
    private var playButton: ImageView? = null
    // 底部蒙层布局 !----------------------
    private var bottomBar: LinearLayout? = null
    // 视频播放进度
    private var currentTimeView: TextView? = null
    var seekBar: SeekBar? = null
    // 视频总时长
    private var totalTimeView: TextView? = null

    // 时间进度布局
    var timeLayout: View? = null
    // 时间进度 标题
    var timeTitleView: TextView? = null
    // 时间进度 值
    var timeView: TextView? = null
    /**
     * This field is filled by show from showPendingView and can stay null if no dialog was
     * returned.
     */
    var fullScreenDialog: Dialog? = null
    /**
     * This flag changes only through setPlaying; nothing in this class derives it from playState.
     */
    private var playing = false
    // 播放状态
    var playState = 0
    // 主线程Handler
    private var handler: Handler? = null

    /**
     * 点击事件
     */
    val clickListener: View.OnClickListener = object : View.OnClickListener {
        // The top bar, the button area, the play button and the back button all route their taps
        // through handleClick.
        override fun onClick(view: View) {
            handleClick(view)
        }
    }

    /**
     * The player is released before the dialog is dismissed, and the pending dialog held by
     * DialogUtils2 is dismissed as well.
     */
    fun close() {
        releasePlayer()
        fullScreenDialog?.dismiss()
        val dialogHelper = DialogUtils2.instance
        dialogHelper.dismissPendingDialog()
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
        player?.setAutoPlay(true)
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
        // The cache directory is set only when a current activity with an external cache dir
        // exists.
        if (externalCacheDir != null) {
            playerOptions.cacheDir = externalCacheDir.absolutePath
        }
        // 最大缓存大小
        playerOptions.maxCacheSize = 200
        player?.K(playerOptions)
        // The display is tied to the surface lifetime, as in the fragment: the holder is attached
        // on create and cleared with null on destroy.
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
     * 事件监听
     */
    private fun setupListeners() {
        // The whole top bar is clickable, and handleClick treats a tap anywhere on it as close.
        topBar?.setOnClickListener(clickListener)
        buttonsLayout?.setOnClickListener(clickListener)
        playButton?.setOnClickListener(clickListener)
        backButton?.setOnClickListener(clickListener)
        /**
         * 添加进度条监听
         */
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // A seek happens only for a user drag, with a player present, while playing is true;
            // programmatic progress updates and drags before setPlaying(true) are ignored.
            override fun onProgressChanged(pSeekBar: SeekBar, progress: Int, fromUser: Boolean) {
                LogUtil.log("进度：", progress, "seekBar")
                if (!fromUser) {
                    return
                }
                if (player == null) {
                    return
                }
                if (!playing) {
                    return
                }
                pSeekBar.progress = progress
                player?.seekTo(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        /**
         * 播放状态
         */
        player?.e0(object : h_2.q_2 {
            // The raw state is stored for handleClick and toggleControls to compare with 3 and 4.
            override fun a(state: Int) {
                playState = state
                Log.d("播放器", "播放器状态：" + state)
            }
        })

        /**
         * 全局监听
         */
        player?.P0(object : h_2.g_2 {
            // Each event, whatever its id, schedules another delayed duration update. Only
            // CurrentPosition moves the seek bar and the current-time text.
            override fun a(event: PlayerEvent) {
                Log.d("播放器", "code:" + event.a())
                val code: PlayerEventId = event.a()
                updateDuration() // 更新总播放时间
                val autoPlayStart: PlayerEventId = PlayerEventId.AutoPlayStart
                // 播放时间回调
                if (code == PlayerEventId.CurrentPosition) {
                    val position: Int = event.c().toInt()
                    seekBar?.progress = position
                    currentTimeView?.setText(DurationFormatter.formatDuration(position))
                }
            }
        })
    }

    /**
     * 绑定控件
     */
    private fun bindViews(root: View) {
        // timeLayout is optional in the layout, and its children are looked up only when it
        // exists; showTimeProgress and showTimeText check for them before use.
        timeLayout = root.findViewById(R.id.timeLayout)
        if (timeLayout != null) {
            timeTitleView = timeLayout?.findViewById(R.id.timeTitle)
            timeView = timeLayout?.findViewById(R.id.time)
        }

        buttonsLayout = root.findViewById(R.id.btnsLayout)

        buttonsLayout = root.findViewById(R.id.btnsLayout)

        topBar = root.findViewById(R.id.topLayout)

        backButton = root.findViewById(R.id.btn_back)

        playButton = root.findViewById(R.id.playImg)

        bottomBar = root.findViewById(R.id.bottomLayout)

        currentTimeView = root.findViewById(R.id.currentProgress)

        seekBar = root.findViewById(R.id.seekBar)

        totalTimeView = root.findViewById(R.id.totalSize)

        // The surface must be bound here before initPlayer adds its holder callback, which show
        // guarantees by calling bindViews first.
        surfaceView = root.findViewById(R.id.surfaceView)
    }

    fun show(url: String?) {
        val activityContext: Context? = AppContextHelper.activityContext
        val dialogView = View.inflate(activityContext, R.layout.dialog_ali_video_player_fullscreen, null)
        bindViews(dialogView)

        val dialogHelper = DialogUtils2.instance
        val dialog = dialogHelper.showPendingView(dialogView)
        this.fullScreenDialog = dialog
        // The window is resized only when a dialog came back; the !! assumes that dialog has a
        // window.
        if (dialog != null) {
            val dialogWindow: Window? = dialog.getWindow()
            // 全屏显示
            val attributes: WindowManager.LayoutParams = dialogWindow!!.getAttributes()
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT
            dialogWindow.setAttributes(attributes)
        }

        // 初始化播放器
        initPlayer()
        // 添加播放器事件
        setupListeners()
        // 加载播放源
        loadUrl(url)
    }

    /**
     * 释放播放器
     */
    fun releasePlayer() {
        // Pending updates are dropped; stop, reset and release run in that order; with no player nothing else happens.
        handler?.removeCallbacksAndMessages(null)
        // player is set to null afterwards, so start() and any later releasePlayer call return
        // early.
        if (player == null) {
            return
        }
        player?.stop()
        player?.reset()
        player?.release()
        player = null
    }

    /**
     * 加载播放资源
     */
    private fun loadUrl(url: String?) {
        // A null or blank URL is passed to the source unchanged; nothing here checks it.
        val source = UrlSource()
        // 加载URL播放
        source.e = url
        player?.T(source)
        player?.q()
    }

    /**
     * 使用Handler延迟更新视频总时长
     */
    private fun updateDuration() {
        // Nothing is posted until start() has created the handler. The runnable runs 1 s later on
        // the main looper. Example: getDuration 95500 sets max to 95500, and 95500 / 1000 = 95 is
        // passed to formatDurationSeconds for the total-time text.
        if (handler == null) {
            return
        }
        handler?.postDelayed(object : Runnable {
            override fun run() { // 保存视频总时长：毫秒
                val duration: Int = player!!.getDuration().toInt()
                LogUtil.log("设置的最大时长：", duration, "最大时长")
                seekBar?.max = duration

                // 总播放时间
                totalTimeView?.setText(DateUtils2.formatDurationSeconds((duration / 1000).toLong()))
            }
        }, 1000)
    }

    /**
     * 开启播放
     */
    fun start() {
        // This does nothing until show has created a player, and it creates the main-looper
        // handler on first use. If playing is already true the pause icon is shown; otherwise the
        // play button is hidden.
        if (player == null) {
            return
        }
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        player?.start()
        if (playing) {
            playButton?.setImageResource(R.mipmap.ic_video_pause)
        } else {
            // 初始时
            playButton?.visibility = View.GONE
        }
    }

    /**
     * 点击屏幕切换播放控件。播放时，点击屏幕 暂停 播放 按钮显示，再次切换隐藏
     * 非播放时点击切换
     */
    fun toggleControls() {
        // When not playing, only the bottom bar toggles, 500 ms later, and the play button is left
        // as it is. Without a handler the method returns and nothing changes.
        if (!playing) { // 非播放状态下切换隐藏
            if (bottomBar?.visibility == View.VISIBLE) {
                if (handler == null) {
                    return
                }
                handler?.postDelayed(object : Runnable {
                    override fun run() {
                        bottomBar?.visibility = View.GONE
                    }
                }, 500)
            } else {
                if (handler == null) {
                    return
                }
                handler?.postDelayed(object : Runnable {
                    override fun run() {
                        bottomBar?.visibility = View.VISIBLE
                    }
                }, 500)
            }
            return
        }
        // While playing, the play button flips at once and the bottom bar follows 500 ms later;
        // the bar's step is skipped if no handler exists yet.
        if (playButton?.visibility == View.VISIBLE) {
            playButton?.visibility = View.GONE
            if (handler == null) {
                return
            }
            handler?.postDelayed(object : Runnable {
                override fun run() {
                    bottomBar?.visibility = View.GONE
                }
            }, 500)
        } else {
            playButton?.visibility = View.VISIBLE
            if (playState == 3) {
                playButton?.setImageResource(R.mipmap.ic_video_pause)
            } else {
                playButton?.setImageResource(R.mipmap.ic_video_play_style_3)
            }
            if (handler == null) {
                return
            }
            handler?.postDelayed(object : Runnable {
                override fun run() {
                    bottomBar?.visibility = View.VISIBLE
                }
            }, 500)
        }
    }

    /**
     * 显示时间布局
     * @param title 标题
     * @param time 时间值
     */
    fun showTimeProgress(title: String?, time: Long) {
        // This returns early unless both timeLayout and timeTitleView were bound. The time is
        // formatted by formatDurationSeconds, so the caller passes seconds.
        if (timeLayout == null || timeTitleView == null) {
            return
        }
        timeLayout?.visibility = View.VISIBLE
        timeTitleView?.setText(title)
        timeView?.setText(DateUtils2.formatDurationSeconds(time))
    }

    /**
     * 显示时间布局
     * @param title 标题
     * @param time 时间文本
     */
    fun showTimeText(title: String?, time: String?) {
        if (timeLayout == null || timeTitleView == null) {
            return
        }
        timeLayout?.visibility = View.VISIBLE
        timeTitleView?.setText(title)
        timeView?.setText(time)
    }

    /**
     * 处理点击事件
     */
    private fun handleClick(view: View) {
        val id: Int = view.id
        // Any of these three ids closes the whole player, which releases the player and dismisses
        // the dialog.
        if (id == R.id.back_layout || id == R.id.btn_back || id == R.id.topLayout) {
            close()
            return
        } else if (id == R.id.playImg) {
            // 状态 4：已暂停，3：播放中
            if (playState == 4) {
                player?.start()
                playButton?.setImageResource(R.mipmap.ic_video_pause)
                return
            } else if (playState == 3) {
                player?.pause()
                playButton?.setImageResource(R.mipmap.ic_video_play_style_3)
                return
            }
            // For states other than 3 and 4, for example 0 before any state callback, playback is
            // started and the controls are toggled.
            player?.start()
            toggleControls()
            return
        }
        // A tap on the button area only toggles the controls, following the playing and playState
        // rules in toggleControls.
        if (id == R.id.btnsLayout) {
            toggleControls()
        }
    }

    /**
     * The caller sets this flag; it decides whether seeking works, which branch toggleControls
     * takes and which icon start shows.
     */
    fun setPlaying(playing: Boolean) {
        this.playing = playing
    }
}
