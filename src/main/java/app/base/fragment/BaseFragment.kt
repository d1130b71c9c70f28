/*
 * Base fragment that ties a page to its typed host activity. onAttach captures the host,
 * onCreateView inflates layoutId and runs initView, and the first onResume after each view
 * creation runs initData. A shared initialized flag drives that order and is reset on view
 * creation, in onDestroy and in finishActivity. On top of this sit page enter and leave tracking,
 * event registration driven by an annotation, key dispatch down to resumed child fragments, and
 * launch helpers that go through the host.
 */
package app.base.fragment

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.activity.filter.ActivityFilter
import app.activity.filter.EventRegistrar
import app.activity.filter.Subscribe
import app.base.BundleReader
import app.base.ClickListenerHost
import app.base.HandlerHost
import action.KeyboardHost
import app.debug.DebugConfig
import app.log.PageTracker
import app.mvp.BaseActivity
import app.mvp.BaseActivity.IntentCallback
import cn.seltenix.baselibrary.dialog.DialogUtils2
import androidx.annotation.IdRes

/**
 * Fragment 通用基类。
 *
 * 面向 MVP 组织，统一 Fragment 与 Activity 之间的宿主交互、页面统计、
 * 事件订阅、Handler、点击与按键等能力。
 */
abstract class BaseFragment<A : BaseActivity> : Fragment(),
    HandlerHost, ClickListenerHost, BundleReader, KeyboardHost {

    // 所属 Activity 对象
    @JvmField
    var host: A? = null

    // 根布局
    @JvmField
    var rootView: View? = null

    // Fragment 是否完成初始化
    @JvmField
    var initialized = false

    /**
     * 当前页面名称。
     */
    abstract val pageName: String

    override fun onAttach(context: Context) {
        super.onAttach(context)
        @Suppress("UNCHECKED_CAST")
        this.host = requireActivity() as A
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // A non-positive layoutId gives no view: inflation, initView and event registration are
        // all skipped.
        if (layoutId <= 0) {
            return null
        }
        // 标记成未初始化
        initialized = false
        // With the flag reset, the next onResume runs initData again for this new view; rootView
        // is set before initView so findViewById inside initView can already see it.
        rootView = inflater.inflate(layoutId, container, false)
        // 初始化控件
        initView()
        // Only classes carrying Subscribe are registered, and onDestroy checks the same
        // annotation, so registering and unregistering stay paired.
        if (javaClass.isAnnotationPresent(Subscribe::class.java)) {
            EventRegistrar.register(this)
        }
        // Removes this fragment's class from ActivityFilter every time the view is created.
        val invoker = ActivityFilter.getInstance()
        invoker.removeClass(javaClass)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // 标记成未初始化
        initialized = false

        // 移除 Handler 消息
        removeAllCallbacks()
        if (javaClass.isAnnotationPresent(Subscribe::class.java)) {
            EventRegistrar.unregister(this)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // With host cleared, context, application and hostActivity return null and the startIntent
        // and startActivityWithCallback helpers do nothing after detach.
        host = null
    }

    override fun onPause() {
        super.onPause()
        // Paired with onPageEnter in onResume, with the same pageName.
        PageTracker.onPageLeave(pageName)
    }

    override fun onResume() {
        super.onResume()
        PageTracker.onPageEnter(pageName)
        // On the first resume after onCreateView, initData runs and visibility is reported as
        // true, and the method returns before the host-state check.
        if (!initialized) {
            initialized = true
            // 初始化数据
            initData()
            onVisibleChanged(true)
            return
        }
        // On later resumes, a host in STARTED leads to onVisible; any other state, or a null host,
        // leads to onVisibleChanged(false).
        if (host?.lifecycle?.currentState == Lifecycle.State.STARTED) {
            onVisible()
        } else {
            onVisibleChanged(false)
        }
    }

    /**
     * 再次恢复且所属 Activity 处于 STARTED 状态时的回调
     */
    open fun onVisible() {

    }

    /**
     * 显示变化回调
     */
    open fun onVisibleChanged(visible: Boolean) {

    }

    /**
     * 获取布局 id
     */
    abstract val layoutId: Int

    /**
     * 初始化控件
     */
    abstract fun initView()

    /**
     * 初始化数据
     */
    abstract fun initData()

    /**
     * Reads through host, so it is null before onAttach and after onDetach, like hostActivity.
     */
    open val application: Application?
        get() = host?.application

    open val hostActivity: A?
        get() {
            return host
        }

    // 返回所属 Activity
    override fun getContext(): Context? {
        // Returns the host activity itself, so it is null outside the span from attach to detach.
        return host
    }

    /**
     * 获取当前 Fragment 是否完成初始化
     */
    open val isInitialized: Boolean
        get() = initialized

    /**
     * Default key handlers consume nothing; subclasses return true to stop dispatch.
     */
    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    open fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    /**
     * Children get the event first, recursively, but only BaseFragment children in RESUMED state;
     * the first one to return true ends dispatch before this fragment's own handlers run.
     */
    open fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // 先交给处于 RESUMED 状态的子 Fragment 处理
        val fragments = childFragmentManager.fragments
        for (fragment in fragments) {
            if (fragment is BaseFragment<*> &&
                fragment.lifecycle.currentState == Lifecycle.State.RESUMED &&
                fragment.dispatchKeyEvent(event)
            ) {
                return true
            }
        }
        // A null event is still offered to children but is never handled here.
        if (event == null) {
            return false
        }
        // Only ACTION_DOWN and ACTION_UP are routed; any other action returns false.
        return when (event.action) {
            KeyEvent.ACTION_DOWN -> onKeyDown(event.keyCode, event)
            KeyEvent.ACTION_UP -> onKeyUp(event.keyCode, event)
            else -> false
        }
    }

    /**
     * 关闭所属 Activity
     */
    open fun finishActivity() {
        initialized = false
        val activity = host
        // Skips finish when the host is already finishing or destroyed, so repeated calls do
        // nothing more.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish()
        }
    }

    /**
     * 安全的启动一个 Activity
     *
     * @param intent        Intent 对象
     * @param finish        是否关闭今界面
     */
    open fun startActivitySafely(intent: Intent, finish: Boolean) {
        try {
            startActivity(intent)
        } catch (e: Exception) {
            // 如果没有找到就直接换种方式打开
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The retry reuses the same Intent, which now keeps the FLAG_ACTIVITY_NEW_TASK added
            // above.
            try {
                startActivity(intent)
            } catch (e: Exception) {
                // A second failure is swallowed; it is shown in a dialog only when debug config is
                // enabled and the message is not null.
                if (DebugConfig.enabled) {
                    // 提示七七八八的错误
                    val message = e.message
                    if (message != null) {
                        DialogUtils2.showMessageDialog("异常提示", message)
                    }
                }
            }
        }
        // finish is applied whether or not either launch succeeded.
        if (finish) {
            finishActivity()
        }
    }

    /**
     * 启动一个 Activity
     */
    open fun startActivityByClass(clazz: Class<out Activity>) {
        startActivity(Intent(context, clazz))
    }

    /**
     * 跳转到另一个 Activity
     *
     * @param intent    Activity 跳转对象
     * @param callback  回调监听
     */
    open fun startIntent(intent: Intent, callback: IntentCallback?) {
        // The launch goes through the host; with no host attached the call does nothing and the
        // callback is not invoked.
        host?.launchIntent(intent, null, callback)
    }

    /**
     * 跳转到另一个 Activity
     *
     * @param intent    Activity 跳转对象
     * @param bundle    Intent 的参数
     * @param callback  回调监听
     */
    open fun startIntent(intent: Intent, bundle: Bundle?, callback: IntentCallback?) {
        host?.launchIntent(intent, bundle, callback)
    }

    /**
     * 启动一个 Activity 并监听回调
     */
    open fun startActivityWithCallback(clazz: Class<out Activity>, callback: IntentCallback?) {
        host?.launchClass(clazz, callback)
    }

    override fun getBundle(): Bundle? {
            // BundleReader reads come from the fragment's arguments, which are null if none were
            // set.
            return arguments
        }

    override fun getView(): View? {
        // Returns rootView, the view inflated in onCreateView, instead of the framework's own view
        // field.
        return rootView
    }

    override fun <V : View> findViewById(@IdRes id: Int): V? {
        // Returns null before inflation; otherwise the found view is cast to V with no type check.
        return if (rootView == null) null else rootView!!.findViewById<View?>(id) as V
    }

    override fun onViewClickListener(view: View) {
    }

    open fun isSubscribed(activityClass: Class<*>?): Boolean {
        // Returns whatever ActivityFilter.removeActivityClass reports for the given class.
        return ActivityFilter.getInstance().removeActivityClass(activityClass)
    }

    open fun isSubscribedWithTag(
        activityClass: Class<*>?,
        tag: String?
    ): Boolean {
        return ActivityFilter.getInstance().consumeRule(activityClass, tag)
    }
}
