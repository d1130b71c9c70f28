// Stand-in for the Tencent LiteAV SDK (its native engine does not load on the JVM): the watermark rectangle and the video info record.
package com.tencent.ugc;

public class TXVideoEditConstants {

    /** Position and width as fractions of the frame. */
    public static class TXRect {
        public float x;
        public float y;
        public float width;
    }

    /**
     * The SDK's record also holds width, height, fps and bitrate.
     */
    public static class TXVideoInfo {
        /** Milliseconds. */
        public long duration;
        /** Bytes. */
        public long fileSize;
    }
}
