/*
 * Adds a re-record button and an elapsed-time label to the landscape live recording screen.
 * showRecordTip reveals that layout, starts the elapsed clock and shows a notice dialog; it is
 * triggered by startCountdown, or by startRecord with a zero countdown during the record stage.
 * onTimerTick refreshes the label from recordStartTime2. The re-record button asks for
 * confirmation, then restartRecord resets the clock.
 */
package cn.seltenix.fenrezo.act;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import cn.seltenix.caagrade.R;
import app.util.ClickGuard;
import app.util.DateUtils2;

import cn.seltenix.baselibrary.dialog.DialogUtils2;

import androidx.annotation.NonNull;

public class YksYMLiveRecordLanActivity extends YksLiveRecordLandscapeActivity {
    public View tipLayout;
    public TextView timeText;
    public long recordStartTime2;

    private void restartRecord() {
        logRecordInfo("直播录制重试:" + recordSeconds);
        recordStartTime2 = System.currentTimeMillis();
        timeText.setText("00:00");
    }

    public final void showRecordTip() {
        // The visible layout acts as a once-only flag, so a second trigger neither resets the
        // clock nor shows the dialog again.
        if(tipLayout.getVisibility() == View.VISIBLE)
            return;
        tipLayout.setVisibility(View.VISIBLE);
        recordStartTime2 = System.currentTimeMillis();
        Spanned str = Html.fromHtml("该科目可在当前考试时间内进行多次录制，<font color=\"red\">评分以最后一次录制视频为准！</font><br/>");
        DialogUtils2.instance.showSimpleDialog(str);
    }

    @Override
    public void startCountdown() {
        super.startCountdown();
        showRecordTip();
    }

    @Override
    public int startRecord(int countdown) {
        super.startRecord(countdown);
        // Returns 0 whatever super returned.
        if(countdown == 0 && examModel.isRecordStage()) {
            showRecordTip();
        }
        return 0;
    }

    @Override
    public void initViews() {
        super.initViews();
        tipLayout = findViewById(R.id.btmButtonLayout);
        timeText = findViewById(R.id.recordTime);
        // Stays hidden until showRecordTip, so its visibility marks whether the tip was shown.
        tipLayout.setVisibility(View.GONE);
        setClickIds(R.id.reRecordBtn);
    }

    @Override
    public boolean onTimerTick(long ms) {
        boolean b = super.onTimerTick(ms);
        // no recording started yet
        if(recordStartTime2 < 1)
            return b;
        // Example: 2500 ms elapsed gives 2; a result of 0 keeps the "00:00" set by restartRecord.
        long interval = (System.currentTimeMillis() - recordStartTime2) / 1000;
        if(interval > 0) {
            timeText.setText(DateUtils2.formatDurationSeconds(interval));
        }
        return b;
    }

    @Override
    public void onViewClickListener(@NonNull View v) {
        super.onViewClickListener(v);
        if(ClickGuard.instance.isFastClick(v)) {
            return;
        }
        if(v.getId() == R.id.reRecordBtn) {
            Spanned str = Html.fromHtml("重新录制意为再次进行录制，考生可在考试时间内继续录制，<font color=\"red\">评分以最后一次录制视频为准！</font><br/>");
            // Runs only on confirm; restartRecord logs and resets the displayed clock without
            // touching the recorder.
            DialogUtils2.instance.showRunnableDialog("提示", str, "确定", "取消", () -> restartRecord());
        }
    }
}
