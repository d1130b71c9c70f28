// Stand-in for the Tencent LiteAV SDK (its native engine does not load on the JVM): the room's constants and parameter holders.
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTCAppSceneLIVE = 1;

    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;
    public static final int TRTC_VIDEO_STREAM_TYPE_SUB = 2;

    public static final int TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = 0;
    public static final int TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT = 1;

    public static final int TRTCRoleAnchor = 20;
    public static final int TRTCRoleAudience = 21;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public String strRoomId;
        public int role;
        public String streamId;
    }

    /**
     * The SDK's frame carries the PCM data, sample rate and channel count; this one has no fields.
     */
    public static class TRTCAudioFrame {
    }

    public static class TRTCLocalRecordingParams {
        public String filePath;
        /** Progress callback interval in milliseconds. */
        public int interval;
    }

    public static class TRTCRenderParams {
        public int mirrorType;
    }

    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoResolutionMode;
        public int videoFps;
        public int videoBitrate;
        public boolean enableAdjustRes;
    }

    public static class TRTCScreenShareParams {
    }
}
