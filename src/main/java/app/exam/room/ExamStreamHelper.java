/*
 * Builds one set of encoder parameters and applies it to the cloud; a null cloud or config leaves
 * the encoder unchanged.
 */
package app.exam.room;

import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

/**
 * Video encoder settings of the exam stream: orientation from the config, bitrate from the
 * config when it sets one.
 */
public class ExamStreamHelper {
    public static final int DEFAULT_BITRATE = 900;
    public static final int DEFAULT_FPS = 15;
    public static final int DEFAULT_RESOLUTION = 108;

    public static void applyVideoConfig(TRTCCloud trtcCloud, FenreZoConfig config, int mode) {
        if (trtcCloud == null || config == null) return;
        TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();
        // Resolution and frame rate are fixed, whatever the config says.
        param.videoResolution = DEFAULT_RESOLUTION;
        param.videoResolutionMode = config.isLandscape() ? TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE
                : TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        param.videoFps = DEFAULT_FPS;
        Integer bitrate = config.getTrtcVideoBitrate();
        // Example: a config bitrate of 1200 is used as it is, while null, 0 or a negative value
        // falls back to DEFAULT_BITRATE, 900.
        param.videoBitrate = bitrate != null && bitrate > 0 ? bitrate : DEFAULT_BITRATE;
        trtcCloud.setVideoEncoderParam(param);
    }
}
