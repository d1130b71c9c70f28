/*
 * Holds one shared Quirks set, built once at class load from the registry's list, and looks up
 * entries in it by class.
 */
package app.camera.impl;

import androidx.camera.core.impl.Quirk;
import androidx.camera.core.impl.Quirks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

@RequiresApi(21)
public class CameraImplProvider {
    @NonNull
    public static final Quirks provider;
    
    static {
        provider = new Quirks(CameraImplRegistry.getImplementations());
    }
    
    /**
     * Delegates to the shared set and returns null when no entry matches the requested class.
     */
    @Nullable
    public static <T extends Quirk> T getInstance(@NonNull final Class<T> clazz) {
        return CameraImplProvider.provider.get(clazz);
    }
}
