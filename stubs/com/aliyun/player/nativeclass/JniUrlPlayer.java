// Stand-in for the Aliyun Player SDK (not served by any registry): the native side of a plain
// URL player (made by UrlPlayer.v1); it adds nothing to NativePlayerBase.
package com.aliyun.player.nativeclass;

import android.content.Context;

public class JniUrlPlayer extends NativePlayerBase {
    public JniUrlPlayer(Context context) {
        super(context);
    }
}
