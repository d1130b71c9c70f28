// Stand-in for the Tencent ThumbPlayer SDK (its native engine does not load on the JVM): a statistics holder, only named as a return type.
package com.tencent.thumbplayer.core.player;

public class TPDynamicStatisticParams {
}
