package app.camera.impl;

import androidx.camera.core.impl.l2_2;

import f.m0_2;
import f.t0_2;

import java.util.ArrayList;
import java.util.List;

@t0_2(21)
public class CameraImplRegistry {
    @m0_2
    public static List<l2_2> getImplementations() {
        final ArrayList list = new ArrayList();
        // Camera2Impl is added first when available, and DefaultCameraImpl is always appended, so
        // the list is never empty.
        if (Camera2Impl.isAvailable()) {
            list.add(new Camera2Impl());
        }
        list.add(new DefaultCameraImpl());
        return list;
    }
}
