package app.camera.impl;

import androidx.camera.core.impl.Quirk;

import androidx.annotation.RequiresApi;

/**
 * Empty subtype of Quirk that adds no methods.
 */
@RequiresApi(21)
public interface CameraApiMarker extends Quirk {
}
