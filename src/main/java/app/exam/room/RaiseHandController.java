/*
 * Runs the raise-hand button, the command banner and the communication and broadcast icons of an
 * exam screen, on either the master or the slave device. The constructor finds the views once
 * through initViews and sets their visibility from the exam config and the slave flag. A tap on
 * the raise-hand button opens a confirm dialog that leads to requestRaiseHand, which logs the
 * attempt, posts the request and starts a lockout. Each later call to onCountdownTick counts the
 * lockout down until the button is enabled again. Updates that may arrive off the main thread are
 * sent back to it before any view is touched.
 */
package app.exam.room;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppContextHelper;
import app.util.DateUtils2;
import app.util.DensityUtils;
import cn.seltenix.caagrade.R;
import app.fenrezo.db.FenreZoLogDao;
import app.http.HttpClientHelper;
import app.log2.ApiEndpoints;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class RaiseHandController {
    public final Activity activity;
    public final FenreZoConfig exam;
    /**
     * Decides which raise-hand view is used, which machinePosition is sent and whether the
     * elapsed-time counter is shown.
     */
    public final boolean slave;
    public final boolean raiseHandAllowed = true;

    public View commandLayout;
    public TextView commandText;
    public ImageView communicationView;
    public ImageView broadcastView;
    public TextView raiseHandView;
    public TextView countTimeView;
    public View tipView;

    /**
     * buildRaiseHandParams sets countingDown and elapsedSeconds together and tickCountdown clears
     * them together; ticks do nothing while countingDown is false.
     */
    public boolean countingDown = false;
    public Integer elapsedSeconds = 0;
    /**
     * Length of the lockout, counted in calls to tickCountdown rather than in measured time.
     */
    public final Integer countdownSeconds = 60;

    public RaiseHandController(Activity activity, FenreZoConfig exam, boolean slave) {
        this.activity = activity;
        this.exam = exam;
        this.slave = slave;
        // Views are looked up once here, so later methods work only on the cached fields.
        initViews();
    }

    public final void initViews() {
        if (activity == null) return;

        commandLayout = activity.findViewById(R.id.commandLayout);
        if (commandLayout != null) {
            tipView = commandLayout.findViewById(R.id.tip);
            commandText = commandLayout.findViewById(R.id.textCommand);
        }

        ViewGroup trtcRecordLayout = activity.findViewById(R.id.trtcRecordLayout);
        // Without the record layout the method stops here and leaves the count, communication,
        // broadcast and raise-hand fields null; several later methods return early when they find
        // those nulls.
        if (trtcRecordLayout == null) return;

        countTimeView = trtcRecordLayout.findViewById(R.id.countTime);
        communicationView = trtcRecordLayout.findViewById(R.id.communicationView);
        broadcastView = trtcRecordLayout.findViewById(R.id.broadcastView);
        if (broadcastView != null) {
            broadcastView.setClickable(true);
            // Tapping the broadcast icon reopens a command banner that hideCommandLayout or an
            // empty command text has closed.
            broadcastView.setOnClickListener(this::showCommandLayout);
        }

        // The slave's button sits inside the record layout, while the master's button sits in the
        // question area.
        if (slave) {
            raiseHandView = trtcRecordLayout.findViewById(R.id.slaveRaiseHandView);
        } else {
            View questionsRoot = activity.findViewById(R.id.examQuestionsRootLayout);
            raiseHandView = questionsRoot.findViewById(R.id.masterRaiseHandView);
        }

        // In Trtc mode only the slave shows the elapsed-time counter. In other modes the whole
        // record layout is hidden.
        if (exam.isTrtc()) {
            trtcRecordLayout.setVisibility(View.VISIBLE);
            if (!slave) {
                countTimeView.setVisibility(View.GONE);
            } else {
                countTimeView.setVisibility(View.VISIBLE);
            }
        } else {
            trtcRecordLayout.setVisibility(View.GONE);
        }

        adjustLayoutPosition(trtcRecordLayout);

        if (raiseHandView != null) {
            // Only the slave gets a tap listener here. The master's button stays hidden until
            // showRaiseHandButton runs.
            if (exam.isShowHandUp() && slave) {
                raiseHandView.setVisibility(View.VISIBLE);
                raiseHandView.setClickable(true);
                raiseHandView.setOnClickListener(this::onSlaveTap);
            } else {
                raiseHandView.setVisibility(View.GONE);
            }
        }
    }

    public void release() {
    }

    /**
     * 调整横竖屏布局
     */
    public final void adjustLayoutPosition(ViewGroup layout) {
        // Landscape placement applies only to the master. It is queued with post so the layout's
        // width is read when the view's message queue runs it, not during construction.
        if (exam != null && exam.isLandscape()) {
            if (communicationView != null && layout != null && !slave) {
                communicationView.post(() -> placeLandscapeViews(layout));
            }
        } else {
            if (communicationView != null) {
                communicationView.post(this::placePortraitViews);
            }
        }
    }

    private void placeLandscapeViews(ViewGroup trtcRecordLayout) {
        // X is the layout width minus 228, 112 and 25 dp, each converted on its own. For example,
        // at 2 px per dp and a width of 2000 px, X = 2000 - 456 - 224 - 50 = 1270.
        float communicationX = trtcRecordLayout.getWidth() - DensityUtils.INSTANCE.dpToPx(activity, 340f - 112f) - DensityUtils.INSTANCE.dpToPx(activity, 112f) - DensityUtils.INSTANCE.dpToPx(activity, 25f);
        float communicationY = DensityUtils.INSTANCE.dpToPx(activity, 15f);
        communicationView.setX(communicationX);
        communicationView.setY(communicationY);
        broadcastView.setX(communicationX);
        broadcastView.setY(communicationY);
    }

    private void placePortraitViews() {
        // Both icons get the same Y, 65 dp above the bottom of the display, and their X is left
        // unchanged.
        float y = activity.getWindowManager().getDefaultDisplay().getHeight() - DensityUtils.INSTANCE.dpToPx(activity, 65f);
        communicationView.setY(y);
        broadcastView.setY(y);
    }

    /**
     * 显示更新时间文本信息
     */
    public void updateTimeText(long startTimestamp) {
        if (slave) {
            // Only the slave writes the counter, matching initViews, which shows countTimeView
            // only for the slave.
            countTimeView.setText(DateUtils2.formatDurationSeconds(startTimestamp));
        }
    }

    public void setCommunicationVisibility(int visibility) {
        if (communicationView == null) return;
        communicationView.setVisibility(visibility);
    }

    public void setBroadcastVisibility(int visibility) {
        if (broadcastView == null) return;
        broadcastView.setVisibility(visibility);
    }

    /**
     * 辅机举手按钮点击事件处理
     */
    private void onSlaveTap(View view) {
        showConfirmDialog();
    }

    public final void showConfirmDialog() {
        // The confirm button runs requestRaiseHand, and the cancel button has no action.
        DialogUtils2.INSTANCE.showDualRunnableDialog(
                "提示",
                "请确认出现不能解决的问题再进行举手操作！点击“继续举手”向老师反馈问题",
                "继续举手", "取消",
                this::requestRaiseHand,null);
    }

    /**
     * 发起举手请求
     */
    private void requestRaiseHand() {
        // The attempt is logged before the parameters are built, so it is recorded even when
        // buildRaiseHandParams returns early.
        sendRaiseHandMessage("辅机发起举手请求");
        buildRaiseHandParams();
    }

    /**
     * 构建举手请求参数
     */
    public final void buildRaiseHandParams() {
        Object roomArrangeId = exam.getRoomArrangeId();
        // A missing roomArrangeId is logged and ends the method before any request is sent or
        // lockout starts, so the button stays enabled.
        if (roomArrangeId == null) {
            sendRaiseHandMessage("发起举手请求-roomArrangeId为空");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("roomArrangeId", exam.getRoomArrangeId());
        // The slave sends machinePosition 2 and the master sends 1.
        if (slave) {
            params.put("machinePosition", 2);
        } else {
            params.put("machinePosition", 1);
        }
        params.put("subjectRecordId", exam.getSubjectRecordId());
        // No callback is passed, so the lockout below starts whether or not the request succeeds.
        HttpClientHelper.INSTANCE.post(ApiEndpoints.ExamPaths.raiseHandUrl(), params, null);
        // The button rests through the countdown that tickCountdown runs.
        elapsedSeconds = 0;
        countingDown = true;
        updateRaiseHandButton(false);
    }

    /**
     * 记录操作日志
     */
    public final void sendCommand(String reason) {
        FenreZoLogDao.saveScopedOperate(reason, exam);
    }

    public void sendRaiseHandMessage(String reason) {
        FenreZoLogDao.saveExamOperate(reason, exam);
    }

    /**
     * 显示举手按钮
     */
    public void showRaiseHandButton() {
        if (raiseHandView == null) return;
        // This wires only the master's button. The slave's button was wired in initViews.
        if (slave) return;

        if (exam.isShowHandUp()) {
            raiseHandView.setVisibility(View.VISIBLE);
            raiseHandView.setClickable(true);
            raiseHandView.setOnClickListener(this::onRaiseHandTap);
        } else {
            raiseHandView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新举手按钮
     */
    private void updateRaiseHandButtonLater(boolean enabled) {
        // The main-thread task re-enters updateRaiseHandButton through this method, and on that
        // second pass the thread check passes.
        updateRaiseHandButton(enabled);
    }

    /**
     * 更新举手按钮状态
     */
    public final void updateRaiseHandButton(boolean enabled) {
        if (raiseHandView == null) return;

        AppContextHelper helper = AppContextHelper.INSTANCE;
        if (!helper.isMainThread()) {
            helper.runOnMainThread(() -> updateRaiseHandButtonLater(enabled));
            return;
        }

        if (!enabled) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_video_exam_raise_hand_no);
            if (drawable != null) {
                // setCompoundDrawables draws with the drawable's current bounds, so the bounds are
                // set to its minimum size to give the icon a visible size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            raiseHandView.setCompoundDrawables(drawable, null, null, null);
            // This is the enabled orange with alpha 0x80, so the disabled text is about half
            // transparent.
            raiseHandView.setTextColor(Color.parseColor("#80FF8600"));
        } else {
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_video_exam_raise_hand);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            raiseHandView.setCompoundDrawables(drawable, null, null, null);
            raiseHandView.setTextColor(Color.parseColor("#FF8600"));
        }
        // A disabled view ignores taps, so a second request cannot be started during the lockout.
        raiseHandView.setEnabled(enabled);
    }

    /**
     * 举手按钮点击事件处理
     */
    private void onRaiseHandTap(View view) {
        showConfirmDialog();
    }

    /**
     * 显示命令文本
     */
    public void showCommandText(String text, boolean showTip) {
        if (commandLayout == null || commandText == null) return;

        AppContextHelper helper = AppContextHelper.INSTANCE;
        if (!helper.isMainThread()) {
            // A call from another thread is posted to the main thread through showCommandLater and
            // re-runs this method there.
            helper.runOnMainThread(() -> showCommandLater(text, showTip));
            return;
        }

        // Null or empty text hides both the banner and the broadcast icon.
        if (text == null || text.length() == 0) {
            commandLayout.setVisibility(View.GONE);
            setBroadcastVisibility(View.GONE);
        } else {
            commandLayout.setVisibility(View.VISIBLE);
            commandText.setText(text);

            // When showTip is false the tip is hidden, but the broadcast icon keeps whatever
            // visibility it already had.
            if (showTip) {
                setBroadcastVisibility(View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
            }
        }
    }

    private void showCommandLater(String text, boolean showTip) {
        showCommandText(text, showTip);
    }

    /**
     * 显示命令布局
     */
    private void showCommandLayout(View view) {
        if (commandLayout == null) return;
        commandLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏命令布局
     */
    public void hideCommandLayout() {
        if (commandLayout == null) return;
        commandLayout.setVisibility(View.GONE);
    }

    /**
     * 是否显示命令布局
     */
    public boolean isCommandLayoutVisible() {
        return commandLayout != null && commandLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 处理倒计时文本展示
     */
    public void onCountdownTick() {
        tickCountdown();
    }

    public final void tickCountdown() {
        if (raiseHandView == null) return;
        // Trace: the first tick after a request gives remaining = 60 - 1 = 59 and shows "举手(59s)".
        // The sixtieth tick gives remaining 0, which clears the counter, restores the plain label
        // and enables the button.
        if (!countingDown) return;

        elapsedSeconds++;
        int remaining = countdownSeconds - elapsedSeconds;

        if (remaining <= 0) {
            elapsedSeconds = 0;
            countingDown = false;
            raiseHandView.setText("举手");
            updateRaiseHandButton(true);
            return;
        }

        String text = "举手(" + remaining + "s)";
        raiseHandView.setText(text);
    }
}
