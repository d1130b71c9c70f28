/*
 * A CameraX Quirk marker; isAvailable checks at run time that the device's API level is at least
 * 21.
 */
package app.camera.impl;

import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.camera.core.impl.Quirk;

/**
 * Marks a device whose camera is driven through the Camera2 API.
 */
@RequiresApi(21)
public class Camera2Impl implements Quirk {
    /** Camera2 is present from API 21. */
    public static boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
