/*
 * Builds the exam dialogs as static methods that show their views through DialogUtils2 and report
 * the user's choice back through StopExamCallback or StageSelectCallback. Ending an exam runs in
 * stages. showStopConfirmDialog either offers to show the paper, or wraps the request in a
 * StopExamRunnable, sometimes after a break-request check. That runnable calls confirmStopExam,
 * which asks for confirmation according to the exam mode. Mode 1 uses showCountdownDialog, mode 2
 * first asks ExamSessionHelper.reportExamSetting whether an early end is allowed, and other modes
 * use a plain two-button dialog. The abandon, preparation-guide and text-command dialogs stand
 * alone, and each is dismissed from its own buttons.
 */
package fenrezo.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.seltenix.caagrade.R;
import app.callback.CopyErrorListener;
import app.exam.support.ExamSessionHelper;
import app.exam.support.SoundPlayer;
import app.exam.ui.ExamStatusBar;
import cn.seltenix.fenrezo.model.MonitorAudioData;
import app.exam.timer.CountDownTimer2;
import app.util.AppContextHelper;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import java.util.Objects;

/**
 * 功能：统一管理考试相关的所有对话框交互，包括结束考试确认、考试准备指引、弃考确认、文本指令提示、倒计时对话框等
 **/
public class ExamDialogs {

    /**
     * 功能：处理结束考试请求，有试卷阶段时先确认展示试卷，否则进入结束确认
     * 适用场景：考试中点击结束考试按钮
     * @param isLocalStopOnly 非强制结束时为 true 则不做处理
     * @param isServerReport 开启检查记录时为 true 则提示辅机不允许结束考试
     * @param stage 考试配置信息
     * @param step 考试状态栏
     * @param showViewAndContent 是否强制结束
     * @param stopableInterface 停止考试回调
     */
    public static void showStopConfirmDialog(boolean isLocalStopOnly, boolean isServerReport, FenreZoConfig stage, ExamStatusBar step, boolean showViewAndContent, StopExamCallback stopableInterface) {
        // When the end is not forced, the request is either ignored or, with paper stages, turned
        // into an offer to show the paper instead of stopping. Only a non-forced request without
        // paper stages falls through to the stop path below, with forceStop false.
        if (!showViewAndContent) {
            if (isLocalStopOnly) {
                return;
            }
            if (stage.hasPaperStages()) {
                // getExamMode returns an Integer that the == comparisons unbox, so it must not be
                // null here.
                Integer examMode = stage.getExamMode();
                if (examMode == 1) {
                    //倒计时
                    showCountdownDialog(5, "提示", stage.getShowPageStageTip(), "再等等", "展示试卷", true, null, () -> {
                        if (stopableInterface != null) {
                            stopableInterface.onPreviewAccepted(false);
                        }
                    });
                } else if (examMode == 2) {
                    // Mode 2 asks ExamSessionHelper whether showing the paper early is allowed.
                    // The answer arrives through onUpdate, while onDone always shows the refusal
                    // message.
                    ExamSessionHelper.reportExamSetting(stage, new ExamSessionHelper.ExamCompletionCallback() {
                        @Override
                        public void onUpdate(boolean ok) {
                            if (ok) {
                                DialogUtils2.INSTANCE.showDualRunnableDialog("提示", "考试时间尚未结束，是否提前展示试卷？", "再等等", "展示试卷", null, () -> {
                                    if (stopableInterface != null) {
                                        stopableInterface.onPreviewAccepted(false);
                                    }
                                });
                            } else {
                                DialogUtils2.INSTANCE.showSimpleDialog("考试时间尚未结束，不允许提前展示试卷");
                            }
                        }

                        @Override
                        public void onDone() {
                            DialogUtils2.INSTANCE.showSimpleDialog("考试时间尚未结束，不允许提前展示试卷");
                        }
                    });
                } else {
                    // Any other mode confirms with a plain two-button dialog that uses the
                    // configured tip text and has no countdown.
                    DialogUtils2.INSTANCE.showDualRunnableDialog("提示", stage.getShowPageStageTip(), "再等等", "展示试卷", null, () -> {
                        if (stopableInterface != null) {
                            stopableInterface.onPreviewAccepted(false);
                        }
                    });
                }
                // Returning here keeps a paper-stage request from also reaching the stop path.
                return;
            }
        }
        // The runnable carries showViewAndContent as its forceStop flag, so confirmStopExam later
        // treats a forced request differently from a normal one.
        StopExamRunnable stopExamRunnable = new StopExamRunnable(showViewAndContent, stage, stopableInterface);
        Runnable finishCheckRunnable = stopExamRunnable;
        boolean openCheckRecord = stage.isOpenCheckRecord();
        // Only a forced end with check recording enabled goes through the break-request check.
        // Every other request goes straight to confirmStopExam.
        if (showViewAndContent && openCheckRecord) {
            // When isServerReport is set, the request is refused before the check is even made.
            if (isServerReport) {
                DialogUtils2.INSTANCE.showSimpleDialog("主机仍在考试中，辅机不允许结束考试");
                return;
            }
            // The break-request result goes to onFinishCheckResult, whose first boolean decides
            // whether a refusal message can be shown.
            ExamSessionHelper.handleBreakRequest(2, false, stage, step, true, (checkingFinish, ok) -> onFinishCheckResult(finishCheckRunnable, checkingFinish, ok));
        } else {
            stopExamRunnable.run();
        }
    }

    /**
     * 功能：处理考试结束前的检查结果
     * 适用场景：点击结束考试按钮后的逻辑分发
     * @param stopExamRunnable 停止考试执行体
     * @param isServerReport 为 true 时提示辅机不允许结束考试
     * @param canStop 为 true 时直接结束
     */
    private static void onFinishCheckResult(Runnable stopExamRunnable, boolean isServerReport, boolean canStop) {
        // The stop runnable runs in every case except canStop false with isServerReport true. For
        // example, isServerReport false with canStop false still runs it.
        if (canStop) {
            stopExamRunnable.run();
            return;
        }
        if (isServerReport) {
            // 主机仍在考试中，辅机不允许结束考试
            DialogUtils2.INSTANCE.showSimpleDialog("主机仍在考试中，辅机不允许结束考试");
        } else {
            stopExamRunnable.run();
        }
    }

    /**
     * 功能：通知考试停止
     * 适用场景：停止考试回调
     */
    private static void notifyStopAccepted(StopExamCallback callback) {
        // A null callback turns the stop notification into a no-op.
        if (callback != null) {
            callback.onStopAccepted();
        }
    }

    /**
     * 功能：显示弃考原因输入弹窗
     * 适用场景：提交弃考原因
     * @param listener 提交弃考原因的回调
     */
    public static void showAbandonDialog(final CopyErrorListener<String> listener) {
        // The dialog view is inflated against the activity context from AppContextHelper, and the
        // same context is later used to show it.
        Context context = AppContextHelper.instance.getActivityContext();
        View view = View.inflate(context, R.layout.layout_fenrezo_abandon_dialog, null);
        view.setVisibility(View.VISIBLE);
        final EditText reasonEditText = view.findViewById(R.id.et_cause);
        final Button cancelBtn = view.findViewById(R.id.btn_cancel);
        final Button confirmBtn = view.findViewById(R.id.btn_confirm);
        //弃考理由
        reasonEditText.setSingleLine(false);                  //关闭单行模式
        reasonEditText.setHorizontallyScrolling(false);       //关闭水平滚动
        reasonEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables confirm, including text of only spaces, which passes
                // this check but reaches the listener as an empty string after the trim on
                // confirm. The two color resources mark the enabled and disabled look.
                if (s != null && s.length() > 0) {
                    confirmBtn.setEnabled(true);
                    confirmBtn.setTextColor(AppContextHelper.instance.getColorCompat(R.color.blue_3B6BFF));
                } else {
                    confirmBtn.setEnabled(false);
                    confirmBtn.setTextColor(AppContextHelper.instance.getColorCompat(R.color.blue_3B6BFF05));
                }
            }
        });
        // 取消按钮点击事件
        cancelBtn.setOnClickListener(v -> {
            // Cancel closes the dialog without calling the listener, so no reason is reported.
            DialogUtils2.INSTANCE.dismissCurrentDialog();
        });
        //弃考按钮，默认禁用
        confirmBtn.setEnabled(false);
        // The button must be disabled up front because the watcher only runs after a text change.
        // On confirm, the listener receives the trimmed reason before the dialog is dismissed.
        confirmBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onResult(reasonEditText.getText().toString().trim());
            }
            DialogUtils2.INSTANCE.dismissCurrentDialog();
        });
        // 显示对话框
        DialogUtils2.INSTANCE.showViewInternal(context, view, false);
    }

    /**
     * 功能：显示考前准备分步引导弹窗
     * 适用场景：考前准备步骤引导
     * @param stageName 引导提示内容
     * @param stageIndex 当前步骤序号
     * @param progressText 总步骤数
     * @param callback 完成按钮回调
     */
    public static void showPrepareGuideDialog(String stageName, Integer stageIndex, Integer progressText, StageSelectCallback callback) {
        Context context = AppContextHelper.instance.getActivityContext();
        View view = View.inflate(context, R.layout.dialog_guide_stage, null);
        view.setVisibility(View.VISIBLE);
        TextView title = (TextView) view.findViewById(R.id.title);
        if (title != null) {
            // The title shows progress as step/total: stageIndex 2 with progressText 5 reads
            // 考前准备(2/5).
            title.setText("考前准备(" + stageIndex + "/" + progressText + ")");
        }
        TextView message = (TextView) view.findViewById(R.id.message);
        if (message != null) {
            message.setText(stageName);
        }
        //完成引导按钮
        TextView completeBtn = view.findViewById(R.id.completeBtn);
        if (completeBtn != null) {
            // Objects.equals compares the boxed Integers by value, which == does not do reliably
            // outside the small cached range, and it treats two nulls as equal. At 5/5 the button
            // reads 已完成, otherwise 已完成，下一步.
            completeBtn.setText(Objects.equals(stageIndex, progressText) ? "已完成" : "已完成，下一步");
            completeBtn.setOnClickListener(v -> {
                // dismissPendingDialog is called before the callback, so the callback, which
                // receives stageIndex, runs after the dismiss request.
                DialogUtils2.INSTANCE.dismissPendingDialog();
                if (callback != null) {
                    callback.onStageSelected(stageIndex);
                }
            });
        }
        // 显示对话框
        DialogUtils2.INSTANCE.showViewWithListener(view, false, null);
    }



    /**
     * 功能：显示文本指令对话框并播放提示音，关闭时回传指令id
     * 适用场景：显示文本指令对话框
     * @param stage         考试配置信息
     * @param monitorAudioData 指令数据，包含指令id和内容
     */
    public static void showTextCommandDialog(FenreZoConfig stage, MonitorAudioData monitorAudioData) {
        // monitorAudioData must be non-null: its text fills the dialog and its id is reported when
        // the dialog is closed.
        String  text = monitorAudioData.getText();
        Context context = AppContextHelper.instance.getActivityContext();
        View view = View.inflate(context, R.layout.layout_fenrezo_text_command_dialog, null);
        view.setVisibility(View.VISIBLE);
        View tipView = view.findViewById(R.id.tip);
        if (tipView != null) {
            // Hiding the tip view leaves only the command text and the close button.
            tipView.setVisibility(View.GONE);
        }
        TextView textCommandView = (TextView) view.findViewById(R.id.textCommand);
        if (textCommandView != null) {
            textCommandView.setText(text);
        }
        View closeTextCommand = view.findViewById(R.id.closeTextCommand);
        //关闭按钮点击事件
        closeTextCommand.setOnClickListener(v -> {
            // Closing reports the command id with the exam config through
            // ExamSessionHelper.readUserId before dismissing. This button is the only place the id
            // is sent back from this dialog.
            ExamSessionHelper.readUserId(stage, monitorAudioData.getId());
            DialogUtils2.INSTANCE.dismissCurrentDialog();
        });
        // The prompt sound starts before the dialog is shown, with no follow-up action passed.
        SoundPlayer.playSoundThen(R.raw.exam_text_command, null);
        // 显示对话框
        DialogUtils2.INSTANCE.showViewInternal(context, view, false);
    }

    /**
     * 功能：显示考试相关的倒计时对话框
     * 适用场景：考试相关的倒计时对话框如提前展示考试
     * @param duration          倒计时时长（秒）
     * @param title             对话框标题
     * @param message           对话框消息
     * @param positiveText      确定按钮文字（倒计时期间附带剩余秒数）
     * @param negativeText      取消按钮文字
     * @param disMiss           倒计时结束后是否自动关闭对话框
     * @param disMissRunnable 点击确定按钮后执行的任务
     * @param stopable          点击取消按钮后执行的任务
     */
    public static void showCountdownDialog(int duration, String title, String message, String positiveText, String negativeText, boolean disMiss, Runnable disMissRunnable, Runnable stopable) {
        AppContextHelper appContextHelper = AppContextHelper.instance;
        // Android views may only be built and changed on the main thread, so a call from another
        // thread re-posts itself with the same arguments and returns.
        if (!appContextHelper.isMainThread()) {
            appContextHelper.runOnMainThread(() -> showCountdownDialog(duration, title, message, positiveText, negativeText, disMiss, disMissRunnable, stopable));
            return;
        }
        View view = View.inflate(appContextHelper.getActivityContext(), R.layout.dialog, null);
        // 对话框标题
        TextView titleView = (TextView) view.findViewById(R.id.title);
        // 对话框消息
        TextView messageTv = (TextView) view.findViewById(R.id.message);
        //提交
        TextView positiveButton = (TextView) view.findViewById(R.id.positiveButton);
        //取消
        TextView negativeButton = (TextView) view.findViewById(R.id.negativeButton);
        titleView.setText(title);
        messageTv.setText(message);
        // duration * 1000L is computed in long milliseconds, so a large duration cannot overflow
        // int. A duration of 5 gives 5000 ms with a tick every 1000 ms.
        CountDownTimer2 countDownTimer2 = new CountDownTimer2(duration * 1000L, 1000L, new CountDownTimer2.CountDownListener() {
            @Override
            public void onTick(long l) {
                if (positiveButton != null) {
                    positiveButton.setAllCaps(false);
                    // The tick value plus one is shown as seconds: a tick value of 4 with
                    // positiveText 再等等 gives 再等等(5s). setAllCaps(false) keeps the label from being
                    // upper-cased.
                    String s = positiveText + "(" + (l + 1) + "s)";
                    positiveButton.setText(s);
                }
            }

            @Override
            public void onFinish() {
                // Reaching zero only closes the dialog. Neither runnable runs, so a timeout counts
                // as neither choice.
                if (disMiss) {
                    DialogUtils2.INSTANCE.dismissCurrentDialog();
                }
            }
        });
        if (positiveButton != null) {
            // Each button dismisses the dialog, cancels the timer and then runs its own task. With
            // disMiss true, a timer left running would later call dismissCurrentDialog on whatever
            // dialog is current by then.
            positiveButton.setOnClickListener(v -> {
                DialogUtils2.INSTANCE.dismissCurrentDialog();
                if (countDownTimer2 != null) {
                    countDownTimer2.cancel();
                }
                if (disMissRunnable != null) {
                    disMissRunnable.run();
                }
            });
        }
        if (negativeButton != null) {
            // Only the negative label is set here; the positive label is written by onTick.
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(v -> {
                DialogUtils2.INSTANCE.dismissCurrentDialog();
                if (countDownTimer2 != null) {
                    countDownTimer2.cancel();
                }
                if (stopable != null) {
                    stopable.run();
                }
            });
        }
        // The timer starts before the dialog is shown.
        countDownTimer2.start();
        DialogUtils2.INSTANCE.showCancelableView(view, false);
    }

    /**
     * 功能：处理结束考试点击事件，根据模式进行不同类型确认弹窗后执行结束
     * 适用场景：结束考试点击事件，根据模式进行不同类型确认弹窗后执行结束
     * @param isLocalStopOnly     是否强制结束：为 true 且配置不要求确认时直接结束
     * @param stage               考试配置信息
     * @param stopableInterface   停止接口回调，接收 StopExamCallback
     */
    public static void confirmStopExam(boolean isLocalStopOnly, FenreZoConfig stage, StopExamCallback stopableInterface) {
        // A forced request whose config asks for no stop confirmation stops at once. In the flow
        // from showStopConfirmDialog, isLocalStopOnly holds the forceStop value, that is,
        // showViewAndContent.
        if (isLocalStopOnly && !stage.isShowStopConfirmDialog()) {
            notifyStopAccepted(stopableInterface);
            return;
        }
        if (!isLocalStopOnly) {
            Integer examMode = stage.getExamMode();
            // Mode 1: the first button, 取消, counts down from 5 and only closes the dialog, and a
            // timeout also closes it without stopping. Only the second button, 确定, calls
            // onStopAccepted.
            if (examMode == 1) {
                //倒计时
                showCountdownDialog(5, "提示", "考试时间尚未结束，是否提前结束？", "取消", "确定", true, null, () -> {
                    if (stopableInterface != null) {
                        stopableInterface.onStopAccepted();
                    }
                });
            } else if (examMode == 2) {
                // Mode 2 hands the decision to StopCheckCallback once ExamSessionHelper has
                // checked the exam setting.
                ExamSessionHelper.reportExamSetting(stage, new StopCheckCallback(stopableInterface));
            } else {
                DialogUtils2.INSTANCE.showDualRunnableDialog("提示", "考试时间尚未结束，是否提前结束？", "取消", "确定", null, () -> {
                    if (stopableInterface != null) {
                        stopableInterface.onStopAccepted();
                    }
                });
            }
        } else {
            // A forced request that still needs confirmation gets the plain two-button dialog,
            // whatever the exam mode.
            DialogUtils2.INSTANCE.showDualRunnableDialog("提示", "考试时间尚未结束，是否提前结束？", "取消", "确定", null, () -> {
                if (stopableInterface != null) {
                    stopableInterface.onStopAccepted();
                }
            });
        }
    }

    /**
     * 功能：停止考试回调接口，定义考试停止和预览允许的行为
     * 适用场景：停止考试回调接口，定义考试停止和预览允许的行为
     */
    public interface StopExamCallback {

        /**
         * Called once the user confirms, or once the config allows stopping without confirmation.
         */
        void onStopAccepted();

        /**
         * Every call in this class passes false for keepState.
         */
        void onPreviewAccepted(boolean keepState);
    }

    /**
     * 功能：考试准备指引回调，用户点击完成按钮后触发
     * 适用场景：考试准备指引回调，用户点击完成按钮后触发
     */
    public interface StageSelectCallback {
        /**
         * Receives the stageIndex of the guide step whose complete button was tapped.
         */
        void onStageSelected(Integer stageName);
    }

}
