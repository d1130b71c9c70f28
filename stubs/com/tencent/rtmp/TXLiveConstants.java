// Stand-in for the Tencent LiteAV SDK (its native engine does not load on the JVM): the live constants the app passes on.
package com.tencent.rtmp;

public class TXLiveConstants {
    public static final int RENDER_MODE_FULL_FILL_SCREEN = 0;
}
