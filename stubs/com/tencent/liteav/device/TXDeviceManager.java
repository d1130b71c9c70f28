// Stand-in for the Tencent LiteAV SDK (its native engine does not load on the JVM): the device manager, which only remembers the chosen camera.
package com.tencent.liteav.device;

public class TXDeviceManager {
    private boolean frontCamera = true;

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void switchCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }
}
