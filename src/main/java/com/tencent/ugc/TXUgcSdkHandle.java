/*
 * Handle for camera recording that extends VideoSnapshotHandle, declaring preview start and stop,
 * recording start, pause and stop, audio and video settings, mirroring and render options, a
 * watermark, listener setters and release.
 */
package com.tencent.ugc;

import android.graphics.Bitmap;

import com.tencent.VideoSnapshotHandle;
import com.tencent.YksTXRecordErrorListener;
import com.tencent.rtmp.ui.TXCloudVideoView;

public interface TXUgcSdkHandle extends VideoSnapshotHandle {
    void deleteAllParts();

    String getLastPartPath();

    boolean isRecording();

    int pauseRecord();

    void release();

    void setAspectRatio(int aspectRatio);

    void setCompress(boolean enable);

    void setEnableAEC(boolean enable);

    void setEnableAGC(boolean enable);

    void setEnableANS(boolean enable);

    void setErrorListener(YksTXRecordErrorListener errorListener);

    void setHomeOrientation(int home_orientation);

    void setMute(boolean mute);

    void setRenderRotation(int rotation);

    void setVideoEncoderMirror(boolean frontCameraMirror);

    void setVideoProcessListener(TXUGCRecord.VideoCustomProcessListener listener);

    void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener);

    void setVideoRenderMirrorType(int renderMirror);

    void setVideoRenderMode(int mode);

    void setWatermark(Bitmap bitmap, TXVideoEditConstants.TXRect watermarkRect);

    /**
     * Both preview starters take a config object and a TXCloudVideoView, and return an int.
     */
    int startCameraCustomPreview(TXRecordCommon.TXUGCCustomConfig customConfig, TXCloudVideoView txCloudVideoView);

    int startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig simpleConfig, TXCloudVideoView txCloudVideoView);

    /**
     * Takes separate paths for the video and its cover image; startYksRecord below takes one path.
     */
    int startRecord(String videoPath, String coverPath);

    int startYksRecord(String path);

    void stopCameraPreview();

    int stopRecord();

    /**
     * Takes the wanted camera facing as a flag and returns a boolean.
     */
    boolean switchCamera(boolean isFront);
}
