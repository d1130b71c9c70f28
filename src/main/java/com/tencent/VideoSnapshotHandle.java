/*
 * Lets exam code take a frame and adjust the camera without knowing which recorder is behind it.
 * The snapshot arrives through the SDK's listener, and setZoom reports success as a boolean.
 */
package com.tencent;

import com.tencent.ugc.TXRecordCommon;

/**
 * The app's camera handle as the exam code sees it: a frame snapshot plus resolution and zoom.
 * Implemented by the TRTC room manager and, through TXUgcSdkHandle, by the recorder handle.
 */
public interface VideoSnapshotHandle {
    void snapshot(TXRecordCommon.ITXSnapshotListener listener);

    void setVideoResolution(int resolution);

    int getMaxZoom();

    boolean setZoom(int zoom);
}
