/*
 * Adds a title bar and a lazily built j_2 bar manager to BaseFragment. onViewCreated resolves the
 * title bar from the root view and registers this fragment as its listener. When a subclass
 * overrides isTitleBarEnabled to return true, the manager is set up there and again on every
 * resume.
 */
package app.base.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import action.TitleBarHost
import action.TitleHost
import app.mvp.BaseActivity2
import app.util.AppContextHelper
import cn.seltenix.caagrade.R
import com.hjq.bar.TitleBar
import com.gyf.immersionbar.ImmersionBar as j_2

abstract class BaseTitleFragment<A : BaseActivity2> : BaseFragment<A>(), TitleBarHost, TitleHost {
    @JvmField
    var mTitleBarManager: j_2? = null

    @JvmField
    var mTitleBar: TitleBar? = null

    /**
     * 获取标题栏
     */
    override val titleBar: TitleBar?
        get() {
            // The bar is rebuilt while the fragment is not initialized, so in onViewCreated,
            // before the first onResume, it comes from the freshly inflated view; the cast
            // requires the root to be a ViewGroup.
            if (mTitleBar == null || !isInitialized) {
                mTitleBar = createTitleBar(view as ViewGroup)
            }
            return mTitleBar
        }

    override fun onResume() {
        super.onResume()
        if (isTitleBarEnabled) {
            // Runs init again on every resume while the title bar is enabled.
            getTitleBarManager().init()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reading titleBar first fills mTitleBar, which createTitleBarManager hands to the manager
        // when it is first created.
        val titleBar = titleBar
        titleBar?.setOnTitleBarListener(this)
        if (isTitleBarEnabled) {
            getTitleBarManager().init()
            if (titleBar != null) {
                j_2.setTitleBar(this, titleBar)
            }
        }
    }

    /**
     * 是否初始化状态栏管理
     */
    open val isTitleBarEnabled: Boolean
        get() = false

    /**
     * 获取状态栏管理对象，首次调用时创建
     */
    fun getTitleBarManager(): j_2 {
        // Created once and cached, so later calls return the same manager.
        if (mTitleBarManager == null) {
            mTitleBarManager = createTitleBarManager()
        }
        return mTitleBarManager!!
    }

    fun createTitleBarManager(): j_2 {
        val manager = j_2.with(this).titleBar(mTitleBar).navigationBarColor(R.color.black)
        // Requires AppContextHelper.appContext to be set, otherwise the !! throws.
        val color = AppContextHelper.appContext!!.getColor(R.color.common_theme_color)
        manager.barParams.statusBarColor = color
        val result = manager.statusBarDarkFont(true)
        result.barParams.keyboardMode = 0
        return result
    }

    /**
     * 判断容器是否就绪
     */
    open val isHostReady: Boolean
        get() = hostActivity!!.isReady
}
