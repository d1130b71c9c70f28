/*
 * Base for screens with a title bar. After the layout is set, it finds the first TitleBar in the
 * view tree, registers itself as that bar's listener, sets up the status bar once through a cached
 * ImmersionBar, and applies getTitleText. ready becomes true at the end of initLayout, which is
 * before initViews and initData run.
 */
package app.mvp;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import app.activity.filter.ActivityFilter;
import cn.seltenix.baselibrary.dialog.DialogUtils2;

/**
 * Base of the screens with a title bar: finds the TitleBar in the layout, shows getTitleText on
 * it, goes back on its left view, and sets up the status bar through ImmersionBar.
 */
public abstract class BaseActivity2 extends BaseActivity implements OnTitleBarListener {

    @Nullable
    private TitleBar titleBar;
    @Nullable
    private ImmersionBar statusBarConfig;
    private boolean ready;

    @Override
    protected void initLayout() {
        // The layout must be inflated before the tree can be searched.
        super.initLayout();
        // The search is depth-first, in child order, and the first TitleBar found wins.
        titleBar = findTitleBar(findViewById(android.R.id.content));
        if (titleBar != null) {
            titleBar.setOnTitleBarListener(this);
        }
        if (isStatusBarEnabled()) {
            // getStatusBarConfig builds the config once and caches it, so createStatusBarConfig
            // runs at most once per activity.
            getStatusBarConfig().init();
            if (titleBar != null) {
                ImmersionBar.setTitleBar(this, titleBar);
            }
        }
        // This runs after titleBar is found, so the overridden setTitle also reaches the bar.
        String title = getTitleText();
        if (title != null) {
            setTitle(title);
        }
        // The flag is set even when no TitleBar was found.
        ready = true;
    }

    @Nullable
    private static TitleBar findTitleBar(@Nullable View view) {
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar found = findTitleBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text the title bar shows; null leaves the title as it is. */
    @Nullable
    public String getTitleText() {
        return null;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The window title and the bar are updated together; before the bar is found, only the
        // window title changes.
        super.setTitle(title);
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    @Nullable
    public TitleBar getTitleBar() {
        return titleBar;
    }

    public void hideBackButton() {
        if (titleBar != null) {
            titleBar.getLeftView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onLeftClick(TitleBar bar) {
        // The left view goes back exactly as the system back key does.
        onBackPressed();
    }

    @Override
    public void onRightClick(TitleBar bar) {
    }

    public boolean isStatusBarEnabled() {
        return true;
    }

    /** Builds the status bar settings; screens override it to change colours or hide the bar. */
    public ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this).statusBarDarkFont(true);
    }

    public ImmersionBar getStatusBarConfig() {
        if (statusBarConfig == null) {
            statusBarConfig = createStatusBarConfig();
        }
        return statusBarConfig;
    }

    /** True once, when another screen has left the given event for this class. */
    public boolean hasPendingEvent(Class<?> activityClass, String tag) {
        return ActivityFilter.Companion.getInstance().consumeRule(activityClass, tag);
    }

    /** True while a progress dialog is shown over this screen. */
    public boolean canRelease() {
        return DialogUtils2.INSTANCE.isAnyDialogShowing();
    }

    /** Closes the progress dialog shown over this screen. */
    public void releaseWebViewIfNeeded() {
        DialogUtils2.INSTANCE.dismissProgressIn(this);
    }

    public boolean isReady() {
        // This is false before the layout is set and once the activity is finishing.
        return ready && !isFinishing();
    }
}
