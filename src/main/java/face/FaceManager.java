/*
 * Holds one FaceListener and forwards verification success or failure to it, dropping
 * notifications while no listener is set. getInstance creates a shared instance on first use and
 * keeps only the application context.
 */
package face;

import android.content.Context;
import android.graphics.Bitmap;

public class FaceManager {
    public        FaceListener callback;
    public static FaceManager instance;
    public final Context appContext;

    public FaceManager(Context context) {
        // Only the application context is stored, so the Context passed to the first getInstance
        // call is not itself retained.
        appContext = context.getApplicationContext();
    }

    public static FaceManager getInstance(Context context) {
        if (null == instance) {
            instance = new FaceManager(context);
        }
        return instance;
    }


    public void notifyVerified(String name,String identity,float score,Bitmap detectBitmap) {
        if (null != callback) {
            callback.onVerified(name, identity,score,detectBitmap);
        }
    }

    public void notifyFailed(String errorMsg, float score, Bitmap detectBitmap) {
        if (null != callback) {
            callback.onFailed(errorMsg, score, detectBitmap);
        }
    }

    /**
     * Replaces any earlier listener; passing null silences later notifications.
     */
    public void setListener(FaceListener listener) {
        callback = listener;
    }

}
