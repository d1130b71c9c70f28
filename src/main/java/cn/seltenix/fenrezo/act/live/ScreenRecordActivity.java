/*
 * One button toggles screen recording. A click with no recorder, or with one that is not
 * recording, creates a fresh ScreenRecorder and asks for capture. The system answer comes back
 * through onActivityResult and is forwarded to the recorder, whose callback StreamStateListener
 * switches the label. A second click stops recording and restores the label, and finish stops any
 * recorder still held.
 */
package cn.seltenix.fenrezo.act.live;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.mvp.BaseActivity2;
import app.screen.ScreenRecorder;
import cn.seltenix.caagrade.R;

public class ScreenRecordActivity extends BaseActivity2 {
    public TextView startButton;
    public ScreenRecorder screenRecorder;

    @Override
    public int getLayoutId() {
        return R.layout.act_screen_record;
    }

    @Override
    public String getTitleText() {
        return "录屏";
    }

    @Override
    public void initData() {
        startButton.setOnClickListener(this::onRecordButtonClick);
    }

    @Override
    public void initViews() {
        startButton = findViewById(R.id.start);
    }

    private void onRecordButtonClick(View v) {
        if (screenRecorder == null || !screenRecorder.isRecording()) {
            // A new recorder for each start, so no state from an earlier session carries over.
            screenRecorder = new ScreenRecorder(this, new StreamStateListener(this));
            screenRecorder.requestCapture();
        } else {
            screenRecorder.stopRecording();
            startButton.setText("开始录屏推流");
        }
    }

    @Override
    public void finish() {
        if (screenRecorder != null) screenRecorder.stopRecording();
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (screenRecorder == null) return;
        // Ignores results for other requests, so only the capture answer reaches the recorder.
        if (requestCode != screenRecorder.getRequestCode()) return;
        screenRecorder.onActivityResult(requestCode, resultCode, data);
    }
}
