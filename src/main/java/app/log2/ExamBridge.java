/*
 * Connects exam code to whichever screen and host object are current. Static helpers find the
 * foreground activity through AppContextHelper and call that screen's own logging or exit method,
 * or save a log record when no listed screen is in front. Instance methods forward to an
 * ExamBridgeDelegate set with setDelegate, and return fixed defaults while none is set. One shared
 * instance holds the delegate and an enabled flag.
 */
package app.log2;

import android.app.Activity;
import android.content.Context;

import app.sdk.LogUploader;
import app.util.AppContextHelper;
import app.fenrezo.db.FenreZoLogDao;
import app.webbridge.StringResultCallback;
import examrecord.ExamRecordActivity;

import cn.seltenix.caagrade.x5webview.YksWebView;
import cn.seltenix.fenrezo.act.YksLiveOneByOneActivity;
import cn.seltenix.fenrezo.act.check.CheckingActivity;

public class ExamBridge {

    /**
     * Created lazily by getInstance and never reset; isEnabled reads it without creating it.
     */
    private static ExamBridge instance;
    private ExamBridgeDelegate delegate;
    private boolean enabled = false;


    /**
     * Creation takes no lock, so the first call should come from a single thread, or two instances
     * could be built and one delegate lost.
     */
    public static ExamBridge getInstance() {
        if (instance == null) {
            instance = new ExamBridge();
        }
        return instance;
    }

    /**
     * Returns false before any getInstance call, so querying the flag never builds the singleton.
     */
    public static boolean isEnabled() {
        if (instance == null) return false;
        return instance.enabled;
    }

    public void init(Context app) {
        
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDelegate(ExamBridgeDelegate delegate) {
        this.delegate = delegate;
    }

    // ==================== UI 方法 ====================

    public static void showMessage(String msg) {
        // Routes by the foreground activity's type: the recording screen and the live one-to-one
        // screen log the text themselves, and anything else, including a null activity, goes to
        // FenreZoLogDao.
        Activity activity = AppContextHelper.INSTANCE.getCurrentActivity();
        if (activity instanceof ExamRecordActivity) {
            ((ExamRecordActivity) activity).logRecordInfo(msg);
        } else if (activity instanceof YksLiveOneByOneActivity) {
            ((YksLiveOneByOneActivity) activity).logInfo(msg);
        } else {
            FenreZoLogDao.saveSecondaryOperate(msg);
        }
    }

    public static void showNotice(String msg) {
        // Same routing as showMessage but at the screens' error or warning level; the fallback
        // record is the same as in showMessage.
        Activity activity = AppContextHelper.INSTANCE.getCurrentActivity();
        if (activity instanceof ExamRecordActivity) {
            ((ExamRecordActivity) activity).logRecordError(msg);
        } else if (activity instanceof YksLiveOneByOneActivity) {
            ((YksLiveOneByOneActivity) activity).logWarning(msg);
        } else {
            FenreZoLogDao.saveSecondaryOperate(msg);
        }
    }

    // ==================== UI 业务方法 ====================

    // 不在主线程时转到主线程再执行
    public static void submitExam() {
        AppContextHelper helper = AppContextHelper.INSTANCE;
        // The activity methods below touch the UI, so off the main thread the call posts itself
        // there and returns; the second run passes this check.
        if (!helper.isMainThread()) {
            helper.runOnMainThread(ExamBridge::submitExam);
            return;
        }
        // Each matching screen runs its failure or exit path and then uploads logs with true; when
        // the foreground activity is none of the three, nothing happens and no logs are sent.
        Activity activity = helper.getCurrentActivity();
        if (activity instanceof ExamRecordActivity) {
            ((ExamRecordActivity) activity).onSdkError();
            LogUploader.uploadLogs(true);
        } else if (activity instanceof YksLiveOneByOneActivity) {
            ((YksLiveOneByOneActivity) activity).handleLiveException();
            LogUploader.uploadLogs(true);
        } else if (activity instanceof CheckingActivity) {
            ((CheckingActivity) activity).onCameraCheckFailedWithExit();
            LogUploader.uploadLogs(true);
        }
    }

    // ==================== delegate 委托方法 ====================

    public void setStatusText(String text) {
        // Every forwarding method returns early without a delegate: void calls do nothing, strings
        // and the class come back null, and booleans come back false.
        if (delegate == null) return;
        delegate.setStatusText(text);
    }

    public void setLoadingVisible(boolean visible) {
        if (delegate == null) return;
        delegate.setLoadingVisible(visible);
    }

    public String getAccessToken() {
        if (delegate == null) return null;
        return delegate.getAccessToken();
    }

    public String getSessionId() {
        if (delegate == null) return null;
        return delegate.getSessionId();
    }

    public String getUploadPath() {
        if (delegate == null) return null;
        return delegate.getUploadPath();
    }

    public String getVideoId() {
        if (delegate == null) return null;
        return delegate.getVideoId();
    }

    public String getPageTitle() {
        if (delegate == null) return null;
        return delegate.getPageTitle();
    }

    public Class<? extends Activity> getTargetActivityClass() {
        if (delegate == null) return null;
        return delegate.getTargetActivityClass();
    }

    public void setScreenLocked(boolean locked) {
        if (delegate == null) return;
        delegate.setScreenLocked(locked);
    }

    public boolean hasPermission(String permission) {
        if (delegate == null) return false;
        return delegate.hasPermission(permission);
    }

    public void bindWebView(YksWebView webView, StringResultCallback callback) {
        if (delegate == null) return;
        delegate.bindWebView(webView, callback);
    }

    public boolean isRecordingActive() {
        // The one exception to the false default: with no delegate, recording counts as active.
        if (delegate == null) return true;
        return delegate.isRecordingActive();
    }

    public boolean isUploading() {
        if (delegate == null) return false;
        return delegate.isUploading();
    }

    // ==================== 上报 ====================

    public static void submitExamOnResume() {
        // Both hooks only run submitExam, so they share its main-thread hop and activity routing.
        submitExam();
    }

    public static void submitExamOnFinish() {
        submitExam();
    }
}
