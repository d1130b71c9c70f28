/*
 * Reads the active network from ConnectivityManager through the app context and maps the
 * platform's type onto this class's own four codes, so callers don't depend on the platform
 * constants.
 */
package http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.util.AppContextHelper;

/**
 * The type of the active network connection.
 */
public class NetworkUtils {
    public static final int TYPE_NONE = -1;
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_OTHER = 2;

    /**
     * -1 no connection, 0 mobile data, 1 WiFi, 2 any other connected network (ethernet, VPN...).
     */
    public static int getNetworkType() {
        Context context = AppContextHelper.INSTANCE.getAppContext();
        // Before the app context is available there is no way to ask, so the result is no
        // connection.
        if (context == null) {
            return TYPE_NONE;
        }
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return TYPE_NONE;
        }
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as none.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return TYPE_MOBILE;
            case ConnectivityManager.TYPE_WIFI:
                return TYPE_WIFI;
            default:
                return TYPE_OTHER;
        }
    }
}
