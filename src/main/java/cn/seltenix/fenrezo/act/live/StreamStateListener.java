/*
 * Changes the owning activity's button to the stop label once recording reports success; a failed
 * result or onRecordingFailed leaves the label as it was.
 */
package cn.seltenix.fenrezo.act.live;

import app.screen.ScreenRecorder;

public class StreamStateListener implements ScreenRecorder.RecorderCallback {
    private final ScreenRecordActivity activity;

    public StreamStateListener(ScreenRecordActivity act) {
        this.activity = act;
    }

    @Override
    public void onRecordingResult(boolean success) {
        if (success) activity.startButton.setText("结束录屏推流");
    }

    @Override
    public void onRecordingFailed() {

    }
}
