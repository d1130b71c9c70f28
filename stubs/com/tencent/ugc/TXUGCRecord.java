// Stand-in for the Tencent LiteAV SDK (its native engine does not load on the JVM): the short-video recorder. It keeps what callers set and answers through the listener (progress once a second while recording; each closed part is left as an empty file), with no camera, capture or encoding.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TXUGCRecord {

    /** Only named as a parameter type; no caller implements or calls it. */
    public interface VideoCustomProcessListener {
    }

    private static TXUGCRecord instance;

    private TXRecordCommon.ITXVideoRecordListener recordListener;
    private TXCloudVideoView previewView;
    private final TXUGCPartsManager partsManager = new TXUGCPartsManager();
    private String recordingPath;
    private boolean frontCamera = true;
    private boolean mute;
    private int zoom = 1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long recordStartMillis;
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (recordingPath == null) return;
            if (recordListener != null) {
                recordListener.onRecordProgress(System.currentTimeMillis() - recordStartMillis);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) {
            instance = new TXUGCRecord();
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

    /** Starts a part at videoPath; 0 = started, -1 = a recording is already running. */
    public int startRecord(String videoPath, String coverPath) {
        if (recordingPath != null) return -1;
        recordingPath = videoPath;
        recordStartMillis = System.currentTimeMillis();
        handler.postDelayed(progressTick, 1000);
        return 0;
    }

    private void closePart() {
        handler.removeCallbacks(progressTick);
        partsManager.parts.add(recordingPath);
        try {
            File file = new File(recordingPath);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException | SecurityException e) {
            // no file for this part
        }
        recordingPath = null;
    }

    /** Closes the running part into the parts list. */
    public int pauseRecord() {
        if (recordingPath == null) return -1;
        closePart();
        return 0;
    }

    /** Closes the running part and reports the finished recording through the listener. */
    public int stopRecord() {
        if (recordingPath != null) {
            closePart();
        }
        if (recordListener != null) {
            recordListener.onRecordComplete(new TXRecordCommon.TXRecordResult());
        }
        return 0;
    }

    public boolean isRecording() {
        return recordingPath != null;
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

    public int getMaxZoom() {
        return 1;
    }

    public boolean setZoom(int value) {
        if (value < 1 || value > getMaxZoom()) return false;
        zoom = value;
        return true;
    }

    public void release() {
        handler.removeCallbacks(progressTick);
        recordingPath = null;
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
