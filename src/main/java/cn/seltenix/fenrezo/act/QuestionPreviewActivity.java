/*
 * Question preview built on the video-record screen: the recording hooks are overridden so nothing
 * is recorded or saved. Only the progress display advances, and back or end-record just closes the
 * screen.
 */
package cn.seltenix.fenrezo.act;

import android.view.View;

/**
 * 题目预览
 */
public class QuestionPreviewActivity extends YksVideoRecordActivity {

	@Override
	public String getTitleText() {
		return "网络考试考题预览";
	}

	@Override
	public boolean checkPaperStage() {
		// Resets the record view and returns false on every call.
		this.resetRecordView();
		return false;
	}

	@Override
	public int startRecord(int timeout) {
		// Only a zero timeout shows the progress view and fires a room event with null. The return
		// value is always 0.
		if (timeout == 0) {
			progressView.setVisibility(View.VISIBLE);
			this.onRoomEvent(null);
		}
		return 0;
	}

	@Override
	public void onRecordTick(long recordSeconds, boolean isEnoughTime) {
		// Keeps the elapsed seconds and redraws the progress. The enough-time flag is ignored.
		this.recordSeconds = recordSeconds;
		this.updateProgress(recordSeconds);
	}

	@Override
	public boolean saveRecordData(int state, boolean isPlatform) {
		// Reports success without storing anything.
		return true;
	}

	@Override
	public void startRecordMonitor(boolean needReset) {
	}

	@Override
	public void onRecordStateChanged(boolean isRecording, boolean needFlush) {
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public void onEndRecordClicked() {
		this.finish();
	}

}
