// Stand-in for the Tencent LiteAV SDK (its native engine does not load on the JVM): the short-video recorder. It keeps what callers set; a record start reads the licence file the app wrote (TXUgcSDK.licence in the app's external files folder) and refuses it with the SDK's licence code -5, always (there is no valid licence), so nothing is ever recorded; no camera, capture or encoding.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class TXUGCRecord {

    /** Only named as a parameter type; no caller implements or calls it. */
    public interface VideoCustomProcessListener {
    }

    /** The SDK's start code for a licence that does not verify. */
    public static final int START_RECORD_ERR_LICENCE_VERIFICATION_FAILED = -5;

    private static TXUGCRecord instance;

    private final Context context;
    private TXRecordCommon.ITXVideoRecordListener recordListener;
    private TXCloudVideoView previewView;
    private final TXUGCPartsManager partsManager = new TXUGCPartsManager();
    private boolean frontCamera = true;
    private boolean mute;
    private int zoom = 1;

    private TXUGCRecord(Context context) {
        this.context = context;
    }

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) {
            instance = new TXUGCRecord(context.getApplicationContext());
        }
        return instance;
    }

    /** Nothing is held by the stand-in, so nothing is released: false. */
    public static boolean releaseUGCSDK() {
        return false;
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        this.recordListener = listener;
    }

    public void setVideoProcessListener(VideoCustomProcessListener listener) {
    }

    /**
     * Always 0 here and no camera opens; the SDK starts the camera preview in the view.
     */
    public int startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig config, TXCloudVideoView view) {
        this.previewView = view;
        if (config != null) frontCamera = config.isFront;
        return 0;
    }

    public int startCameraCustomPreview(TXRecordCommon.TXUGCCustomConfig config, TXCloudVideoView view) {
        this.previewView = view;
        if (config != null) frontCamera = config.isFront;
        return 0;
    }

    public void stopCameraPreview() {
        previewView = null;
    }

    /**
     * Checks the licence before anything is recorded: the licence file the app wrote is read and
     * refused (-5), whatever it holds, and a missing file is refused the same way.
     */
    public int startRecord(String videoPath, String coverPath) {
        readLicence();
        return START_RECORD_ERR_LICENCE_VERIFICATION_FAILED;
    }

    private String readLicence() {
        File dir = context.getExternalFilesDir(null);
        File licence = dir == null ? null : new File(dir, "TXUgcSDK.licence");
        if (licence == null || !licence.isFile()) return null;
        try {
            return new String(Files.readAllBytes(licence.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** No part is ever running (the start is refused), so there is nothing to pause: -1. */
    public int pauseRecord() {
        return -1;
    }

    /** No part is ever running, so there is nothing to stop and no result to report: -1. */
    public int stopRecord() {
        return -1;
    }

    public boolean isRecording() {
        return false;
    }

    public TXUGCPartsManager getPartsManager() {
        return partsManager;
    }

    public boolean switchCamera(boolean isFront) {
        frontCamera = isFront;
        return true;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /**
     * This setter and the ones below it, up to setWatermark, ignore their arguments; in the SDK
     * they change the preview or the recorded video.
     */
    public void setAspectRatio(int ratio) {
    }

    public void setHomeOrientation(int orientation) {
    }

    public void setRenderRotation(int rotation) {
    }

    public void setVideoRenderMode(int mode) {
    }

    public void setVideoRenderMirrorType(int type) {
    }

    public void setVideoEncoderMirror(boolean mirror) {
    }

    public void setVideoResolution(int resolution) {
    }

    public void setWatermark(Bitmap bitmap, TXVideoEditConstants.TXRect rect) {
    }

    /** There is no camera: the frame is what the preview view shows, and null without a preview. */
    public void snapshot(TXRecordCommon.ITXSnapshotListener listener) {
        if (listener == null) return;
        Bitmap frame = null;
        if (previewView != null) {
            frame = Bitmap.createBitmap(Math.max(1, previewView.getWidth()), Math.max(1, previewView.getHeight()),
                    Bitmap.Config.ARGB_8888);
            previewView.draw(new android.graphics.Canvas(frame));
        }
        listener.onSnapshot(frame);
    }

    /**
     * Fixed at 1 here, so setZoom accepts only 1; the SDK reports the camera's largest zoom.
     */
    public int getMaxZoom() {
        return 1;
    }

    public boolean setZoom(int value) {
        if (value < 1 || value > getMaxZoom()) return false;
        zoom = value;
        return true;
    }

    public void release() {
        previewView = null;
        recordListener = null;
    }

    /** The recorded parts, oldest first. */
    public static class TXUGCPartsManager {
        final List<String> parts = new ArrayList<>();

        public List<String> getPartsPathList() {
            return new ArrayList<>(parts);
        }

        public void deleteAllParts() {
            parts.clear();
        }
    }
}
