/*
 * Drives three status text views on an exam screen: a blinking offline or network-error banner, a
 * low-battery notice that fades five times and then hides, and a question reminder. The views are
 * looked up once in the constructor, and each method returns early when its view is missing. The
 * offlineDisplayed flag separates the lasting disconnect tip set by showOfflineTip from transient
 * network errors: while it is true, showNetworkError and hideOfflineTextWhenIdle do nothing, and
 * only dismissOfflineText clears it. setExamInfo must run before showQuestionsRemind, which
 * dereferences examInfo, and before reportMessage, which passes it to the log.
 */
package app.exam.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.exam.support.SoundPlayer;

import cn.seltenix.caagrade.R;

import app.util.AppContextHelper;
import app.util.DensityUtils;

import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import app.fenrezo.db.FenreZoLogDao;

public class ExamStatusBar
{
    public TextView offlineText;
    public TextView batteryText;
    public TextView questionsRemindText;
    public boolean offlineDisplayed = false;
    public boolean batteryLowDisplayed = false;
    public boolean questionsRemindDisplayed = false;
    public FenreZoConfig examInfo;
    /**
     * Holds the one infinite blink running on offlineText. It must be cancelled before a new one
     * replaces it or the view is hidden, or the old animator keeps running on the view.
     */
    private ObjectAnimator offlineAnim;


    /**
     * A null parent leaves all three views null, so every show and hide method later returns
     * without doing anything.
     */
    public ExamStatusBar(ViewGroup parent) {
        if (parent == null) {
            return;
        }
        offlineText = parent.findViewById(R.id.offlineTextView);
        batteryText = parent.findViewById(R.id.remainingBatteryTextView);
        questionsRemindText = parent.findViewById(R.id.examQuestionsRemindTextView);
    }

    // 隐藏考试弹题提醒
    public void hideQuestionsRemind() {
        this.questionsRemindDisplayed = false;
        if (questionsRemindText == null) {
            return;
        }
        questionsRemindText.setVisibility(View.GONE);
    }

    // 隐藏网络错误提示
    public void hideOfflineTextWhenIdle() {
        // A disconnect tip is shown, so this idle hide is ignored and the banner stays until
        // dismissOfflineText.
        if (this.offlineDisplayed) {
            return;
        }
        if ((offlineText == null) || (offlineText.getVisibility() == View.GONE)) {
            return;
        }
        AppContextHelper instance = AppContextHelper.instance;
        // Off the main thread the method reposts itself, and its checks run again on the main
        // thread before the view is touched.
        if (!instance.isMainThread()) {
            instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    hideOfflineTextWhenIdle();
                }
            });
            return;
        }
        cancelOfflineAnim();
        offlineText.setVisibility(View.GONE);
    }

    public void dismissOfflineText() {
        this.offlineDisplayed = false;
        if (offlineText == null) {
            return;
        }
        cancelOfflineAnim();
        offlineText.setVisibility(View.GONE);
    }

    public void showQuestionsRemind() {
        if (questionsRemindText == null) {
            return;
        }
        String tips = examInfo.getQuestionsRemindTip();
        // Tips shorter than three characters are ignored. For example, "ab" leaves the view and
        // questionsRemindDisplayed unchanged.
        if (tips != null && tips.length() >= 3) {
            LinearLayout.LayoutParams remindParams = (LinearLayout.LayoutParams) questionsRemindText.getLayoutParams();
            // 竖屏模式下设置上边距
            if (!examInfo.isLandscape()) {
                remindParams.setMargins(0, DensityUtils.instance.dpToPx(
                    AppContextHelper.instance.getActivityContext(), 70.0F), 0, 0);
            }
            questionsRemindText.setLayoutParams(remindParams);
            questionsRemindDisplayed = true;
            questionsRemindText.setText(tips);
            questionsRemindText.setVisibility(View.VISIBLE);
        }
    }

    public void showNetworkError(final String info) {
        // A banner that is already visible returns here, so a second error neither restarts the
        // blink nor replays the sound.
        if ((offlineText == null) || (offlineText.getVisibility() == View.VISIBLE)) {
            return;
        }
        if (this.offlineDisplayed) {
            return;
        }
        if (info == null || info.length() == 0) {
            return;
        }
        AppContextHelper instance = AppContextHelper.instance;
        if (!instance.isMainThread()) {
            instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showNetworkError(info);
                }
            });
            return;
        }

        offlineText.setText(info);
        offlineText.setVisibility(View.VISIBLE);
        cancelOfflineAnim();
        // Alpha goes from 1.0 to 0.2 in 500 ms and back in REVERSE mode, so one dim-and-brighten
        // cycle takes 1 s and repeats until cancelOfflineAnim.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(offlineText, "alpha", 1.00f, 0.2f);
        alphaAnim.setDuration(500);
        alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnim.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnim.start();
        offlineAnim = alphaAnim;
        SoundPlayer.playSoundUnlessMuted(R.raw.audio_video_exam_neterror);
    }

    public void showOfflineTip(boolean isMaster) {
        if (offlineText == null) {
            return;
        }
        String info;
        if (isMaster) {
            info = "主机异常断开，请尽快连接";
        }
        else {
            info = "辅机异常断开,请尽快连接";
        }
        // Logs only on the first display. Repeat calls update the text and restart the blink
        // without logging again. Unlike showNetworkError, there is no visibility check, so this
        // replaces a network-error message.
        if (!offlineDisplayed) {
            reportMessage(info);
        }
        offlineText.setText(info);
        offlineText.setVisibility(View.VISIBLE);
        offlineDisplayed = true;
        cancelOfflineAnim();
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(offlineText, "alpha", 1.00f, 0.2f);
        alphaAnim.setDuration(500);
        alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnim.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnim.start();
        offlineAnim = alphaAnim;
    }

    private void cancelOfflineAnim() {
        if (offlineAnim != null) {
            offlineAnim.cancel();
            offlineAnim = null;
        }
    }

    public void showLowBatteryTip(final int batteryLevel) {
        if (batteryText == null) {
            return;
        }
        if (!batteryLowDisplayed) {
            // The log line includes the level, for example [15] for level 15, while the on-screen
            // text below omits the number.
            reportMessage("您手机当前电量["+batteryLevel+"]不足，请充电");
        }
        batteryLowDisplayed = true;
        batteryText.setText("您手机当前电量不足，请充电");
        batteryText.setVisibility(View.VISIBLE);
        // 1000 ms with 4 RESTART repeats gives five fades, about 5 s, after which onAnimationEnd
        // hides the text. batteryLowDisplayed stays true, so later calls do not log again.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(batteryText, "alpha", 1.00f, 0.2f);
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) { ExamStatusBar.this.batteryText.setVisibility(View.GONE); }
        });
        alphaAnim.setDuration(1000);
        alphaAnim.setRepeatCount(4);
        alphaAnim.setRepeatMode(ValueAnimator.RESTART);
        alphaAnim.start();
    }

    /**
     * The master or slave sound plays on every call, even when the tip is already showing.
     */
    public void showOfflineStatus(boolean isMaster) {
        if (isMaster) {
            SoundPlayer.playSoundUnlessMuted(R.raw.audio_video_exam_master_offline_tip);
        }
        else {
            SoundPlayer.playSoundUnlessMuted(R.raw.audio_video_exam_slave_offline_tip);
        }
        showOfflineTip(isMaster);
    }

    public void reportMessage(String msg) {
        FenreZoLogDao.saveScopedOperate(msg, examInfo);
    }

    public void setExamInfo(FenreZoConfig examInfo) {
        this.examInfo = examInfo;
    }
}
