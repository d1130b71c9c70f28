/*
 * Bridge handlers that show the exam video model or reload the page on a WebBridgeView. The UI
 * call is posted to the main thread. Nothing happens when the callback is not a WebBridgeView.
 */
package app.bridge;

import app.util.AppContextHelper;
import app.util.JsonUtilsKt;
import app.webbridge.VideoEventCallback;
import app.webview.WebBridgeView;
import cn.seltenix.fenrezo.model.VideoRecordConfig;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class VideoBridge {

    /**
     * Unparsable JSON still shows the model, using a default config. Any duration missing or below
     * 1000 is replaced by 5000. For example, 800 becomes 5000, while 1000 is kept.
     */
    public static void playVideo(String msg, VideoEventCallback callback) {
        Type type = new TypeToken<VideoRecordConfig>(){}.getType();
        VideoRecordConfig videoRecordConfig = JsonUtilsKt.INSTANCE.fromJson(msg, type);
        if (videoRecordConfig == null) {
            videoRecordConfig = new VideoRecordConfig();
        }
        Integer duration = videoRecordConfig.getDuration();
        if (duration == null || duration.intValue() < 1000) {
            videoRecordConfig.setDuration(5000);
        }

        // A copy is needed because videoRecordConfig is reassigned above, and the anonymous
        // Runnable can only capture a variable that is effectively final.
        VideoRecordConfig finalVideoRecordConfig = videoRecordConfig;
        if (callback instanceof WebBridgeView) {
            AppContextHelper.INSTANCE.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback == null) {
                        return;
                    }
                    ((WebBridgeView) callback).showExamModel(finalVideoRecordConfig);
                }
            });
        }
    }

    /**
     * Tells a WebBridgeView callback to reload its page on the main thread.
     */
    public static void notifyPlayFinished(VideoEventCallback callback) {
        if (callback instanceof WebBridgeView) {
            AppContextHelper.INSTANCE.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback == null) {
                        return;
                    }
                    ((WebBridgeView) callback).reloadPage();
                }
            });
        }
    }
}
