// Stand-in for the Aliyun Player SDK (not served by any registry): a generic play source, and the
// DRM callback type that goes with it; the player only stores them.
package com.aliyun.player;

public class PlayerSource {

    public interface DrmInfoCallback {
    }
}
