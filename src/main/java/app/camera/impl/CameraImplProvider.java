package app.camera.impl;

import androidx.camera.core.impl.l2_2;
import androidx.camera.core.impl.m2_2;

import f.m0_2;
import f.o0_2;
import f.t0_2;

@t0_2(21)
public class CameraImplProvider {
    @m0_2
    public static final m2_2 provider;
    
    static {
        // Built once at class load, so Camera2Impl availability is checked only then.
        provider = new m2_2(CameraImplRegistry.getImplementations());
    }
    
    @o0_2
    public static <T extends l2_2> T getInstance(@m0_2 final Class<T> clazz) {
        return CameraImplProvider.provider.b(clazz);
    }
}
