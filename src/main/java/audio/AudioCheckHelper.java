/*
 * Static helpers for the equipment check, pairing a recorder handle for the camera preview with
 * AudioPlayer for the speaker test. Handles come from UgcSdkUtils.createRecorder with the licence
 * file written, and releaseHandle stops and frees them.
 */
package audio;

import com.tencent.ugc.TXUgcSdkHandle;

import app.sdk.UgcSdkUtils;

/**
 * The equipment check's audio and camera pieces: the recorder handle that drives the camera
 * preview, and the loudspeaker test sound.
 */
public class AudioCheckHelper {

    /** The given handle, or a new recorder handle when there is none yet. */
    public static TXUgcSdkHandle obtainHandle(TXUgcSdkHandle handle) {
        if (handle != null) return handle;
        // Passing true makes createRecorder write the licence file before creating the recorder.
        return UgcSdkUtils.createRecorder(true);
    }

    /** Stops the preview and releases the handle. */
    public static void releaseHandle(TXUgcSdkHandle handle) {
        if (handle == null) return;
        handle.stopCameraPreview();
        handle.release();
    }

    /** Plays a raw sound once (the loudspeaker test). */
    public static void playRawAudio(int resId) {
        AudioPlayer.getInstance().playRawResource(resId, null, null);
    }

    public static void stopAudioPlayback() {
        AudioPlayer.stop();
    }

    /** Stops every test sound and frees the player. */
    public static void stopAllChecks() {
        // Playback is stopped before the player is released.
        AudioPlayer.stop();
        AudioPlayer.release();
    }
}
