/*
 * Supplies the identity sent with requests. The user agent is built from the system release, model
 * and app version name. The device id is random, kept in AppSharedPreferences under UDID_KEY,
 * created lazily by getUdid, and overwritten or cleared by setUdid.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

import app.cache.AppSharedPreferences;

/**
 * Identity of this device and app: user agent, a generated device id (udid), model and system
 * version.
 */
public final class DeviceInfo {
    private static final String UDID_KEY = "app_device_udid";

    private DeviceInfo() {
    }

    /** The user agent of the app's requests and pages, with an optional extra token at the end. */
    public static String getUserAgent(String extra) {
        String ua = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                + ") yks/" + AppContextHelper.INSTANCE.getVersionName();
        // With release R, model M and version V the agent is "Mozilla/5.0 (Linux; Android R; M)
        // yks/V"; a null or empty extra adds nothing, and any other extra follows after a space.
        return extra == null || extra.isEmpty() ? ua : ua + " " + extra;
    }

    /** The device id: generated once and kept until setUdid(null) clears it. */
    public static String getUdid(Context context) {
        String udid = AppSharedPreferences.INSTANCE.getString(UDID_KEY);
        if (udid == null || udid.isEmpty()) {
            // A random UUID without dashes, 32 hex characters, is stored at once; an empty stored
            // value is replaced just like a missing one.
            udid = UUID.randomUUID().toString().replace("-", "");
            AppSharedPreferences.INSTANCE.put(UDID_KEY, udid);
        }
        return udid;
    }

    public static void setUdid(String udid) {
        if (udid == null) {
            // After removal, the next getUdid generates a new id; an empty string is stored here
            // but replaced by the next getUdid.
            AppSharedPreferences.INSTANCE.remove(UDID_KEY);
        } else {
            AppSharedPreferences.INSTANCE.put(UDID_KEY, udid);
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceInformation() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
