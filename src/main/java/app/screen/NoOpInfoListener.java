/*
 * MediaRecorder info listener that discards every info event, including the one sent when the
 * duration limit is reached.
 */
package app.screen;

import android.media.MediaRecorder;

public final class NoOpInfoListener implements MediaRecorder.OnInfoListener{

    @Override
    public final void onInfo(MediaRecorder recorder, int what, int extra) {
    }
}
