/*
 * Wraps the recorder returned by TXUGCRecord.getInstance behind the TXUgcSdkHandle interface, and
 * nearly every method forwards to it unchanged. The three audio-processing flags are only stored
 * on the handle. startCameraCustomPreview copies them into the custom config, so they must be set
 * before that call. startYksRecord derives the cover path from the video path. release stops the
 * preview, frees the recorder and drops the error listener.
 */
package app.sdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.YksTXRecordErrorListener;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;
import com.tencent.ugc.TXUgcSdkHandle;
import com.tencent.ugc.TXVideoEditConstants;

import java.util.List;

/**
 * The app's recorder handle over the UGC short-video recorder (TXUGCRecord). Created by
 * UgcSdkUtils.createRecorder; audio processing flags are kept here and handed to the recorder
 * through the custom preview config.
 */
public class UgcRecordHandle implements TXUgcSdkHandle {
    /**
     * The SDK recorder that every call is forwarded to; it is fixed for the life of the handle.
     */
    private final TXUGCRecord record;
    private YksTXRecordErrorListener errorListener;
    /**
     * Only startCameraCustomPreview reads these flags; startCameraSimplePreview starts without
     * them.
     */
    private boolean enableAEC;
    private boolean enableAGC;
    private boolean enableANS;
    private boolean compress;

    /**
     * createRecorder passes the application context here, so the handle holds no Activity.
     */
    public UgcRecordHandle(Context context) {
        this.record = TXUGCRecord.getInstance(context);
    }

    @Override
    public void deleteAllParts() {
        record.getPartsManager().deleteAllParts();
    }

    /** The path of the newest finished part, or null before the first one. */
    @Override
    public String getLastPartPath() {
        List<String> parts = record.getPartsManager().getPartsPathList();
        return parts.isEmpty() ? null : parts.get(parts.size() - 1);
    }

    @Override
    public boolean isRecording() {
        return record.isRecording();
    }

    @Override
    public int pauseRecord() {
        return record.pauseRecord();
    }

    @Override
    public void release() {
        // The preview is stopped before release, so callers need not stop it first.
        record.stopCameraPreview();
        record.release();
        errorListener = null;
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        record.setAspectRatio(aspectRatio);
    }

    @Override
    public void setCompress(boolean enable) {
        this.compress = enable;
    }

    @Override
    public void setEnableAEC(boolean enable) {
        this.enableAEC = enable;
    }

    @Override
    public void setEnableAGC(boolean enable) {
        this.enableAGC = enable;
    }

    @Override
    public void setEnableANS(boolean enable) {
        this.enableANS = enable;
    }

    @Override
    public void setErrorListener(YksTXRecordErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setHomeOrientation(int homeOrientation) {
        record.setHomeOrientation(homeOrientation);
    }

    @Override
    public void setMute(boolean mute) {
        record.setMute(mute);
    }

    @Override
    public void setRenderRotation(int rotation) {
        record.setRenderRotation(rotation);
    }

    @Override
    public void setVideoEncoderMirror(boolean frontCameraMirror) {
        record.setVideoEncoderMirror(frontCameraMirror);
    }

    @Override
    public void setVideoProcessListener(TXUGCRecord.VideoCustomProcessListener listener) {
        record.setVideoProcessListener(listener);
    }

    @Override
    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        record.setVideoRecordListener(listener);
    }

    @Override
    public void setVideoRenderMirrorType(int renderMirror) {
        record.setVideoRenderMirrorType(renderMirror);
    }

    @Override
    public void setVideoRenderMode(int mode) {
        record.setVideoRenderMode(mode);
    }

    @Override
    public void setWatermark(Bitmap bitmap, TXVideoEditConstants.TXRect watermarkRect) {
        record.setWatermark(bitmap, watermarkRect);
    }

    @Override
    public int startCameraCustomPreview(TXRecordCommon.TXUGCCustomConfig customConfig, TXCloudVideoView txCloudVideoView) {
        // A null config is passed on as it is, without the flags.
        if (customConfig != null) {
            // Overwrites whatever AEC, AGC and ANS values the caller put in the config with those
            // set on this handle.
            customConfig.enableAEC = enableAEC;
            customConfig.enableAGC = enableAGC;
            customConfig.enableANS = enableANS;
        }
        // The SDK's result code is returned as is; UgcSdkUtils.onPreviewInitFailed logs a failing
        // one.
        return record.startCameraCustomPreview(customConfig, txCloudVideoView);
    }

    @Override
    public int startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig simpleConfig, TXCloudVideoView txCloudVideoView) {
        return record.startCameraSimplePreview(simpleConfig, txCloudVideoView);
    }

    @Override
    public int startRecord(String videoPath, String coverPath) {
        // The SDK's result code comes back unchanged; UgcSdkUtils.onRecordInitError builds the
        // user's tip from a failing one.
        return record.startRecord(videoPath, coverPath);
    }

    /** Records to path, with the cover image next to it (same name, .jpg). */
    @Override
    public int startYksRecord(String path) {
        // A null path returns -1 without touching the recorder.
        if (path == null) return -1;
        int dot = path.lastIndexOf('.');
        // Only a dot after the first character counts: "/v/a.mp4" gives "/v/a.jpg", "clip" gives
        // "clip.jpg" and ".mp4" gives ".mp4.jpg".
        String coverPath = (dot > 0 ? path.substring(0, dot) : path) + ".jpg";
        return record.startRecord(path, coverPath);
    }

    @Override
    public void stopCameraPreview() {
        record.stopCameraPreview();
    }

    @Override
    public int stopRecord() {
        return record.stopRecord();
    }

    @Override
    public boolean switchCamera(boolean isFront) {
        return record.switchCamera(isFront);
    }

    @Override
    public void snapshot(TXRecordCommon.ITXSnapshotListener listener) {
        record.snapshot(listener);
    }

    @Override
    public void setVideoResolution(int resolution) {
        record.setVideoResolution(resolution);
    }

    @Override
    public int getMaxZoom() {
        return record.getMaxZoom();
    }

    @Override
    public boolean setZoom(int zoom) {
        return record.setZoom(zoom);
    }
}
