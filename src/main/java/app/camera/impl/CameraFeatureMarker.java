package app.camera.impl;

import androidx.camera.core.impl.l2_2;

import f.t0_2;

/**
 * Empty subtype of l2_2 that adds no methods.
 */
@t0_2(21)
public interface CameraFeatureMarker extends l2_2 {
}
