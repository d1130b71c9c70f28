/*
 * Full-screen image viewer that takes its image list and options from the launching Intent.
 * handleIntent does the whole setup, and it runs again from onNewIntent, so each new Intent resets
 * the list, menu, adapter and title. It depends on initViews having already looked up the views. A
 * single tap closes the page after 500 ms unless a second tap arrives. A long press, or a tap on
 * the right layout, opens a menu whose save entry downloads the current image in the background,
 * and blocking screenshots also suppresses that menu.
 */
package cn.seltenix.caagrade.activity.app

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.base.ViewClickHelper
import app.debug.BackgroundExecutor
import app.image.ImageUtils
import app.media.MediaFileUtils
import app.mvp.BaseActivity2
import app.screen.ScreenShotGuard
import com.gyf.immersionbar.ImmersionBar
import app.util.ClickGuard
import app.viewpager.ScalePageTransformer
import cn.seltenix.baselibrary.dialog.DialogUtils2
import cn.seltenix.baselibrary.dialog.ListDialogFactory
import cn.seltenix.baselibrary.widget.gallery.GalleryViewPager
import cn.seltenix.caagrade.R
import gallery.GalleryPagerAdapter

/**
 * 浏览大图
 */
class ImagesShowActivity : BaseActivity2() {

    private var pager: GalleryViewPager? = null
    private var rightLayout: View? = null
    private var loadingView: View? = null
    private var titleView: TextView? = null

    private var contentLayout: View? = null
    private var contentView: TextView? = null


    private var adapter: GalleryPagerAdapter? = null
    private var position: Int = 0

    private var drawScheduleId: Long? = 0
    private var online: Boolean = false
    private var compress: Boolean = false
    /**
     * When true, handleIntent calls ScreenShotGuard, and onViewClickListener returns before any
     * menu is shown.
     */
    private var disableScreenShot: Boolean = false
    private var watermark: Boolean = false
    private var content: String? = null


    /**
     * Filled by handleIntent and matched by text in the menu click handler, so a label change
     * affects both what is shown and what is matched.
     */
    private val menuItems = mutableListOf<String>()

    private val saveLabel = "保存图片"
    private val shareLabel = "分享"
    private val deleteLabel = "删除"


    override fun getLayoutId(): Int {
        return R.layout.act_app_images_show
    }

    override fun createStatusBarConfig(): ImmersionBar {
        var config = super.createStatusBarConfig()
        // Paints the status bar black; initData pairs it with light icons by turning dark font
        // off.
        config.barParams.statusBarColor = getColor(cn.seltenix.caagrade.R.color.black)
        return config
    }

    override fun getTitleText(): String {
        return getString(R.string.images_show_title)
    }

    /**
     * This runs from both initData and onNewIntent. imageUrlList is replaced with a new list and
     * menuItems is rebuilt on each call.
     */
    private fun handleIntent(intent: Intent) {


        // The value is -1 when the extra is absent; in the imageURLs path this stops setup before
        // the adapter is created.
        this.position = intent.getIntExtra("position", -1)
        val currentImagesType = intent.getIntExtra("currentImagesType", 0)
        this.drawScheduleId = intent.getLongExtra("drawScheduleID", 0)

        this.online = intent.getBooleanExtra("online", false)
        this.compress = intent.getBooleanExtra("compress", false)
        this.disableScreenShot = intent.getBooleanExtra("disableScreenShot", false)
        // Watermarking defaults to on unless the caller passes false.
        this.watermark = intent.getBooleanExtra("watermark", true)
        this.content = intent.getStringExtra("content")


        // Cleared first so repeated Intents do not stack duplicate entries; the delete entry is
        // added only for currentImagesType 1.
        menuItems.clear()
        menuItems.add(saveLabel)
        menuItems.add(shareLabel)
        if (currentImagesType == 1) {
            menuItems.add(deleteLabel)
        }

        if (this.disableScreenShot) {
            ScreenShotGuard.disableScreenShot(this)
        }

        // Text made only of whitespace passes isNullOrEmpty but fails the trim check, so the
        // content block is left untouched.
        if (!this.content.isNullOrEmpty()) {
            if (this.content?.trim()!!.length > 0) {
                this.contentLayout?.visibility = View.VISIBLE
                this.contentView?.text = this.content
            }
        }

        // A new list on every call, so the adapter built below never holds entries from an earlier
        // Intent.
        this.imageUrlList = mutableListOf()
        var imgUrl = intent.getStringExtra("imgUrl")
        this.imageUrls = intent.getStringExtra("imageURLs")
        // When imgUrl is present it takes priority over imageURLs and yields a one-image list.
        if (imgUrl.isNullOrEmpty()) {
            var imagesUrl: Array<String>? = null
            if (this.imageUrls != null && this.imageUrls!!.contains(";")) {
                // "a;b;" splits into a, b and a trailing empty string, which dropLastWhile
                // removes. Empty parts in the middle are skipped by the loop below.
                imagesUrl = this.imageUrls?.split(";")?.dropLastWhile { it.isEmpty() }?.toTypedArray()
                if (imagesUrl == null || imagesUrl.isEmpty()) {
                    return
                }
                for (url in imagesUrl) {
                    if (TextUtils.isEmpty(url)) {
                        continue
                    }
                    this.imageUrlList.add(url)
                }
            } else {
                this.imageUrlList.add(this.imageUrls.toString())
            }

            // Returns before the title, loading view, adapter and tap handling are set up.
            if (this.position == -1 || this.imageUrlList.size < 1) {
                return
            }

            // Position 1 of three images shows "2/3"; the single-image branch sets no title, and
            // the title is hidden below.
            val title = (this.position + 1).toString() + "/" + this.imageUrlList.size
            titleView?.text = title //写图片信息
        } else {
            this.imageUrlList.add(imgUrl.toString())
        }

        if (this.imageUrlList.size == 1) {
            titleView?.visibility = View.GONE
        } else {
            titleView?.visibility = View.VISIBLE
        }

        if (intent.getBooleanExtra("hideMenu", false)) {
            rightLayout?.visibility = View.GONE
        }
        rightLayout?.visibility = View.GONE

        loadingView?.visibility = View.GONE
        this.pager?.visibility = View.VISIBLE


        this.pager?.setPageTransformer(true, ScalePageTransformer())
        this.adapter = GalleryPagerAdapter(this, this.imageUrlList, this.online)
        this.adapter?.setWatermark(this.watermark)
        this.adapter?.setOriginal(this.compress)
        this.pager?.setAdapter(this.adapter)

        this.handler = Handler(Looper.getMainLooper())
        // Counter shared by every tap. The first tap schedules a check for 500 ms later. A single
        // tap leaves the count at 1, so the page finishes. Two taps within 500 ms make the first
        // check see 2, reset the count, and drop the second pending check through
        // removeCallbacksAndMessages, so the page stays open.
        var clickNum = 0
        this.pager?.setOnItemClickListener(object : GalleryViewPager.ItemTouchListener {
            override fun onItemLongClick(v: View, position: Int) {
                // A long press goes through onViewClickListener as if the right layout had been
                // tapped, so it passes through the same guards.
                val rightLayout = findViewById<LinearLayout>(R.id.right_layout)
                rightLayout?.let { onViewClickListener(rightLayout) }
            }

            override fun onItemClick(v: View, position: Int) {
                clickNum++
                // 单击关闭页面，双击不关闭
                handler?.postDelayed({
                    when (clickNum) {
                        1 -> {
                            finish()
                            clickNum = 0
                        }

                        2 -> clickNum = 0
                    }
                    this@ImagesShowActivity.handler?.removeCallbacksAndMessages(null)
                }, 500)
            }
        })
        this.pager?.setCurrentItem(position)
    }

    private var handler: Handler? = null


    override fun initData() {

        getStatusBarConfig().statusBarDarkFont(false)?.init()

        val intent = intent

        // Without an Intent there is nothing to show, so the page closes at once.
        if (intent == null) {
            finish()
            return
        }

        handleIntent(intent)
    }

    override fun initViews() {
        rightLayout = findViewById<View>(R.id.right_layout)
        loadingView = findViewById<View>(R.id.loading)
        titleView = findViewById<TextView>(R.id.title)

        contentLayout = findViewById<View>(R.id.contentLayout)
        contentView = findViewById<TextView>(R.id.content)

        pager = findViewById<GalleryViewPager>(R.id.pager)

        // right_layout is the only id bound here; taps on the pager go through its own listener
        // set in handleIntent.
        ViewClickHelper.bindClickIds(this, R.id.right_layout)
    }

    var imageUrls: String? = null //用“;”隔开

    private var imageUrlList: MutableList<String> = mutableListOf()

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        this.handleIntent(intent)
    }

    override fun onViewClickListener(view: View) {
        super.onViewClickListener(view)
        // Repeated taps within ClickGuard's window are dropped before any menu is built.
        if (ClickGuard.isFastClick(view)) {
            return
        }

        if (view.id == R.id.right_layout) {
            if (this.adapter == null || this.imageUrlList == null || this.imageUrlList.size == 0) {
                return
            }

            // The adapter's current page is checked against the list bounds, so an out-of-range
            // index such as -1 shows nothing.
            val currentPosition = this.adapter!!.getCurrentPosition()
            if (currentPosition < 0 || currentPosition >= this.imageUrlList.size) {
                return
            }

            val imgURL = this.imageUrlList[currentPosition]
            if (imgURL.trim().isEmpty()) {
                return
            }

            if (this.disableScreenShot) {
                return
            }

            DialogUtils2.showListDialog(
                "",
                this.menuItems.toTypedArray(),
                object : ListDialogFactory.ItemClickListener {
                    override fun onItemClick(which: Int, item: String?) {
                        if (saveLabel == item) {
                            var url = imgURL
                            // With watermark on and a URL on that image host, the ImageUtils
                            // corner suffix is appended only to the download URL; the displayed
                            // image keeps its own URL.
                            if (this@ImagesShowActivity.watermark && (imgURL.startsWith("http://img.gallery.example") || imgURL.startsWith(
                                    "https://img.gallery.example"
                                ))
                            ) {
                                url = imgURL + ImageUtils.watermarkCornerSuffix
                            }

                            // Paths under /storage/ are already on the device, so only a toast is
                            // shown.
                            if (url.startsWith("/storage/")) {
                                DialogUtils2.showToastDefault("本地图片无需下载")
                                return
                            } else {
                                save(url)
                            }

                        }

                        if (shareLabel == item) {
                            imgURL.startsWith("/storage/")
                        }
                    }

                    private fun save(url: String) {
                        // The download runs on BackgroundExecutor; a toast appears only when
                        // downloadImageToGallery returns true, and a false result shows nothing.
                        BackgroundExecutor.execute {
                            val b = MediaFileUtils.downloadImageToGallery(url)
                            if (b) {
                                DialogUtils2.showToastDefault("保存成功")
                            }
                        }
                    }
                })
        }
    }


}
