/*
 * Runs the guide stage before the exam. bindViews and setStageCallback come first. start then
 * hides the question and description buttons, may start a countdown, and shows the guide items one
 * by one in dialogs, each with its cached voice clip. The stage ends either when the guide items
 * run out, which leads to the review stage, or when the countdown ends first, which leads to the
 * formal stage. The stopped flag makes whichever comes first win, and stop cancels the timer and
 * closes the pending dialog.
 */
package app.exam.stage;

import android.view.View;
import android.widget.TextView;

import java.util.Map;

import app.exam.support.SoundPlayer;
import app.exam.support.VoiceCommandPlayer;
import app.exam.timer.CountDownTimer2;
import app.fenrezo.db.FenreZoLogDao;
import app.model.guide.ExamStage;
import app.model.guide.GuideItem;
import app.util.DateUtils2;
import audio.AudioPlayer;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;
import fenrezo.dialog.ExamDialogs;

/**
 * 考试指引阶段:按引导顺序逐项弹出考前准备提示(并播放该项语音),同时显示指引阶段倒计时。
 * 全部引导完成后进入审题阶段;倒计时先结束时直接进入正式阶段。
 */
public class ExamGuideController {

    public interface StageCallback {
        void onGuideStarted();

        void onGuideFinished();

        /** stage: ExamStage.IN_REVIEW_STAGE or ExamStage.IN_FORMAL_STAGE */
        void onStageChanged(Integer stage);
    }

    public final FenreZoConfig exam;
    public View timeLayout;
    public TextView timeTitle;
    public TextView timeText;
    public View questionButton;
    public View descButton;
    public StageCallback stageCallback;
    public CountDownTimer2 countDownTimer;
    public Map<Integer, GuideItem> guideMap;
    public boolean stopped = false;

    public ExamGuideController(FenreZoConfig exam) {
        this.exam = exam;
    }

    public void bindViews(View timeLayout, TextView timeTitle, TextView timeText, View questionButton, View descButton) {
        this.timeLayout = timeLayout;
        this.timeTitle = timeTitle;
        this.timeText = timeText;
        this.questionButton = questionButton;
        this.descButton = descButton;
    }

    public void setStageCallback(StageCallback stageCallback) {
        this.stageCallback = stageCallback;
    }

    public void start() {
        stopped = false;
        if (stageCallback != null) {
            stageCallback.onGuideStarted();
        }
        if (questionButton != null) {
            questionButton.setVisibility(View.GONE);
        }
        if (descButton != null) {
            descButton.setVisibility(View.GONE);
        }
        Long endTime = exam.getSubjectExamEndCountDownTime();
        // The countdown only runs for a positive value; without it the stage ends only when the
        // guides run out.
        if (endTime != null && endTime > 0) {
            if (timeLayout != null) {
                timeLayout.setVisibility(View.VISIBLE);
            }
            if (timeTitle != null) {
                timeTitle.setText("考试指引阶段计时");
            }
            // Ticks every 1000 ms and writes the remaining seconds into timeText in DateUtils2's
            // format.
            countDownTimer = new CountDownTimer2(endTime, 1000L, new CountDownTimer2.CountDownListener() {
                @Override
                public void onTick(long secondsLeft) {
                    if (timeText != null) {
                        timeText.setText(DateUtils2.formatDurationSeconds(secondsLeft));
                    }
                }

                @Override
                public void onFinish() {
                    log("考试指引阶段时间结束,进入正式阶段");
                    finishStage(ExamStage.IN_FORMAL_STAGE);
                }
            });
            countDownTimer.start();
        }
        guideMap = exam.getExamGuideMap();
        log("进入考试指引阶段,引导项数量:" + (guideMap == null ? 0 : guideMap.size()));
        // Guide numbers start at 1; a null map ends the stage at once with the review stage.
        showGuide(1);
    }

    /** 显示第guideNo项引导,没有该项时引导结束 */
    public final void showGuide(int guideNo) {
        if (stopped) {
            return;
        }
        GuideItem item = guideMap == null ? null : guideMap.get(guideNo);
        // The first missing number ends the guides. With items 1, 2 and 3, confirming item 3 asks
        // for 4 and finishes. With only items 1 and 3, only item 1 is ever shown.
        if (item == null) {
            if (stageCallback != null) {
                stageCallback.onGuideFinished();
            }
            log("考试指引完成");
            finishStage(ExamStage.IN_REVIEW_STAGE);
            return;
        }
        ExamDialogs.showPrepareGuideDialog(item.getGuideContent(), guideNo, guideMap.size(), index -> {
            AudioPlayer.release();
            showGuide(guideNo + 1);
        });
        if (item.getGuideAudio() != null) {
            String path = VoiceCommandPlayer.getCachedPath(item.getGuideAudio().getUrl());
            // Only a clip already in the local cache is played; with an uncached or empty path the
            // dialog is shown without sound.
            if (path != null && path.length() > 0) {
                SoundPlayer.playMedia(path, null);
            }
        }
    }

    public final void finishStage(Integer stage) {
        // Example: the timer ends while item 2 is open. stop cancels the timer and dismisses the
        // dialog, and the formal stage is reported. Any later call finds stopped set and returns.
        if (stopped) {
            return;
        }
        // stop runs before the callback, so the timer and the dialog are gone before the next
        // stage starts.
        stop();
        if (stageCallback != null) {
            stageCallback.onStageChanged(stage);
        }
    }

    public void stop() {
        stopped = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        DialogUtils2.INSTANCE.dismissPendingDialog();
    }

    public final void log(String msg) {
        FenreZoLogDao.saveScopedOperate(msg, exam);
    }
}
