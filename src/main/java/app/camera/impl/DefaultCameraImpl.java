/*
 * Fallback Quirk entry whose availability check always returns true.
 */
package app.camera.impl;

import androidx.camera.core.impl.Quirk;

import androidx.annotation.RequiresApi;

@RequiresApi(21)
public class DefaultCameraImpl implements Quirk {
    public static boolean isAvailable() {
        return true;
    }
}
