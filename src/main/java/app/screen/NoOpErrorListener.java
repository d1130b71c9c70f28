/*
 * MediaRecorder error listener that ignores every error report it receives, doing nothing at all.
 */
package app.screen;

import android.media.MediaRecorder;

public final class NoOpErrorListener implements MediaRecorder.OnErrorListener{

    @Override
    public final void onError(MediaRecorder recorder, int what, int extra) {
    }
}
