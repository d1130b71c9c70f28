/*
 * Builds the list given to the provider: Camera2Impl only when it reports itself available, then
 * DefaultCameraImpl in every case.
 */
package app.camera.impl;

import androidx.camera.core.impl.Quirk;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(21)
public class CameraImplRegistry {
    @NonNull
    public static List<Quirk> getImplementations() {
        final ArrayList list = new ArrayList();
        if (Camera2Impl.isAvailable()) {
            list.add(new Camera2Impl());
        }
        // Added unconditionally, so the list is never empty.
        list.add(new DefaultCameraImpl());
        return list;
    }
}
