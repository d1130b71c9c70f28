// Stand-in for the Aliyun Player SDK (not served by any registry): the player factory; g(context)
// makes a new SaasPlayer, the app-side player that accepts URL and VidAuth sources.
package com.aliyun.player;

import android.content.Context;

import app.saas.player.SaasPlayer;
import app.saas.player.SaasSourceHandler;

public final class d_2 {
    private d_2() {
    }

    public static SaasSourceHandler g(Context context) {
        return new SaasPlayer(context, null);
    }
}
