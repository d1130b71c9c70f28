/*
 * Runs face verification on behalf of a web page. It first obtains the agreement decision from
 * FaceProtocolDialog, and launches FaceVerifyLauncher with the caller's settings only when that
 * decision is true. Each outcome is reported both to the optional FaceResultCallback and to the
 * page, by calling its appRpResult JavaScript function with a code and a timestamp.
 */
package face;

import android.graphics.Bitmap;

import app.debug.DebugConfig;
import app.util.AppContextHelper;
import app.webbridge.WebViewHost;

import cn.seltenix.baselibrary.dialog.DialogUtils2;

import app.callback.CopyErrorListener;

public class FaceVerifyHelper {
  public interface FaceResultCallback {
    void onResult(boolean passed, boolean compared, String timestamp, float similarity, Bitmap bitmap);
  }
  
  public static void startFaceVerify(final WebViewHost webView, final boolean useCache,
                                     final String userName, final double passValue,
                                     final int retryCount, final boolean isSilent, final boolean isDebug,
                                     final FaceResultCallback callback) {
    FaceProtocolDialog.showProtocolDialog(new CopyErrorListener<Boolean>() {
      
      @Override
      public void onResult(Boolean result) {
        // The timestamp is taken when the agreement decision arrives, and the same value goes to
        // both the callback and the page for one attempt.
        final String timestamp = System.currentTimeMillis() + "";
        if (result != null && result) {
          FaceVerifyLauncher.launch(useCache, userName, passValue, retryCount, isSilent, isDebug, new FaceListener() {
            
            @Override
            public void onVerified(String userName, String identityNo, float scores, Bitmap croppedBitmap) {
              if (callback != null) {
                // The first flag means the agreement was accepted and the second whether the face
                // matched. The page gets "0" for a match and "1" for a failure.
                callback.onResult(true, true, timestamp, scores, croppedBitmap);
              }
              callJsResult(webView, "0", timestamp);
            }
            
            @Override
            public void onFailed(String errorMsg, float scores, Bitmap croppedBitmap) {
              if (callback != null) {
                callback.onResult(true, false, timestamp, scores, croppedBitmap);
              }
              callJsResult(webView, "1", timestamp);
            }
          });
        } else {
          // A declined or null decision shows the not-authorized message, sends "-4" to the page,
          // and then reports zero similarity and no bitmap.
          DialogUtils2.INSTANCE.showDefaultMessage(FaceMessages.notAuthorizedMsg);
          callJsResult(webView, "-4", timestamp);
          if (callback != null) {
            callback.onResult(false, false, timestamp, 0f, null);
          }
        }
      }
    });
  }
  
  public static void callJsResult(final WebViewHost webView, final String result, final String timestamp) {
    if (webView == null) {
      return;
    }
    // Off the main thread the call reposts itself and returns, so the progress dismissal and
    // loadUrl below always run on the main thread.
    if (!AppContextHelper.INSTANCE.isMainThread()) {
      AppContextHelper.INSTANCE.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          callJsResult(webView, result, timestamp);
        }
      });
      return;
    }
    DialogUtils2.INSTANCE.dismissProgress();
    try {
      // 调用JS方法处理回调结果
      webView.loadUrl("javascript:appRpResult('" + result + "','" + timestamp + "')");
    } catch (Exception e) {
      // Errors from loadUrl are swallowed, except that the message is shown in a dialog when
      // DebugConfig.enabled is set.
      if (DebugConfig.enabled) {
        DialogUtils2.INSTANCE.showSimpleDialog(e.getMessage());
      }
    }
  }
}
