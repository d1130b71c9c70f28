// Stand-in for the Toaster toast library (not served by any registry): shows each message as a
// platform Toast on the main thread, with the gravity and style given at init.
package toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastUtils {
    private static Application application;
    private static IToastStyle style;
    private static boolean debug;
    private static int gravity = Gravity.BOTTOM;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    /**
     * The strategy argument is ignored, whereas Toaster shows toasts through it.
     */
    public static void init(Application app, Object strategy, IToastStyle toastStyle) {
        application = app;
        style = toastStyle;
        if (toastStyle != null) {
            gravity = toastStyle.getGravity();
        }
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void setGravity(int newGravity) {
        gravity = newGravity;
    }

    public static void showRes(int stringId) {
        if (application != null) {
            show(application.getString(stringId));
        }
    }

    public static void show(CharSequence text) {
        if (application == null || text == null || text.length() == 0) {
            return;
        }
        Runnable showIt = () -> {
            Toast toast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
            // The x offset is always 0, although Toaster's style also supplies an x offset.
            toast.setGravity(gravity, 0, style != null ? style.getYOffset() : 0);
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showIt.run();
        } else {
            MAIN.post(showIt);
        }
    }

    /** How toasts are placed. */
    public interface IToastStyle {
        int getGravity();

        int getYOffset();
    }
}
