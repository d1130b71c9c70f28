/*
 * Hosts web pages in an Android WebView that routes every navigation through app-specific rules,
 * decorates in-app requests with a login ticket and extra headers, and shows a blocking progress
 * dialog while pages load. Callers build the view, call initSettings (or resetSettings) and then
 * applyClients, which installs the chromeClient and webViewClient fields. Without applyClients
 * none of the overridden callbacks run. The shared fields progressDialog, listener, urlOverridden
 * and alertSuppressed tie the pieces together: loadUrl creates the dialog, and onPageFinished,
 * onReceivedError or onJsAlert dismiss it and clear the field. Registered JS bridges receive the
 * listener through onAttach and every loaded URL through onEvent.
 */
package cn.seltenix.caagrade.x5webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.seltenix.baselibrary.dialog.CustomProgressDialog;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.debug.DebugConfig;
import app.util.AppContextHelper;
import app.util.DeviceInfo;
import app.util.DensityUtils;

import app.webbridge.ImageClickListener;
import app.webbridge.JsImageBridge;
import app.webbridge.LocalResourceInterceptor;
import app.webbridge.PageListener;
import app.webbridge.StringFilter;
import app.webbridge.VideoEventCallback;
import app.webbridge.WebEventListener;
import app.webbridge.WebViewHost;


import app.check.UrlRouter;

@SuppressLint("NewApi")
public class YksWebView extends WebView implements WebViewHost {

    public static final String TAG = "YksWebView";
    /**
     * Created by loadUrl(String) and set back to null by whichever callback dismisses it first, so
     * each null check below guards against it already being dismissed.
     */
    public CustomProgressDialog progressDialog;
    public String currentUrl;
    /**
     * Set by clearCache and reset by the constructors and initSettings; while true, onJsAlert
     * swallows alerts without showing anything.
     */
    public boolean alertSuppressed = false;
    public ImageClickListener imgOnClickListener;
    /**
     * Created lazily by addJsBridge; it stays null until the first bridge is added, which is why
     * every loop over it checks for null first.
     */
    public List<WebEventListener> jsBridges;
    public PageListener scrollListener;
    public VideoEventCallback listener;
    public StringFilter loadingListener;
    public String mobileUserAgent = null;
    public WebSettings settings;

    public WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // An alert can arrive before the page finishes, so the loading dialog is closed first
            // to keep it from covering the alert dialog.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Each early exit returns true, which tells the WebView the alert was handled, so no
            // default alert dialog appears either.
            if (message == null) {
                return true;
            }
            if (YksWebView.this.alertSuppressed) {
                return true;
            }

            if(null == result){
                return true;
            }
            // The page is only released once the user taps the dialog's button, which calls
            // result.confirm.
            DialogUtils2.INSTANCE.showRogerDialog(message, new Runnable() {
                @Override
                public void run() {
                    result.confirm();
                }
            });
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            // Without a result there is nothing to confirm or cancel, so the platform default
            // handles it.
            if (null == result) {
                return super.onJsConfirm(view, url, message, result);
            }
            // The first Runnable runs for the confirm button and the second for cancel, so the
            // page's confirm() returns true or false to match.
            DialogUtils2.INSTANCE.showDualRunnableDialog("提示", message, "确认",
                    "取消", new Runnable() {
                        @Override
                        public void run() {
                            result.confirm();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            result.cancel();
                        }
                    });
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (null != listener) {
                listener.onProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (null != listener) {
                listener.onTitleChanged(title);
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }
    };
    /**
     * Read only by loadUrl(String); when false, no progress dialog is created.
     */
    public boolean showProgress = true;
    /**
     * Set to true on the first routed navigation and never reset here, except through
     * setUrlOverridden; loadUrl fires listener.onPlay only while it is still false.
     */
    public boolean urlOverridden = false;

    public WebViewClient webViewClient = new WebViewClient() {
        // Records the last URL that LocalResourceInterceptor did not serve, but only from the
        // String overload of shouldInterceptRequest.
        public String lastUrl = null;

        @Override
        public void onPageFinished(WebView view, String url) {
            YksWebView.this.setLayerType(View.LAYER_TYPE_HARDWARE,
                    null);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            view.setVisibility(VISIBLE);
            // initSettings blocks network images while loading; this step lets them appear once
            // the page is done.
            YksWebView.this.getSettings().setBlockNetworkImage(false);
            if (!YksWebView.this.getSettings().getLoadsImagesAutomatically()) {
                YksWebView.this.getSettings().setLoadsImagesAutomatically(true);
            }
            if (listener != null) {
                // Passes the page title and URL to the listener after every finished load.
                listener.onShowDialog(view.getTitle(), url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted;" + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // A failed load still has to close the dialog, or it would stay on screen, because
            // onPageFinished is not the only path that clears it.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (listener != null) {
                listener.onReady();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // A non-null response from the interceptor is served in place of a network fetch;
            // otherwise the request goes on as usual.
            WebResourceResponse res=LocalResourceInterceptor.intercept(url);
            if(res!=null) {
                return res;
            }
            lastUrl = url;
            return super.shouldInterceptRequest(view,url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view,
                                                String url) {
            // A loading filter that accepts the URL takes over completely, and urlOverridden is
            // left unchanged.
            if (loadingListener != null && loadingListener.accept(url)) {
                return true;
            }
            // Set before routing, so it counts even for deep links and listener-handled URLs that
            // never reach loadUrl.
            urlOverridden = true;
            {

                // Deep-link routing wins over the listener; either one returning true ends
                // handling without a load.
                if(UrlRouter.handleDeepLink(url)){
                    return true;
                }
                if(null!=listener && listener.shouldHandle(url)){
                    return true;
                }
            }
            // In-app URLs get the desktop user agent, a ticket and extra headers; all other URLs
            // take the mobile branch below.
            if (DebugConfig.ApiHostConstants.isAppUrl(url)) {

                setDesktopUserAgent();
                String token = UserSession.getInstance().getToken();
                if (token != null && token.length() > 8) {
                    // 处理 URL 中 ticket，不存在才添加到了结尾
                    if ((url.indexOf("?ticket=") == -1)
                            && (url.indexOf("&ticket=") == -1)) {
                        if (url.indexOf("?") == -1) {
                            url = url + "?ticket=" + token;
                        } else {
                            url = url + "&ticket=" + token;
                        }
                    }
                }
                try {
                    // The headers are platformType=1, yks=1 and the device udid, plus master=2
                    // only for slave-role sessions.
                    Map<String, String> map = new HashMap<>();
                    map.put("platformType", "1");
                    boolean isSlave = UserSession.getInstance().isSlaveRole();
                    if (isSlave) {
                        map.put("master", "2");
                    }
                    map.put("yks", "1");
                    map.put("udid", DeviceInfo.getUdid(AppContextHelper.INSTANCE.getActivityContext()));
                    // This goes through the overridden loadUrl(String, Map), which records
                    // currentUrl and notifies bridges but shows no progress dialog and never calls
                    // onPlay.
                    view.loadUrl(url, map);
                } catch (Throwable ignore) {
                    // If building the headers throws for any reason, the URL still loads, without
                    // headers but through the overload that shows the progress dialog.
                    view.loadUrl(url);
                }
            } else {
                // Phone links are handed to the system as an ACTION_VIEW intent and never load in
                // the view.
                if(url.startsWith("tel:")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    AppContextHelper.INSTANCE.startActivitySafely(intent);
                    return true;
                }
                setMobileUserAgent();
                // Only a URL ending exactly in ".pdf" is handed off; one with a query after the
                // extension loads in the view.
                if(url.endsWith(".pdf")){
                    AppContextHelper.INSTANCE.openUrl(url);
                    return true;
                }
                view.loadUrl(url);
            }
            // Every path returns true, so the WebView never navigates by itself; each load happens
            // through an explicit loadUrl call above.
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // The URL stays null when the request or its URI is missing, and the interceptor is
            // called with that null.
            String url=null;
            if(null!=request){
                Uri uri = request.getUrl();
                if(null!=uri){
                    url=uri.toString();
                }
            }
            WebResourceResponse res=LocalResourceInterceptor.intercept(url);
            if(res!=null) {
                return res;
            }
            return super.shouldInterceptRequest(view,request);
        }

        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false for a missing request or URI lets the WebView load it itself, the
            // only case where routing is skipped.
            if(null==request){
                return false;
            }
            Uri uri = request.getUrl();
            if(null==uri){
                return false;
            }
            String url=uri.toString();
            // Delegates to the String overload, so both entry points share the same routing rules.
            return this.shouldOverrideUrlLoading(view,url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Every certificate error cancels the load; no page with an SSL error is shown.
            handler.cancel();
        }

    };

    /**
     * These static helpers read or write a given view's fields from outside; dispatchScroll is
     * used by the scroll listener in setupTouchListeners.
     */
    public static CustomProgressDialog getProgressDialog(YksWebView webView) {
        return webView.progressDialog;
    }

    public static VideoEventCallback getListener(YksWebView webView) {
        return webView.listener;
    }

    public static StringFilter getLoadingListener(YksWebView webView) {
        return webView.loadingListener;
    }

    public static boolean isAlertSuppressed(YksWebView webView) {
        return webView.alertSuppressed;
    }

    public static void setProgressDialog(YksWebView webView, CustomProgressDialog progressDialog) {
        webView.progressDialog = progressDialog;
    }

    public static void setUrlOverridden(YksWebView webView, boolean urlOverridden) {
        webView.urlOverridden = urlOverridden;
    }

    public static void dispatchScroll(YksWebView webView, int l, int t, int oldl, int oldt) {
        webView.notifyScroll(l, t, oldl, oldt);
    }

    public YksWebView(Context context) {
        super(context);
        alertSuppressed = false;
        requestFocus();
    }

    public YksWebView(Context context, AttributeSet attrs) {
        // The WebView is built on a context derived from the caller's context with an empty
        // Configuration, rather than on the caller's context directly; the three-argument and
        // deprecated constructors do not do this.
        super(context.createConfigurationContext(new Configuration()), attrs);
        alertSuppressed = false;
        requestFocus();
    }

    public YksWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        alertSuppressed = false;
        requestFocus();
    }

    @TargetApi(21)
    public YksWebView(Context context, AttributeSet attrs, int defStyleAttr,
                      int defStyleRes) {
        super(context.createConfigurationContext(new Configuration()), attrs, defStyleAttr, defStyleRes);
        alertSuppressed = false;
        requestFocus();
    }

    @Deprecated
    public YksWebView(Context context, AttributeSet attrs, int defStyle,
                      boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        alertSuppressed = false;
        requestFocus();
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        // Alerts stay suppressed after this call until initSettings runs again.
        alertSuppressed = true;
        try {
            // Any exception from onPause is dropped, so the cache is still cleared.
            onPause();
        } catch (Exception e) {
        }
        super.clearCache(includeDiskFiles);
    }


    @Override
    public void destroy() {
        // Built-in zoom controls are switched on and the view is hidden right before the platform
        // destroy.
        getSettings().setBuiltInZoomControls(true);
        this.setVisibility(View.GONE);
        super.destroy();
    }

    @SuppressLint("JavascriptInterface")
    public void addJsBridge(final WebEventListener bridge, String key) {
        if (jsBridges == null) {
            jsBridges = new ArrayList<WebEventListener>();
        }
        if (bridge != null && key != null) {
            // The bridge gets the current listener at once; setListener re-sends a later listener
            // to every stored bridge, so either call order works.
            this.addJavascriptInterface(bridge, key);
            bridge.onAttach(listener);
            jsBridges.add(bridge);
        }
    }

    public String getCurrentURLStr() {
        return this.currentUrl;
    }

    public ImageClickListener getImgOnClickListener() {
        return imgOnClickListener;
    }

    public void hideArticleHeader() {
        // javascript: URLs reach loadUrl(String) but exit it early, so these calls show no
        // progress dialog and change neither currentUrl nor the bridges. Each script hides the
        // first element with that class name.
        loadUrl("javascript:document.getElementsByClassName('rich_media_title')[0].hidden=true;");
        loadUrl("javascript:document.getElementsByClassName('rich_media_meta_list')[0].hidden=true;");
    }
    @SuppressLint("AddJavascriptInterface")
    public void initSettings(ImageClickListener imgOnClickListener) {
        this.imgOnClickListener = imgOnClickListener;
        settings = this.getSettings();
        // Resets the flag that clearCache sets, so alerts show again.
        this.alertSuppressed = false;
        if(DebugConfig.enabled) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        settings.setDefaultTextEncodingName("utf-8");
        try {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Network images stay blocked until onPageFinished lifts the block.
        settings.setBlockNetworkImage(true);

        try {
            settings.setSavePassword(false);
            settings.setSaveFormData(false);
        } catch (Throwable e) {
        }
        try {
            settings.setJavaScriptEnabled(true); // 支持js
        } catch (Throwable e) {

        }

        try {
            settings.setAllowFileAccessFromFileURLs(false);
        } catch (Throwable e) {
        }
        // Called by reflection, so a settings class without this method only lands in the empty
        // catch.
        try {
            Method setAllowUniversalAccessFromFileURLs = settings.getClass()
                    .getMethod("setAllowUniversalAccessFromFileURLs",
                            boolean.class);
            if (setAllowUniversalAccessFromFileURLs != null) {
                setAllowUniversalAccessFromFileURLs.invoke(settings,
                        false);
            }
        } catch (Throwable e) {
        }
        try {
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
        } catch (Throwable e) {
        }
        try {
            // The value of this expression is discarded; if there is no current activity, the
            // throw skips the two settings below as well.
            AppContextHelper.INSTANCE.getCurrentActivity()
                    .getCacheDir().getAbsolutePath();
            settings.setAllowFileAccess(false);
            settings.setMediaPlaybackRequiresUserGesture(false);
        } catch (Throwable e) {
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        String ua = DeviceInfo.getUserAgent(null);
        settings.setUserAgentString(ua);

        settings.setLoadsImagesAutomatically(true); // 支持自动加载图片

        // Pages reach the image listener through the JS name "yksPhoneObj"; after resetSettings
        // the bridge holds a null listener.
        this.addJavascriptInterface(new JsImageBridge(this.imgOnClickListener), "yksPhoneObj");
        try {
            settings.setPluginState(WebSettings.PluginState.ON);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

        try {
            // Removes these three interface names if present; any failure is ignored.
            this.removeJavascriptInterface("searchBoxJavaBridge_");
            this.removeJavascriptInterface("accessibility");
            this.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable e) {
        }
    }

    /**
     * Either scroll path can reach this method; in debug mode setupTouchListeners adds a second
     * path next to onScrollChanged.
     */
    public final void notifyScroll(int l, int t, int oldl, int oldt) {
        if (this.scrollListener == null) {
            return;
        }
        // A change of less than 2 pixels fires neither event. From oldt 97 to t 100 (3 down)
        // onLoadStart fires, and from 100 to 97 onLoadFinish fires; from 99 to 100 neither fires,
        // but onProgressChanged still gets 100.
        if (t - oldt >= 2) {
            scrollListener.onLoadStart();
        }
        if (oldt - t >= 2) {
            scrollListener.onLoadFinish();
        }

        scrollListener.onProgressChanged(t);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        notifyScroll(l, t, oldl, oldt);
    }

    public void resetSettings() {
        this.initSettings(null);
    }

    public void setDesktopUserAgent() {
        WebSettings settings = getSettings();
        // Uses the same DeviceInfo user agent that initSettings sets and turns the wide-viewport
        // layout off through setSupportZoom(false).
        String ua = DeviceInfo.getUserAgent(null);
        settings.setUserAgentString(ua);
        setSupportZoom(false);
    }

    public void setImgOnClickListener(ImageClickListener imgOnClickListener) {
        this.imgOnClickListener = imgOnClickListener;
    }

    public void setListener(VideoEventCallback listener) {
        this.listener = listener;
        if (null != jsBridges) {
            for (final WebEventListener bridge : jsBridges) {
                bridge.onAttach(listener);
            }
        }
    }

    public void setLoadingListener(StringFilter loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setMobileUserAgent() {
        WebSettings settings = getSettings();
        // The fixed string is stored on first use, so later calls reuse the field, or whatever a
        // caller assigned to it.
        if (mobileUserAgent == null) {
            mobileUserAgent = "Mozilla/5.0 (Linux; Android 7.1.1; M653 Build/NMF26F) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.94 Mobile Safari/537.36";
        }
        settings.setUserAgentString(mobileUserAgent);
        setSupportZoom(true);
    }

    public void setScrollListener(PageListener l) {
        this.scrollListener = l;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }


    /**
     * 动态设置 Zoom 的支持
     */
    private void setSupportZoom(boolean support) {
        WebSettings settings = getSettings();
        if (support) {
            // Both branches keep the built-in zoom controls off; the flag only switches the wide
            // viewport and overview mode and picks a default zoom.
            settings.setBuiltInZoomControls(false);
            settings.setSupportZoom(false);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            try {
                // Densities 240, 320 and 213 give FAR, 160 gives MEDIUM and 120 gives CLOSE; any
                // other value, such as 480, leaves the default zoom unchanged.
                int width = (int) DensityUtils.INSTANCE.getDensityDpi();
                if (width == 240) {
                    settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                } else if (width == 160) {
                    settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                } else if (width == 120) {
                    settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                } else if (width == 320) {
                    settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                } else if (width == 213) {
                    settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                }
            } catch (Throwable e) {
            }
        } else {
            settings.setBuiltInZoomControls(false);
            settings.setUseWideViewPort(false);
            settings.setLoadWithOverviewMode(false);
        }

    }

    public void applyClients() {
        setWebViewClient(webViewClient);
        setWebChromeClient(chromeClient);
        // Must follow initSettings, because the clients act on the settings that method prepares.
        setupTouchListeners();
    }

    public final void setupTouchListeners() {
        // In debug mode the scroll listener is added, and long presses are not consumed, so the
        // default long-press handling stays.
        if (AppContextHelper.INSTANCE.getDebugEnabled()) {
            try {
                setOnScrollChangeListener(new OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY,
                                               int oldScrollX, int oldScrollY) {
                        dispatchScroll(YksWebView.this, scrollX, scrollY,
                                oldScrollX, oldScrollY);

                    }
                });
            } catch (Throwable ignore) {

            }
            // Returning false leaves the long press unconsumed.
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        } else {
            // 禁用长按菜单
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes every long press, and setLongClickable(false) below
                    // turns long clicks off as well.
                    return true;
                }
            });
            setLongClickable(false);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> map) {
        // Bridges are notified of every URL passed here, whatever its scheme, unlike the
        // single-argument overload.
        super.loadUrl(url, map);
        this.currentUrl = url;
        if (null != jsBridges) {
            for (final WebEventListener bridge : jsBridges) {
                bridge.onEvent(url);
            }
        }
    }

    @Override
    public void loadUrl(String url) {
        // The platform load runs even for a null URL; only the bookkeeping below is skipped.
        super.loadUrl(url);
        if (null == url) {
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            this.currentUrl=url;
            if (null != jsBridges) {
                for (final WebEventListener bridge : jsBridges) {
                    bridge.onEvent(url);
                }
            }
            // onPlay fires only for http(s) loads made before any routed navigation has set
            // urlOverridden.
            if (!urlOverridden && null != listener) {
                listener.onPlay();
            }
        }else if(!url.startsWith("artapp://")){
            return;
        }
        //不是js处理url，有加载动画
        if (showProgress) {
            if (progressDialog != null) {
                // Any existing dialog is closed first, so at most one dialog is ever held in the
                // field.
                progressDialog.dismiss();
            }
            progressDialog = CustomProgressDialog.Companion.create();
            progressDialog.showCancelButton();
            progressDialog.setCancelable(true);
            progressDialog.setMessage("正在加载，请稍候！");
            // The cancel listener does nothing, so cancelling closes the dialog but does not stop
            // the page load.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            progressDialog.show();
        }

    }
}
