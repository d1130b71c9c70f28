/*
 * Plain player whose native side is created as a JniUrlPlayer by v1. Both source setters forward
 * only when the NativePlayerBase from w1 is a JniSaasPlayer and otherwise do nothing. SaasPlayer
 * overrides v1 to build a JniSaasPlayer and inherits these setters.
 */
package app.saas.player;

import android.content.Context;

import com.aliyun.player.a_2;
import com.aliyun.player.nativeclass.JniSaasPlayer;
import com.aliyun.player.nativeclass.JniUrlPlayer;
import com.aliyun.player.nativeclass.NativePlayerBase;
import com.aliyun.player.source.BitStreamSource;
import com.aliyun.player.source.UrlSource;

public class UrlPlayer extends a_2 implements SourceSetter {
    public UrlPlayer(Context ctx, String traceID) {
        super(ctx, traceID);
    }

    @Override
    public NativePlayerBase v1(Context ctx) {
        return new JniUrlPlayer(ctx);
    }

    /**
     * The source is forwarded through a2 only for a JniSaasPlayer native object; any other type
     * drops it silently.
     */
    @Override // app.saas.player.SourceSetter
    public void setBitStreamSource(BitStreamSource bitStreamSource) {
        NativePlayerBase nativeplayer = w1();
        if (nativeplayer instanceof JniSaasPlayer) {
            ((JniSaasPlayer) nativeplayer).a2(bitStreamSource);
        }
    }

    @Override // app.saas.player.SourceSetter
    public void T(UrlSource urlSource) {
        NativePlayerBase nativeplayer = w1();
        if (nativeplayer instanceof JniSaasPlayer) {
            ((JniSaasPlayer) nativeplayer).b2(urlSource);
        }
    }
}
