/*
 * Host callbacks that ExamBridge forwards to once setDelegate has run. Before that, ExamBridge
 * answers with its own defaults, so an implementation is reached only after registration.
 */
package app.log2;

import android.app.Activity;

import app.webbridge.StringResultCallback;
import cn.seltenix.caagrade.x5webview.YksWebView;

public interface ExamBridgeDelegate {
    void setStatusText(String text);

    void setLoadingVisible(boolean visible);

    String getAccessToken();

    String getSessionId();

    String getUploadPath();

    String getVideoId();

    String getPageTitle();

    Class<? extends Activity> getTargetActivityClass();

    void setScreenLocked(boolean locked);

    boolean hasPermission(String permission);

    void bindWebView(YksWebView webView, StringResultCallback callback);

    boolean isRecordingActive();

    boolean isUploading();
}
