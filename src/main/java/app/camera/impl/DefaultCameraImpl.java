package app.camera.impl;

import androidx.camera.core.impl.l2_2;

import f.t0_2;

@t0_2(21)
public class DefaultCameraImpl implements l2_2 {
    /**
     * Always true, matching its unconditional entry in the registry list.
     */
    public static boolean isAvailable() {
        return true;
    }
}
