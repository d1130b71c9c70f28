package app.check;

import android.app.Activity;
import android.content.Context;

import cn.seltenix.caagrade.x5webview.YksWebView;
import cn.seltenix.caagrade.activity.WebActivity;

import app.bridge.WebViewConfigurer;

import app.log2.ExamBridge;
import app.log2.ExamBridgeDelegate;

import app.webbridge.StringResultCallback;

import cn.seltenix.baselibrary.model.UserSession;

public class WebViewInitializer {
    /**
     * Initialises the shared ExamBridge with a delegate. The session id and upload path come from
     * the logged-in session; most other members return "", return false, or do nothing.
     * isRecordingActive always returns true.
     */
    public static void initWebView(final Context context) {
        ExamBridge examBridge = ExamBridge.getInstance();
        examBridge.init(context);
        examBridge.setDelegate(new ExamBridgeDelegate() {
            @Override
            public void bindWebView(YksWebView webView, StringResultCallback callback) {
                // WebView configuration is passed on to WebViewConfigurer together with the
                // callback.
                WebViewConfigurer.setup(webView, callback);
            }

            @Override
            public Class<? extends Activity> getTargetActivityClass() {
                // The exam pages (artapp_video) run in WebActivity.
                return WebActivity.class;
            }

            @Override
            public String getAccessToken() {
                return "";
            }

            @Override
            public String getPageTitle() {
                return "";
            }

            @Override
            public boolean hasPermission(String url) {
                // Asking for permission is also acting on the URL: handleUrl opens web links or
                // video links and returns whether it did.
                return UrlRouter.handleUrl(url);
            }

            @Override
            public void setStatusText(String statusText) {

            }

            @Override
            public void setLoadingVisible(boolean loadingVisible) {

            }

            @Override
            public boolean isUploading() {
                return false;
            }

            @Override
            public String getVideoId() {
                return "";
            }

            /** The logged-in user's id (the exam DAOs store it with each row). */
            @Override
            public String getSessionId() {
                return UserSession.getInstance().getUserId();
            }

            @Override
            public boolean isRecordingActive() {
                return true;
            }

            /** The account the user logged in with (the exam DAOs store it as the candidate's name). */
            @Override
            public String getUploadPath() {
                return UserSession.getInstance().getPhone();
            }

            @Override
            public void setScreenLocked(boolean screenLocked) {

            }
        });
    }
}
