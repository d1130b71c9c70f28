/*
 * Drives the question panel of a video exam screen through its stages (wait, review, ready, formal
 * exam, subject display, guide and hidden), switching layouts, countdowns and prompt audio.
 * setStage dispatches on a stage code. The wait, review and ready stages each stop earlier audio
 * and timers, log the stage, may play a prompt list and start a CountDownTimer2 whose finish
 * chains to the next stage, ending in enterFormalStage. initState must run first: it loads the
 * stage's text and media, inflates the buttons and question views into rootLayout and binds the
 * clicks. Text and image areas are sized from line counts, orientation and picture counts.
 */
package app.exam.question;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import audio.AudioPlayer;
import app.debug.DebugConfig;
import app.exam.stage.ExamGuideController;
import app.exam.support.NotesOverlay;
import app.exam.support.RecordViewHelper;
import app.exam.support.SoundPlayer;
import app.exam.support.VoiceCommandPlayer;
import app.exam.ui.ExamStatusBar;
import app.cyvofen.ExamRequests;
import app.cyvofen.ExamStageLog;
import cn.seltenix.fenrezo.model.AudioItem;
import app.model.guide.ExamStage;
import app.exam.timer.CountDownTimer2;
import app.util.AppContextHelper;
import app.util.DateUtils2;
import app.util.DensityUtils;
import app.util.ListUtils;
import cn.seltenix.caagrade.R;
import app.fenrezo.db.ExamOperateLogStore;
import app.fenrezo.db.FenreZoDao2;
import app.fenrezo.db.VoicePlayLogStore;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.MediaMessage;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;
import exam.ExamDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 视频考试界面考题显示Layout
 */
public class ExamQuestionPanel {

    /**
     * 显示阶段状态，不在任何状态
     */
    public static final int STAGE_NONE = 0;
    /**
     * 显示阶段状态，正考阶段
     */
    public static final int STAGE_EXAM = 1;
    /**
     * 显示阶段状态，候考阶段
     */
    public static final int STAGE_WAIT = 2;
    /**
     * 显示阶段状态，审题阶段
     */
    public static final int STAGE_REVIEW = 3;
    /**
     * 显示阶段状态，准备阶段
     */
    public static final int STAGE_READY = 4;
    /**
     * 期次考题显示阶段
     */
    public static final int STAGE_SUBJECT = 5;
    /**
     * 显示考试指引阶段
     */
    public static final int STAGE_GUIDE = 6;
    /**
     * 准备说明按钮文字
     */
    public static final String READY_REMARK_LABEL = "显示准备说明";

    /**
     * 阶段切换监听器接口
     */
    public interface StageListener {
        /**
         * 审题阶段提示语音结束
         */
        void onStageFinished();

        /**
         * 正考阶段开始
         */
        void onFormalStageEntered(boolean fromAutoSwitch);
    }

    /**
     * 主布局
     */
    public ViewGroup rootLayout;

    /**
     * 顶部显示按钮等View视图
     */
    public View topBtnsView = null;
    /**
     * 考题信息区域，包含:文字，图片区域
     */
    public View questionsView = null;
    /**
     * 考题内容布局
     */
    public View questionsLayout;

    /**
     * 候考阶段控制定时器
     */
    public CountDownTimer2 waitTimer;
    /**
     * 准备阶段控制定时器
     */
    public CountDownTimer2 examTimer;
    /**
     * 审题阶段控制定时器
     */
    public CountDownTimer2 reviewTimer;

    /**
     * 处理语音播放间隔
     */
    public Handler handler;
    /**
     * 语音间隔回调的标记
     */
    private final Object audioToken = new Object();
    /**
     * 是否已调度提交记录
     */
    public boolean submitScheduled = false;

    /**
     * 主Activity
     */
    public final Activity activity;
    /**
     * 考试数据
     */
    public final FenreZoConfig examData;

    /**
     * 顶部的控制按钮:隐藏/显示考题
     */
    public Button showOrHideQuestionBtn;
    /**
     * 显示/隐藏说明按钮
     */
    public Button showOrHideDescBtn;
    /**
     * 倒计时显示布局，包括timeTitle和time
     */
    public View timeLayout;
    /**
     * 倒计时标题
     */
    public TextView timeTitle;
    /**
     * 倒计时显示
     */
    public TextView timeText;

    /**
     * 试题阶段控制类
     */
    public ExamGuideController stageController;

    /**
     * 当前保存的考题文字
     */
    public String examDetail;
    /**
     * 当前保存的图片列表
     */
    public List<MediaMessage> examPics;

    /**
     * 当前显示的Layout类型
     */
    public int displayMode; // 0无，1正考，2候考，3审题，4准备，5期次考题，6考试指引
    /**
     * 当前状态
     */
    public int stageState = STAGE_READY; // 当前状态
    /**
     * 当前阶段剩余的时间
     */
    public long remainingSeconds = 0;

    /**
     * 是否为横屏
     */
    public boolean landscape = true;
    /**
     * 考题文字的行数
     */
    public int lineCount = -1;
    /**
     * 没有考题文字
     */
    public boolean noExamText = false;
    /**
     * 没有考题图片
     */
    public boolean noExamPics = false;

    /**
     * Overlay for the wait and ready remarks and for the ready-done button. showRemark or
     * startFormalTimer creates it on first use, and the same instance is reused after that.
     */
    public NotesOverlay remarkPanel;
    /**
     * 文字项TextView
     */
    public ScrollView examTextScrollView;
    /**
     * Shows the HTML-converted question text. In portrait, its line count drives the resizing done
     * in adjustQuestionHeight.
     */
    public TextView examTextView;
    /**
     * 显示下拉箭头提示布局
     */
    public TextView tipView;
    /**
     * 文字层
     */
    public View textLayout;
    /**
     * Title of the text area; showQuestions sets it before binding the text.
     */
    public TextView textTitle;
    /**
     * 图片层
     */
    public View imgLayout;
    /**
     * Passed to QuestionImagePanel together with imgTipView when the pictures are bound.
     */
    public TextView imgTitle;

    /**
     * 显示可以向下滑动提示的TextView
     */
    public TextView imgTipView;
    /**
     * 考试上一次显示的文字内容
     */
    public String lastDetailText = null;
    /**
     * 考试图片显示管理
     */
    public QuestionImagePanel imagePanel;

    /**
     * 阶段切换监听器
     */
    public StageListener stageListener;

    /**
     * 音频播放状态栏管理器
     */
    public ExamStatusBar audioPlayer;

    /**
     * A config that reports a pre-stage starts in REVIEW; any other config starts in EXAM.
     * loadStageData therefore reads the watch content for review and the formal content for exam.
     * The fields are assigned before initState because setupLayout looks up rootLayout through the
     * activity.
     */
    public ExamQuestionPanel(Activity activity, FenreZoConfig data) {
        this.activity = activity;
        this.examData = data;
        this.displayMode = data.isPreStage() ? STAGE_REVIEW : STAGE_EXAM;
        initState();
    }

    /**
     * Same as the other constructor but with an explicit stage code. Any code other than SUBJECT,
     * EXAM or NONE makes loadStageData read the watch-stage content.
     */
    public ExamQuestionPanel(Activity activity, FenreZoConfig data, int showType) {
        this.activity = activity;
        this.examData = data;
        this.displayMode = showType;
        initState();
    }

    /**
     * 显示或隐藏准备说明按钮点击事件
     */
    private void onShowOrHideDescClick(View v) {
        // The question area is collapsed first, so the remark overlay and the questions are never
        // open at the same time.
        resetQuestionButton();
        // 如果是候考阶段，则显示候考说明
        if (stageState == STAGE_WAIT) {
            // In the wait stage, the toggle follows whether the overlay is currently showing
            // rather than the button's label.
            if (isRemarkShown()) {
                showOrHideDescBtn.setText("显示候考说明");
                cancelRemark();
            } else {
                showOrHideDescBtn.setText("隐藏候考说明");
                showRemark("候考说明", examData.getWaitStageRemark(), false);
            }
        } else {
            // Outside the wait stage, the button label itself holds the state: if it reads
            // READY_REMARK_LABEL, the remark is hidden and gets shown now.
            String text = showOrHideDescBtn.getText().toString();
            if (READY_REMARK_LABEL.equals(text)) {
                showOrHideDescBtn.setText("隐藏准备说明");
                if (examData == null) {
                    return;
                }
                int showQuestionFlag = examData.getShowQuestionFlag();
                // The overlay offers a question button only when pre-exam content exists and the
                // show-question flag equals 1.
                boolean showButton = examData.preExamContentIsNotEmpty() && showQuestionFlag == 1;
                showRemark("准备说明", examData.getReadyStageRemark(), showButton);
            } else {
                showOrHideDescBtn.setText("显示准备说明");
                cancelRemark();
            }
        }
    }

    /**
     * 处理显示/隐藏考题布局点击事件
     */
    private void onShowOrHideQuestionClick(View v) {
        // 如果考题是隐藏，则显示考题
        if (questionsLayout.getVisibility() == View.GONE) {
            showOrHideQuestionBtn.setText("隐藏考题");
            if (questionsLayout != null) {
                questionsLayout.setVisibility(View.VISIBLE);
            }
            // Subject display opens the full-height layout (isShowAll true). Exam, none, review
            // and ready all use the compact layout with the toggle button visible.
            if (displayMode == STAGE_SUBJECT) {
                showQuestions(true, true);
            } else if (displayMode == STAGE_EXAM || displayMode == STAGE_NONE) {// 考试中显示的考题
                showQuestions(false, true);
            } else {// 审题显示的考题
                showQuestions(false, true);
            }
            // showQuestions cancels the remark overlay, so the description button goes back to its
            // "show" label to match.
            if (showOrHideDescBtn.getVisibility() == View.VISIBLE) {
                showOrHideDescBtn.setText("显示准备说明");
            }
        } else {
            hideQuestions();
        }
    }

    /**
     * 更新滚动提示显示状态
     */
    private void updateScrollHint() {
        // canScrollVertically(1) is true while content remains below the visible part. The
        // down-arrow tip therefore disappears once the reader reaches the end.
        if (examTextScrollView.canScrollVertically(1)) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * 播放音频项(带日志记录)
     *
     * @param audioUrl 音频URL
     * @param index    播放索引
     * @param urls     音频列表
     * @param interval 间隔(秒)
     * @param next     下一步操作
     * @param mp       媒体播放器
     */
    private void playAudioItem(String audioUrl, int index, List<AudioItem> urls, long interval,
                               Runnable next, MediaPlayer mp) {
        // Runs from SoundPlayer's completion callback. It logs which item finished and its index,
        // then schedules the next item after that item's interval.
        VoicePlayLogStore.savePlayLog(examData, audioUrl, index);
        postAudioItem(index, urls, interval, next);
    }

    /**
     * 调整考题布局高度
     * 根据文本行数和屏幕方向动态调整考题布局高度
     */
    private boolean adjustQuestionHeight(boolean showAll, ViewTreeObserver observer) {
        // Runs as a pre-draw listener, so it fires on every frame. Returning early while the line
        // count is unchanged stops it from resizing repeatedly. It always returns true, so drawing
        // is never cancelled.
        int currentLineCount = examTextView.getLineCount();
        if (currentLineCount == lineCount) {
            return true;
        }
        lineCount = currentLineCount;
        // For example, full mode with 5 pictures caps the text at 6 lines, full mode with at most
        // 4 pictures caps it at 9, and compact mode caps it at 12.
        int targetMaxLines = calculateTargetMaxLines(showAll);
        // Text shorter than the cap gets a layout sized to fit it exactly, with no scroll tip. A
        // count of 0, before the text is laid out, falls through to the later branches.
        if (lineCount > 0 && lineCount < targetMaxLines) {
            double availableHeight = calculateAvailableHeight(lineCount);
            tipView.setVisibility(View.GONE);
            adjustTextLayoutHeight(availableHeight, showAll);
            return true;
        }
        // In full mode, text at or above the cap gets a fixed height of the cap and a visible tip
        // that invites scrolling.
        if (showAll) {
            handleOverflowText(targetMaxLines);
            return true;
        }
        // In compact mode, long text keeps its layout height, and a global-layout listener toggles
        // the tip as scrolling allows. A failure here is shown in a dialog only when
        // DebugConfig.enabled is set.
        try {
            addScrollListener(observer);
        } catch (Throwable ex) {
            if (DebugConfig.enabled) {
                DialogUtils2.INSTANCE.showSimpleDialog("考题显示异常：" + ex.getMessage());
            }
        }
        return true;
    }

    /**
     * 计算目标最大行数
     * @param showAll 是否显示全部内容
     * @return 目标最大行数
     */
    private int calculateTargetMaxLines(boolean showAll) {
        if (showAll) {
            // More than 4 pictures leaves less room for text, so the cap is lower.
            boolean hasManyImages = examPics != null && examPics.size() > 4;
            return hasManyImages ? 6 : 9;
        }
        return 12;
    }

    /**
     * 计算可用高度
     * @param currentLineCount 当前行数
     * @return 可用高度
     */
    private double calculateAvailableHeight(int currentLineCount) {
        // Per-line height is the line height plus the extra spacing. For example, 40px lines with
        // 8px extra spacing over 3 lines give 144px before padding is added.
        double lineContentHeight = (double) examTextView.getLineHeight() + examTextView.getLineSpacingExtra();
        double availableHeight = lineContentHeight * currentLineCount;

        // 加上内边距
        if (currentLineCount < 4) {
            // Fewer than 4 lines get 40dp of padding on top of the line total, and 4 or more lines
            // get 35dp.
            availableHeight += DensityUtils.INSTANCE
                    .dpToPx(AppContextHelper.INSTANCE.getActivityContext(), 40);
        } else {
            availableHeight += DensityUtils.INSTANCE
                    .dpToPx(AppContextHelper.INSTANCE.getActivityContext(), 35);
        }
        return availableHeight;
    }

    /**
     * 调整文本布局高度
     * @param availableHeight 可用高度
     * @param showAll 是否显示全部
     */
    private void adjustTextLayoutHeight(double availableHeight, boolean showAll) {
        if (textLayout != null) {
            // Only full mode clamps the height to 45% of the activity height, because passing 0
            // makes clampHeight use the activity height. Compact mode keeps the exact fit.
            double finalHeight = availableHeight;
            if (showAll) {
                finalHeight = clampHeight(availableHeight, 0);
            }
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) textLayout.getLayoutParams();
            // The double height is truncated toward zero when converted to pixels.
            params.height = (int) finalHeight;
            textLayout.setLayoutParams(params);
        }
    }

    /**
     * 处理超出显示范围的文本
     * @param targetMaxLines 目标最大行数
     */
    private void handleOverflowText(int targetMaxLines) {
        // 行数超出时，按最大行数计算高度
        double maxHeight = ((double) examTextView.getLineHeight() + examTextView.getLineSpacingExtra())
                * targetMaxLines
                + DensityUtils.INSTANCE
                .dpToPx(AppContextHelper.INSTANCE.getActivityContext(), 35);

        tipView.setVisibility(View.VISIBLE);
        if (textLayout != null) {
            // The system-bar allowance from getStatusBarHeight is subtracted before the 45% clamp,
            // so overflowing text never pushes the layout below the visible area.
            double adjustedHeight = maxHeight - getStatusBarHeight();
            int finalHeight = (int) clampHeight(adjustedHeight, 0);
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) textLayout.getLayoutParams();
            params.height = finalHeight;
            textLayout.setLayoutParams(params);
        }
    }

    /**
     * 取消准备计时器，进入正式考试阶段
     */
    private void cancelFormalTimer() {
        // Called by the ready-done button. It stops the ready countdown and any pending prompt
        // items, so neither fires after the formal stage has begun.
        if (examTimer != null) {
            examTimer.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(audioToken);
        }
        enterFormalStage();
    }

    /**
     * 恢复审题计时器，启动审题阶段
     * @param examReviewCountDownTime 审题倒计时时间
     */
    private void resumeReviewCountdown(int examReviewCountDownTime) {
        // Runs once the review prompts finish. The listener is told first, then the review
        // countdown starts with the full countdown value.
        notifyListenerStageDone();
        startReviewTimer(examReviewCountDownTime);
    }

    /**
     * 转换成SpannedString，考题文字
     * 处理HTML文本的特殊格式，转换为Spanned对象用于显示
     */
    public final Spanned toSpanned(String html) {
        // Line breaks directly inside or between paragraph tags are removed before Html.fromHtml.
        // Only these exact sequences are replaced; all other whitespace passes through unchanged.
        String s_html = html.replace("<p>\r\n", "<p>");
        s_html = s_html.replace("</p>\r\n<p>", "</p><p>");
        s_html = s_html.replace("\r\n</p>", "</p>");
        s_html = s_html.replace("<p>\n\t", "<p>");
        return Html.fromHtml(s_html);
    }

    /**
     * 获取状态栏的高度
     * 计算Android设备状态栏的高度用于布局调整
     */
    public final int getStatusBarHeight() {
        AppContextHelper contextHelper = AppContextHelper.INSTANCE;
        // The gap between the full screen height and the activity height is the space taken by the
        // system bars. When the gap is positive, 15dp is added to it. For example, a 72px gap at
        // density 3 gives 72 + 45 = 117. A zero or negative gap returns 0.
        int activityHeight = contextHelper.getActivityScreenHeight();
        int screenHeight = contextHelper.getScreenHeight();
        int diff = screenHeight - activityHeight;
        return diff > 0 ? DensityUtils.INSTANCE.dpToPx(activity, 15) + diff : 0;
    }

    /**
     * 绑定考题图片区域
     * 根据图片列表初始化和显示图片面板
     */
    public final boolean bindImagePanel(List<MediaMessage> exmaPics, boolean isShowAll) {
        // A null or empty list hides the image area and returns false, so showQuestions counts it
        // as having no pictures.
        if (exmaPics == null || exmaPics.size() == 0) {
            if (imgLayout != null) {
                imgLayout.setVisibility(View.GONE);
            }
            return false;
        }
        imgLayout.setVisibility(View.VISIBLE);

        // Full mode is kept only when the last media item is not a video and the question has no
        // text. For example, two pictures with no text stay full, but a trailing stage video or
        // any text switches to the compact layout.
        boolean shouldKeepVisible = isShowAll;
        if (shouldKeepVisible) {
            MediaMessage lastItem = exmaPics.get(exmaPics.size() - 1);
            String videoUrl = null;
            if (lastItem != null && lastItem.isVideo()) {
                videoUrl = lastItem.getImgUrl();
            }

            boolean shouldKeepFullscreen = StringUtils.isBlank(videoUrl) && noExamText;
            isShowAll = shouldKeepFullscreen;
        }

        // The panel is reused across calls. resetToExamStage sets it to null, so the next exam
        // display builds a new one.
        if (imagePanel == null) {
            imagePanel = new QuestionImagePanel();
        }
        imagePanel.bindQuestionList(rootLayout, imgTitle, imgTipView, exmaPics, examData, noExamText, isShowAll);
        return true;
    }

    /**
     * 绑定文字显示区域
     * 初始化和设置考试文字内容显示
     */
    public final boolean bindExamText(String exmaText, boolean shouldTrackHeight) {
        // These views are absent when the layout has no text area, for example after
        // removeTextLayout, so there is nothing to bind.
        if (examTextScrollView == null || examTextView == null || textLayout == null) {
            return false;
        }
        // Blank text detaches the text layout and sets textLayout to null. Until the layout is
        // inflated again, the check above makes every later call return false.
        if (StringUtils.isBlank(exmaText)) {
            removeTextLayout();
            return false;
        }
        examTextScrollView.setVisibility(View.VISIBLE);
        examTextView.setVisibility(View.VISIBLE);

        Spanned span = toSpanned(exmaText);
        examTextView.setText(span);
        // The text is set on every call, but sizing and observers are applied only when the text
        // changes. resetToExamStage clears lastDetailText to force a recompute.
        if (lastDetailText != null && lastDetailText.equals(exmaText)) {
            logRecord("文字考题处理显示与之前一样，不重新计算高度");
            return true;
        }
        lastDetailText = exmaText;

        // 只有要跟踪高度时才修改UI，即同时显示图片与文字时
        if (shouldTrackHeight && landscape) {
            // In landscape with both text and pictures, the text column takes half the screen
            // width minus 50dp, and another 50dp less when a TRTC teacher is present. For example,
            // 2400px at density 3 gives 1200 - 150 = 1050px, or 900px with a teacher.
            ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) textLayout.getLayoutParams();
            if (layout == null) {
                return false;
            }
            int width = AppContextHelper.INSTANCE.getScreenWidth();
            int pad = DensityUtils.INSTANCE.dpToPx(activity, 50);
            int half = width / 2 - pad;
            if (isTrtcTeacherPresent()) {
                half = half - DensityUtils.INSTANCE.dpToPx(activity, 50);
            }
            layout.width = half;
            textLayout.setLayoutParams(layout);
        }
        // In portrait, the text area is sized by its line count; in landscape, only the scroll tip
        // is maintained.
        observeTextLayout(shouldTrackHeight);
        return true;
    }

    /**
     * 显示说明
     * 显示或隐藏说明相关UI元素
     * @param showQuestion 是否显示考题按钮
     */
    public final void showRemark(String tip, String readyRemark, boolean showQuestion) {
        // The overlay covers the question region, so the image and question areas are hidden while
        // it shows.
        if (showQuestion) {
            showOrHideQuestionBtn.setVisibility(View.VISIBLE);
        } else {
            showOrHideQuestionBtn.setVisibility(View.GONE);
        }
        if (imgLayout != null) {
            imgLayout.setVisibility(View.GONE);
        }
        if (questionsLayout != null) {
            questionsLayout.setVisibility(View.GONE);
        }
        // The overlay is built on first use and attached to rootLayout with the exam config.
        if (remarkPanel == null) {
            remarkPanel = new NotesOverlay(activity, examData, rootLayout);
        }
        remarkPanel.showNotes(tip, readyRemark);
    }

    /**
     * 根据剩余时间恢复阶段
     * @return 是否恢复成功
     */
    public boolean restoreStage() {
        // Guide mode takes precedence over any remaining stage time.
        if (examData.isOpenExamGuide()) {
            setStage(STAGE_GUIDE);
            return true;
        }

        // Resumes the earliest stage that still has countdown time, in the order wait, review,
        // ready. When all three are zero or less, no stage is set and the method returns false.
        Integer waitRemainingTime = examData.getWaitStageCountDownTime();
        Integer reviewRemainingTime = examData.getWatchStageCountDownTime();
        if (waitRemainingTime > 0) {
            setStage(STAGE_WAIT);
        } else if (reviewRemainingTime > 0) {
            setStage(STAGE_REVIEW);
        } else {
            Integer prRepareRemainingTime = examData.getReadyStageCountDownTime();
            if (prRepareRemainingTime <= 0) {
                return false;
            }
            setStage(STAGE_READY);
        }
        return true;
    }

    /**
     * 根据考试数据更新显示
     * 刷新考试数据并重新初始化显示状态
     */
    public void refreshExamData(ExamDetail exam, int showType) {
        // New exam content is copied into the existing config, then the view is rebuilt.
        // resetExamView removes the overlays and cancels the timers, initState reloads the content
        // and re-inflates for it, and the questions start hidden.
        if (exam != null) {
            if (examData == null) {
                return;
            }
            examData.setExamVideoUrl(exam.getExamVideoUrl());
            examData.setDetail(exam.getDetail());
            examData.setExamPic(exam.getExamPic());

            resetExamView();
            displayMode = showType;
            initState();
            hideQuestionLayout();
        }
        // The stage switch and the display log happen even when no new exam was given.
        setStage(showType);
        logShowQuestionRecord();
    }

    /**
     * 加载考题数据
     * 根据当前显示阶段加载对应的考题内容和图片
     */
    public final void loadStageData() {
        String videoUrl;
        // Subject display uses the formal text and pictures but never attaches the exam video.
        if (displayMode == STAGE_SUBJECT) {
            videoUrl = null;
            this.examDetail = examData.getDetail();
            this.examPics = examData.getExamPic();
        } else if (displayMode == STAGE_EXAM || displayMode == STAGE_NONE) { // 考试阶段显示的考题
            this.examDetail = examData.getDetail();
            this.examPics = examData.getExamPic();
            videoUrl = examData.getExamVideoUrl();
        } else { // 候考、审题、准备阶段显示的考题
            this.examDetail = examData.getWatchDetail();
            this.examPics = examData.getWatchExamPic();
            videoUrl = examData.getWatchExamVideoUrl();
        }
        // The stage video is shown as one more media item at the end of a copy of the picture
        // list, so the exam's own list never grows.
        if (videoUrl != null && videoUrl.length() > 0) {
            examPics = examPics == null ? new ArrayList<>() : new ArrayList<>(examPics);
            MediaMessage examVideoMedia = new MediaMessage();
            examVideoMedia.addVideo(videoUrl);
            examPics.add(examVideoMedia);
        }
        // These two flags choose the layout in inflateQuestionsView and decide whether the
        // question area appears at all.
        this.noExamText = TextUtils.isEmpty(examDetail);
        this.noExamPics = (examPics == null || examPics.size() == 0);
    }

    /**
     * 更新倒计时显示
     * 根据定时器模式更新倒计时标题和时间显示
     */
    public void updateTimeDisplay(long elapsedSeconds) {
        // Timer mode 1 shows the time remaining from the student's exam time. Any other value,
        // including null, shows elapsed recording time. For example, an exam time of 600 with 90
        // elapsed shows 510 seconds formatted.
        long examTime = examData.getStuExamTime();

        String timeText;
        String titleText;
        Integer firstCountTime = examData.getTimerMode();
        if (firstCountTime != null && firstCountTime == 1) {
            titleText = "剩余时间：";
            timeText = DateUtils2.formatDurationSeconds(examTime - elapsedSeconds);
        } else {
            titleText = "REC ";
            timeText = DateUtils2.formatDurationSeconds(elapsedSeconds);
        }
        timeTitle.setText(titleText);
        this.timeText.setText(timeText);
        // The image panel shows the same title and time, for example over a playing video.
        if (imagePanel != null) {
            imagePanel.setVideoUrl(titleText, timeText);
        }
    }

    /**
     * 是否显示TRTC老师
     * 检查当前是否处于老师TRTC模式
     */
    public final boolean isTrtcTeacherPresent() {
        // A TRTC teacher matters only in subject display, where a non-empty teacher uid narrows
        // the text column. In every other mode this returns false.
        if (displayMode == STAGE_SUBJECT) {
            String teacherId = examData.getTrtcTeacherUid();
            return teacherId != null && teacherId.length() > 0;
        }
        return false;
    }

    /**
     * 启动准备阶段倒计时
     * 倒计时结束后进入正式考试阶段
     */
    public final void startFormalTimer(final Integer examReviewCountDownTime) {
        if (audioPlayer != null) {
            audioPlayer.hideQuestionsRemind();
        }
        // Counts down the given number of seconds in one-second ticks, writing into timeText. When
        // it finishes, the formal stage begins.
        examTimer = new CountDownTimer2(examReviewCountDownTime * 1000, 1000, timeText, new CountDownTimer2.CountDownListener() {
            @Override
            public void onFinish() {
                enterFormalStage();
            }

            @Override
            public void onTick(long secondsLeft) {
                // 更新考试时间
                long duration = examReviewCountDownTime - secondsLeft;
                // remainingSeconds keeps the latest value for logExitStage. The elapsed time
                // stored is total minus left; for example, 60 total with 45 left stores 15 under
                // the exam's file name.
                remainingSeconds = secondsLeft;

                if (imagePanel != null) {
                    String title = AppContextHelper.INSTANCE.getStringRes(R.string.countdown_title);
                    imagePanel.startVideo(title, secondsLeft);
                }
                // 更新准备阶段已用时间
                FenreZoDao2.updateReadyDuration(examData.getFileName(), duration);
            }
        });
        examTimer.start();

        // 显示完成准备按钮
        if (examData.isShowReadyDone()) {
            // The ready-done button lets the candidate end preparation early through
            // cancelFormalTimer.
            if (remarkPanel == null) {
                remarkPanel = new NotesOverlay(activity, examData, rootLayout);
            }
            remarkPanel.showReadyButton(() -> cancelFormalTimer());
        }
        // The description button starts hidden and is shown again below only when a ready remark
        // exists.
        showOrHideDescBtn.setVisibility(View.GONE);
        timeLayout.setVisibility(View.VISIBLE);

        int examQuestionFlag = examData.getShowQuestionFlag();
        boolean examQuestionIsNotEmpty = examData.preExamContentIsNotEmpty();
        boolean showRemarkBtn = true;
        // Questions are shown during preparation only when the flag is 1 and content exists.
        // showRemarkBtn records whether the remark overlay should offer the question button.
        if (examQuestionFlag == 1 && examQuestionIsNotEmpty) {
            showOrHideQuestionBtn.setVisibility(View.VISIBLE);
            if (questionsLayout != null) {
                questionsLayout.setVisibility(View.VISIBLE);
            }

            // 需要显示考题且有考题内容时显示考题
            showQuestions(false, true);
        } else {
            // 不显示考题
            showOrHideQuestionBtn.setVisibility(View.GONE);
            if (questionsLayout != null) {
                questionsLayout.setVisibility(View.GONE);
            }
            showRemarkBtn = false;
        }
        String readyRemark = examData.getReadyStageRemark();
        // With a non-blank remark, showRemark hides the questions opened just above and shows the
        // remark, so the remark wins at first.
        if (StringUtils.isBlank(readyRemark)) {
            showOrHideDescBtn.setVisibility(View.GONE);
            showOrHideQuestionBtn.setText("隐藏考题");
        } else {
            showOrHideDescBtn.setVisibility(View.VISIBLE);
            showRemark("准备说明", readyRemark, showRemarkBtn);
        }
    }

    /**
     * Does nothing before the overlay has first been created.
     */
    public final void cancelRemark() {
        if (remarkPanel != null) {
            remarkPanel.hide();
        }
    }

    /**
     * 审题阶段倒计时
     * 设置并启动审题阶段的倒计时功能
     */
    public final void startReviewTimer(final Integer examReviewCountDownTime) {
        // The remind bar is hidden before counting starts. When the countdown finishes, the ready
        // stage starts, and startReadyStage cancels this timer along with the others.
        if (audioPlayer != null) {
            audioPlayer.hideQuestionsRemind();
        }
        //审题倒计时不为空，执行审题倒计时
        reviewTimer = new CountDownTimer2(examReviewCountDownTime * 1000, 1000, timeText, new CountDownTimer2.CountDownListener() {
            @Override
            public void onFinish() {
                //审题结束，进入准备阶段
                startReadyStage();
            }

            @Override
            public void onTick(long secondsLeft) {
                // 更新考试时间
                long duration = examReviewCountDownTime - secondsLeft;

                // Each tick sends the title and seconds left to the image panel and stores the
                // elapsed review time; for example, 120 total with 100 left stores 20.
                if (imagePanel != null) {
                    String waitTitle = "审题剩余时间";
                    imagePanel.startVideo(waitTitle, secondsLeft);
                }
                // 更新审题阶段已用时间
                FenreZoDao2.updateReviewDuration(examData.getFileName(), duration);
            }
        });
        reviewTimer.start();
        //显示审题的考题
        showOrHideDescBtn.setVisibility(View.GONE);
        // During review the questions open in full with no toggle button, so they cannot be
        // hidden.
        showOrHideQuestionBtn.setVisibility(View.GONE);
        timeLayout.setVisibility(View.VISIBLE);
        if (questionsLayout != null) {
            questionsLayout.setVisibility(View.VISIBLE);
        }
        // If there is no content and stageState is REVIEW, showQuestions itself jumps to the ready
        // stage.
        showQuestions(true, false);
    }

    /**
     * 隐藏考题视图
     * 设置考题显示按钮文字并隐藏考题布局
     */
    public void hideQuestions() {
        // Only the content is hidden; the button keeps its visibility, so the questions can be
        // reopened.
        showOrHideQuestionBtn.setText("查看考题");
        if (questionsLayout != null) {
            questionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 启动候考阶段倒计时
     * 设置并启动候考阶段的倒计时功能
     */
    public final void startWaitTimer(final Integer examWaitTime, final String remark) {
        //候考倒计时不为空，执行候考倒计时
        waitTimer = new CountDownTimer2(examWaitTime * 1000, 1000, timeText, new CountDownTimer2.CountDownListener() {
            @Override
            public void onFinish() {
                // When the wait countdown expires, review starts. startWatchStage then skips on to
                // ready if review has no countdown left.
                startWatchStage();
            }

            @Override
            public void onTick(long secondsLeft) {
                // 更新考试时间
                long duration = examWaitTime - secondsLeft;

                // Each tick mirrors the seconds left to the image panel and stores the elapsed
                // wait time, computed as total minus left.
                if (imagePanel != null) {
                    String waitTitle = "候考剩余时间";
                    imagePanel.startVideo(waitTitle, secondsLeft);
                }

                // 更新候考阶段已用时间
                FenreZoDao2.updateWaitExamDuration(examData.getFileName(), duration);
            }
        });
        waitTimer.start(); //候考倒计时开始
        showOrHideQuestionBtn.setVisibility(View.GONE); //隐藏考题按钮
        timeLayout.setVisibility(View.VISIBLE);

        //没有考试说明，则没有显示考题按钮
        if (!StringUtils.isBlank(remark)) {
            // A non-blank wait remark opens the overlay and shows the description button to toggle
            // it. Otherwise the questions and the description button stay hidden.
            if (questionsLayout != null) {
                questionsLayout.setVisibility(View.VISIBLE);
            }
            //有考试说明，则显示考试说明
            showOrHideDescBtn.setVisibility(View.VISIBLE);
            showRemark("候考说明", remark, false);
        } else {
            if (questionsLayout != null) {
                questionsLayout.setVisibility(View.GONE);
            }
            showOrHideDescBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 重置考题显示按钮
     */
    public final void resetQuestionButton() {
        // Used before a remark is shown, so the button reads "查看考题" to match the questions it just
        // hid.
        if (showOrHideQuestionBtn != null) {
            showOrHideQuestionBtn.setText("查看考题");
        }
        if (questionsLayout != null) {
            questionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示考试指引阶段
     */
    public final void showGuideStage() {
        rootLayout.setVisibility(View.VISIBLE);
        // The guide end time is in milliseconds and is shown in seconds at the start; for example,
        // 90000 shows 90 seconds. After that, ExamGuideController drives the timer views.
        Long guideExamEndTime = examData.getSubjectExamEndCountDownTime();
        String text = "考试指引阶段计时";
        String timeText = DateUtils2.formatDurationSeconds(guideExamEndTime / 1000);
        setCountdownText(text, timeText, false);
        // Each call builds a new controller. cancelTimers stops it and drops it, so any stage
        // switch that cancels timers ends the guide.
        stageController = new ExamGuideController(examData);
        stageController.bindViews(timeLayout, timeTitle, this.timeText, showOrHideQuestionBtn, showOrHideDescBtn);
        ExamGuideController.StageCallback stageCallback = new ExamGuideController.StageCallback() {
            @Override
            public void onGuideFinished() {
            }

            @Override
            public void onGuideStarted() {
                stageState = STAGE_GUIDE;
            }

            @Override
            public void onStageChanged(Integer stage) {
                // A controller stage change to formal enters the exam stage, and a change to
                // review starts review. Other values, and the finished callback, do nothing.
                if (Objects.equals(stage, ExamStage.IN_FORMAL_STAGE)) {
                    enterFormalStage();
                } else if (Objects.equals(stage, ExamStage.IN_REVIEW_STAGE)) {
                    startWatchStage();
                }
            }
        };
        stageController.setStageCallback(stageCallback);
        stageController.start();
    }

    /**
     * 显示空白阶段
     */
    public void showBlankStage() {
        // Keeps the root visible but hides both buttons and the questions, and releases the image
        // panel's media.
        rootLayout.setVisibility(View.VISIBLE);

        // 隐藏描述和考题相关按钮
        showOrHideDescBtn.setVisibility(View.GONE);
        showOrHideQuestionBtn.setVisibility(View.GONE);
        if (questionsLayout != null) {
            questionsLayout.setVisibility(View.GONE);
        }
        stopImagePanel();
    }

    /**
     * 显示正考提示阶段
     */
    public final void showExamStage() {
        if (questionsLayout != null) {
            questionsLayout.setVisibility(View.GONE);
        }

        // 隐藏描述和考题相关按钮
        showOrHideDescBtn.setVisibility(View.GONE);
        showOrHideQuestionBtn.setVisibility(View.GONE);

        //加入判断，如果考试阶段没有题目（没有文字）也没有图片，则不显示考题区域
        if (noExamText && noExamPics) {
            // With neither text nor pictures, the method returns before making the root visible,
            // so the root keeps whatever visibility it had.
            return;
        }

        // 有题目时，显示考题布局
        rootLayout.setVisibility(View.VISIBLE);
        // Questions open automatically only when the config asks for it and content exists. With
        // content but no auto-show, the button offers to open them. With no content, nothing more
        // is shown.
        boolean hasContent = examData.examContentIsNotEmpty();

        // 根据配置和内容有效性决定显示方式
        if (examData.isShowExamQuestion() && hasContent) {
            showOrHideQuestionBtn.setText("隐藏考题");

            showQuestions(true, true);
        } else if (hasContent) { // 手动点击查看
            showOrHideQuestionBtn.setText("查看考题");
            showOrHideQuestionBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏视频考试根布局
     */
    public void hideRoot() {
        // rootLayout is null until setupLayout has run.
        if (rootLayout == null) {
            return;
        }
        // Hiding the root also stops every countdown, the guide controller and any pending prompt
        // items.
        cancelTimers();
        rootLayout.setVisibility(View.GONE);
    }

    /**
     * 进入期次考题显示阶段
     */
    public final void showSubjectStage() {
        // displayMode is set first, so isTrtcTeacherPresent and the click handler see SUBJECT.
        // examDetail and examPics are not reloaded here and keep what loadStageData last read.
        displayMode = STAGE_SUBJECT;

        // 如果没有题目内容，则隐藏相关UI元素
        if (noExamText && noExamPics) {
            showOrHideDescBtn.setVisibility(View.GONE);
            if (questionsLayout != null) {
                questionsLayout.setVisibility(View.GONE);
            }
            rootLayout.setVisibility(View.GONE);
            showOrHideQuestionBtn.setVisibility(View.GONE);
            return;
        }

        // 显示考题布局
        rootLayout.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.GONE);

        showOrHideQuestionBtn.setVisibility(View.VISIBLE);
        showOrHideQuestionBtn.setText("隐藏考题");
        if (questionsLayout != null) {
            questionsLayout.setVisibility(View.VISIBLE);
        }
        showQuestions(true, true);
    }

    /**
     * 初始化考题数据、布局和按钮事件
     */
    public final void initState() {
        // The order matters. The content flags must be loaded before setupLayout picks a layout,
        // resetting lineCount forces the sizing to recompute, and the click listeners need the
        // buttons that setupLayout inflates.
        loadStageData();
        lineCount = -1;
        setupLayout();
        bindClickListeners();
    }

    /**
     * 显示隐藏阶段
     */
    public final void showHiddenStage() {
        rootLayout.setVisibility(View.VISIBLE);
        if (questionsLayout != null) {
            questionsLayout.setVisibility(View.GONE);
        }

        // 隐藏所有按钮
        showOrHideDescBtn.setVisibility(View.GONE);
        // substring(2) drops the first two characters of READY_REMARK_LABEL and prefixes "隐藏",
        // giving the "hide" form of the same label.
        showOrHideDescBtn.setText("隐藏" + READY_REMARK_LABEL.substring(2));

        showOrHideQuestionBtn.setVisibility(View.GONE);
        showOrHideQuestionBtn.setText("查看考题");
        timeLayout.setVisibility(View.GONE);
    }

    /**
     * 显示指定的阶段
     */
    public void setStage(int showType) {
        // displayMode is set first, so updateMargins applies the margins for the new stage.
        displayMode = showType;
        updateMargins(landscape);
        if (showType == STAGE_WAIT) {
            startWaitStage(); // 进入候考环节
        } else if (showType == STAGE_REVIEW) { // 进入审题环节
            startWatchStage();
        } else if (showType == STAGE_READY) { // 进入准备环节
            startReadyStage();
        } else if (showType == STAGE_EXAM) { // 进入考试环节
            showExamStage();
        } else if (showType == STAGE_NONE) { // 隐藏计时及考题区域
            // NONE resets the buttons through showHiddenStage and then hides the whole root.
            showHiddenStage();
            rootLayout.setVisibility(View.GONE);
        } else if (showType == STAGE_SUBJECT) { // 显示考题
            showSubjectStage();
        } else if (showType == STAGE_GUIDE) { // 显示考试指引
            showGuideStage();
        }
    }

    /**
     * 进入准备环节
     */
    public final void startReadyStage() {
        if (examData == null) {
            return;
        }
        // The previous stage's image media, prompt audio and timers are all stopped before the
        // ready stage sets up its own.
        clearImagePanelTimer();
        try {
            // Any exception from releasing the player is ignored, so the stage switch continues.
            AudioPlayer.release(); // 停止语音播放
        } catch (Exception e) {
        }
        stopImagePanel();
        Integer examTime = examData.getReadyStageTime(); // 准备阶段总时间
        Integer examReadyCountDownTime = examData.getReadyStageCountDownTime(); // 考试准备阶段倒计时时间
        logRecord("开始准备,time:" + examTime + ",countdown:" + examReadyCountDownTime);
        cancelTimers(); // 取消倒计时

        // With no ready countdown left, the panel goes straight to the formal stage.
        if (examReadyCountDownTime <= 0) {
            enterFormalStage();
            return;
        }
        //显示考题布局
        rootLayout.setVisibility(View.VISIBLE);
        if (questionsLayout != null) {
            questionsLayout.setVisibility(View.GONE);
        }
        showOrHideDescBtn.setVisibility(View.GONE);
        showOrHideDescBtn.setText("隐藏" + READY_REMARK_LABEL.substring(2));
        // 隐藏查看考题按钮
        showOrHideQuestionBtn.setVisibility(View.GONE);
        showOrHideQuestionBtn.setText("查看考题");
        timeLayout.setVisibility(View.VISIBLE);
        // stageState records the running stage for the description button and logExitStage; it is
        // kept separately from displayMode.
        stageState = STAGE_READY;

        // 记录准备阶段开始时间
        ExamStageLog.logStageAsync(3, examData.getSubjectRecordId());

        // The countdown text is shown before any prompt plays, so the starting value is visible
        // while the audio runs.
        String timeText = DateUtils2.formatDurationSeconds(examReadyCountDownTime);
        String titleText = AppContextHelper.INSTANCE.getStringRes(R.string.countdown_title);
        setCountdownText(titleText, timeText, false);
        // 获准备阶段提示音
        List<AudioItem> readyAudioList = examData.getReadyStageAudios();
        // 准备阶段语音播放模式
        Integer readyVoicePlayMode = examData.getReadyVoicePlayMode();
        // Mode 2 runs the countdown and the prompts together. Otherwise prompts play first only
        // when the countdown is at least the stage total. For example, total 60 with countdown 60
        // plays the audio and then starts the timer, while a resumed countdown of 40 starts the
        // timer at once and plays no prompts.
        if (readyVoicePlayMode != null && readyVoicePlayMode == 2) {
            // 倒计时与语音同时进行
            if (audioPlayer != null) {
                audioPlayer.hideQuestionsRemind();
            }
            startFormalTimer(examReadyCountDownTime);
            playAudioList(readyAudioList, null);
        } else {
            // 先播放语音
            if (audioPlayer != null) {
                audioPlayer.showQuestionsRemind();
            }
            if (examReadyCountDownTime >= examTime) { // 准备阶段可以显示完所有提示音才开始计时
                playAudioList(readyAudioList, () -> startFormalTimer(examReadyCountDownTime));
            } else {
                startFormalTimer(examReadyCountDownTime);
            }
        }
    }

    /**
     * 绑定各按钮事件
     * 设置准备说明和考题切换按钮的点击事件
     */
    public final void bindClickListeners() {
        // Both handlers read the current stage fields when clicked, so binding them once per
        // inflation is enough.
        showOrHideDescBtn.setOnClickListener(this::onShowOrHideDescClick);
        showOrHideQuestionBtn.setOnClickListener(this::onShowOrHideQuestionClick);
    }

    /**
     * 进入审题环节
     */
    public final void startWatchStage() {
        if (examData == null) {
            return;
        }
        try {
            AudioPlayer.release(); // 停止语音播放
        } catch (Exception e) {
        }
        int examTime = examData.getWatchStageTime(); // 审题阶段总时间
        int examWatchCountDownTime = examData.getWatchStageCountDownTime(); // 考试审题阶段倒计时时间
        logRecord("开始审题,time:" + examTime + ",countdown:" + examWatchCountDownTime);
        cancelTimers(); // 取消倒计时

        // Without a review countdown, the panel moves straight to preparation.
        if (examWatchCountDownTime <= 0) { // 没有审题倒计时，直接进入准备环节
            startReadyStage();
            return;
        }
        //显示考题布局
        rootLayout.setVisibility(View.VISIBLE);
        if (questionsLayout != null) {
            questionsLayout.setVisibility(View.GONE);
        }
        showOrHideDescBtn.setVisibility(View.GONE);
        // 隐藏查看考题按钮
        showOrHideQuestionBtn.setVisibility(View.GONE);
        // The label is set to "隐藏考题" because the review countdown opens the questions right away
        // through showQuestions.
        showOrHideQuestionBtn.setText("隐藏考题");

        timeLayout.setVisibility(View.VISIBLE);
        //隐藏考试说明布局
        if (remarkPanel != null) {
            remarkPanel.hide();
        }
        // Stage code 2 is logged asynchronously with the subject record id. Wait and ready log
        // codes 1 and 3 in the same way.
        stageState = STAGE_REVIEW;

        // 记录审题阶段开始时间
        ExamStageLog.logStageAsync(2, examData.getSubjectRecordId());

        String titleText = "审题剩余时间";
        String timeText = DateUtils2.formatDurationSeconds(examWatchCountDownTime);
        setCountdownText(titleText, timeText, false);

        // 获取审题阶段提示音
        List<AudioItem> reviewAudioList = examData.getWatchStageAudios();
        // 审题阶段语音播放模式
        Integer reviewVoicePlayMode = examData.getWatchVoicePlayMode();
        // Mode 2 starts the timer and the prompts together and notifies the listener when the
        // prompt list ends. Otherwise the rule matches the ready stage. A full countdown plays the
        // prompts first, then resumeReviewCountdown notifies the listener and starts the timer. A
        // partial countdown notifies at once, starts the timer and skips the prompts.
        if (reviewVoicePlayMode != null && reviewVoicePlayMode == 2) {
            // 倒计时与语音同时进行
            if (audioPlayer != null) {
                audioPlayer.hideQuestionsRemind();
            }
            startReviewTimer(examWatchCountDownTime);
            playAudioList(reviewAudioList, new Runnable() {
                @Override
                public void run() {
                    notifyListenerStageDone();
                }
            });
        } else {
            // 先播放语音
            if (audioPlayer != null) {
                audioPlayer.showQuestionsRemind();
            }

            if (examWatchCountDownTime >= examTime) { // 审题阶段可以显示完所有提示音才开始计时
                playAudioList(reviewAudioList, () -> resumeReviewCountdown(examWatchCountDownTime));
            } else { // 倒计时不足，跳过提示语音
                notifyListenerStageDone();
                startReviewTimer(examWatchCountDownTime);
            }
        }
    }

    /**
     * 创建考题显示Layout
     * 根据横竖屏状态创建或导入相应的考题布局
     */
    public final void inflateQuestionsView() {
        // Nothing is inflated when there is nothing to show. questionsLayout then stays as it was,
        // null on a first run, which is why callers check it for null.
        if (noExamText && noExamPics) {//无文字和图片则不创建布局
            return;
        }
        // Text-only content uses the text-only layout in both orientations. Any picture selects
        // the layout for the current orientation.
        if (landscape) {
            if (!noExamText && noExamPics) {//只有文字，创建考题文字样式的布局
                questionsView = View.inflate(activity, R.layout.layout_fenrezo_questions_onlytext, null);
            } else {//有图片，则创建考题布局
                questionsView = View.inflate(activity, R.layout.layout_fenrezo_questions_lan, null);
            }
        } else { // portrait
            if (!noExamText && noExamPics) { // 只有文字
                questionsView = View.inflate(activity, R.layout.layout_fenrezo_questions_onlytext, null);
            } else { // Has images
                questionsView = View.inflate(activity, R.layout.layout_fenrezo_questions_portrait, null);
            }
        }
        if (questionsView == null) {
            return;
        }
        // The question view is placed below topBtnsView, so inflateTopButtons must have run first;
        // setupLayout ensures this.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // 考题布局要放在顶部按钮层下面
        layout.addRule(RelativeLayout.BELOW, topBtnsView.getId());
        rootLayout.addView(questionsView, layout);

        questionsLayout = questionsView.findViewById(R.id.questionsContentLayout);

        textLayout = questionsLayout.findViewById(R.id.textLayout);
        // Removing the text area for content without text means the lookups below find no text
        // views, and bindExamText later returns false.
        if (noExamText) {// 考题没有文字要删除掉Layout
            removeTextLayout();
        }
        if (textLayout != null) {
            examTextScrollView = textLayout.findViewById(R.id.examTextScrollView);
            textTitle = textLayout.findViewById(R.id.textTitle);
            examTextView = textLayout.findViewById(R.id.examTextView);
            tipView = textLayout.findViewById(R.id.tip);
        }

        // The image area and its title and tip views are looked up inside the same content layout.
        // Text-only layouts may not contain them.
        imgLayout = questionsLayout.findViewById(R.id.imgLayout);
        if (imgLayout != null) {
            imgTitle = imgLayout.findViewById(R.id.imgTitle);
            imgTipView = imgLayout.findViewById(R.id.imgtip);
        }
    }

    /**
     * 进入候考环节
     */
    public final void startWaitStage() {
        if (examData == null) {
            return;
        }
        try {
            AudioPlayer.release(); // 停止语音播放
        } catch (Exception e) {
        }
        Integer examTime = examData.getWaitStageTime(); // 候考阶段总时间
        Integer examWaitCountDownTime = examData.getWaitStageCountDownTime(); // 考试候考阶段倒计时时间
        logRecord("开始候考,time:" + examTime + ",countdown:" + examWaitCountDownTime);
        cancelTimers(); // 取消正考,审题，准备倒计时

        // Without a wait countdown, the panel goes straight to review, and review may in turn fall
        // through to preparation.
        if (examWaitCountDownTime <= 0) { // 没有候考倒计时
            startWatchStage(); // 直接进入审题环节
            return;
        }
        //显示考题布局
        rootLayout.setVisibility(View.VISIBLE);
        if (questionsLayout != null) {
            questionsLayout.setVisibility(View.GONE);
        }
        showOrHideQuestionBtn.setVisibility(View.GONE);
        showOrHideDescBtn.setVisibility(View.GONE);
        // The label reads "hide" because startWaitTimer opens the remark as soon as it starts when
        // a remark exists.
        showOrHideDescBtn.setText("隐藏候考说明");
        timeLayout.setVisibility(View.VISIBLE);
        stageState = STAGE_WAIT;

        // 记录候考阶段开始时间
        ExamStageLog.logStageAsync(1, examData.getSubjectRecordId());

        String titleText = "候考剩余时间";
        String timeText = DateUtils2.formatDurationSeconds(examWaitCountDownTime);
        setCountdownText(titleText, timeText, false);

        // 获取候考阶段提示音
        List<AudioItem> waitAudioList = examData.getWaitStageAudios();
        // 获取候考阶段语音播放模式
        Integer waitVoicePlayMode = examData.getWaitVoicePlayMode();
        final String examWaitRemark = examData.getWaitStageRemark();
        // Mode 2 starts the countdown and prompts together. Otherwise prompts play first only when
        // the countdown covers the whole stage. The remark is passed along, so the overlay appears
        // when counting begins.
        if (waitVoicePlayMode != null && waitVoicePlayMode == 2) {
            startWaitTimer(examWaitCountDownTime, examWaitRemark);
            playAudioList(waitAudioList, null);
        } else {
            if (examWaitCountDownTime >= examTime) { // 候考阶段可以显示完所有提示音才开始计时
                playAudioList(waitAudioList, () -> startWaitTimer(examWaitCountDownTime, examWaitRemark));
            } else { // 倒计时不足，跳过提示语音
                startWaitTimer(examWaitCountDownTime, examWaitRemark);
            }
        }
    }

    /**
     * 显示考题
     * 根据参数控制考题内容的显示方式
     *
     * @param isShowAll     是否显示完整内容
     * @param isShowDetail  是否显示详细内容
     */
    public final void showQuestions(boolean isShowAll, boolean isShowDetail) {
        // Any remark overlay is closed before the questions are shown.
        cancelRemark();
        if (noExamText && noExamPics) { // 即没文字也没有图片，则隐藏考题布局
            if (questionsLayout != null) {
                questionsLayout.setVisibility(View.GONE);
            }
            showOrHideQuestionBtn.setVisibility(View.GONE);

            // 如果是审题阶段，且没有内容，则直接到准备环节
            if (stageState == STAGE_REVIEW) {
                // With nothing to review, the review stage ends at once and preparation starts.
                displayMode = STAGE_READY;
                cancelTimers();
                startReadyStage();
            }
            return;
        }
        // True only when both text and pictures exist, which selects the split layout where the
        // text column width and height are tracked.
        boolean isShowText = !noExamText && !noExamPics;

        // 有文字或是有图片，显示考题详情
        layoutImagePanel(isShowText);
        // isShowDetail decides whether the candidate gets a toggle button; review passes false, so
        // the questions cannot be hidden.
        if (isShowDetail) {
            showOrHideQuestionBtn.setVisibility(View.VISIBLE);
        } else {
            showOrHideQuestionBtn.setVisibility(View.GONE);
        }
        if (questionsLayout != null) {
            questionsLayout.setVisibility(View.VISIBLE);
        }

        // 绑定图片
        boolean hasPics = bindImagePanel(examPics, isShowAll);
        // The title is set even when the text area is absent or the text turns out to be blank.
        if (textTitle != null) {
            textTitle.setText("考题详情");
        }
        // 绑定文字
        boolean hasText = bindExamText(examDetail, isShowText);
        // 需要上报考题状态时，异步处理上报记录
        if (examData.isQuestionStatusSubmit() && (hasPics || hasText)) {
            // The access status is reported only when both ids are non-empty. submitScheduled is
            // set once here and never cleared in this class, so each panel reports at most once.
            String roomArrangeId = examData.getRoomArrangeId();
            if (roomArrangeId == null || roomArrangeId.length() == 0) {
                return;
            }
            String subjectRecordId = examData.getSubjectRecordId();
            if (subjectRecordId == null || subjectRecordId.length() == 0) {
                return;
            }
            if (submitScheduled) {
                return;
            }
            submitScheduled = true;

            // 随机延迟，延迟从0到4秒
            long delay = (long) (Math.random() * 5) * 1000;
            // The delay is a whole number of seconds from 0 to 4, because Math.random()*5 is
            // truncated before multiplying; for example, 3.7 gives 3000 ms. This post is not
            // tagged with audioToken, so cancelTimers does not remove it.
            new android.os.Handler(android.os.Looper.getMainLooper())
                    .postDelayed(() -> reportSubmitRecord(subjectRecordId, roomArrangeId), delay);
        }
    }

    /**
     * 设置倒计时文本
     *
     * @param titleText 标题文本
     * @param timeText  时间文本
     * @param isHide    是否隐藏
     */
    public void setCountdownText(String titleText, String timeText, boolean isHide) {
        // A null title keeps the current title but is still passed to the image panel. isHide only
        // hides; passing false never shows the views again.
        if (titleText != null) {
            timeTitle.setText(titleText);
        }
        this.timeText.setText(timeText);
        if (imagePanel != null) {
            imagePanel.setVideoUrl(titleText, timeText);
        }
        if (isHide) {
            timeTitle.setVisibility(View.GONE);
            this.timeText.setVisibility(View.GONE);
        }
    }

    /**
     * 创建顶部按钮布局
     */
    public final void inflateTopButtons() {
        // Each orientation inflates its own button bar, pinned to the top of rootLayout.
        if (landscape) {
            topBtnsView = View.inflate(activity, R.layout.layout_fenrezo_top_btns_lan, null);
        } else {
            topBtnsView = View.inflate(activity, R.layout.layout_fenrezo_top_btns_portrait, null);
        }
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 布局在顶部
        layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addView(topBtnsView, layout);

        showOrHideQuestionBtn = rootLayout.findViewById(R.id.showOrHideBtn);
        showOrHideDescBtn = rootLayout.findViewById(R.id.showOrHideDescBtn);
        timeLayout = rootLayout.findViewById(R.id.timeLayout);
        if (timeLayout != null) {
            timeTitle = timeLayout.findViewById(R.id.timeTitle);
            timeText = timeLayout.findViewById(R.id.time);
        }
        // In the slave role both toggles start hidden. Later stage methods can still make them
        // visible.
        if (UserSession.getInstance().isSlaveRole()) {
            if (showOrHideQuestionBtn != null) {
                showOrHideQuestionBtn.setVisibility(View.GONE);
            }
            if (showOrHideDescBtn != null) {
                showOrHideDescBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 搭建基础布局
     */
    public final void setupLayout() {
        // rootLayout is looked up once, and landscape is taken from the config. The button bar is
        // inflated only when absent, but the question view is inflated on every call, so an old
        // question view must be removed first, as resetToExamStage and removeOverlayViews do.
        if (rootLayout == null) {
            rootLayout = activity.findViewById(R.id.examQuestionsRootLayout);
        }
        if (examData != null) {
            this.landscape = examData.isLandscape();
        }
        if (topBtnsView == null) {
            inflateTopButtons();
        }
        inflateQuestionsView();
    }

    /**
     * 上报考试状态
     */
    private void reportSubmitRecord(String subjectRecordId, String roomArrangeId) {
        // The schedule id comes from the config; the two ids were captured when the report was
        // scheduled.
        ExamRequests.reportAccessStatus(examData.getScheduleId(), subjectRecordId, roomArrangeId);
    }

    /**
     * 播放下一条音频
     *
     * @param currentIndex 当前索引
     * @param urls         音频列表
     * @param next         完成后调用的操作
     */
    private void playNextAudio(int currentIndex, List<AudioItem> urls, Runnable next) {
        // Advances by one and re-enters the sequence; the sequence itself handles the end of the
        // list.
        playAudioSequence(currentIndex + 1, urls, next);
    }

    /**
     * 检查remarkPanel是否已显示
     */
    public final boolean isRemarkShown() {
        // The overlay may exist but be hidden, so both the instance and its showing state are
        // checked.
        return remarkPanel != null && remarkPanel.isShowing();
    }

    /**
     * 通知审题阶段提示语音结束
     */
    public final void notifyListenerStageDone() {
        // The listener is optional; with none set, the notification is dropped.
        if (stageListener != null) {
            stageListener.onStageFinished();
        }
    }

    /**
     * 等待一段时间播放下一条语音
     *
     * @param currentIndex 当前索引
     * @param urls         音频列表
     * @param interval     间隔时间(秒)
     * @param next         播放完成后调用的操作
     */
    public final void postAudioItem(int currentIndex, List<AudioItem> urls, long interval, Runnable next) {
        // 本条语音播放结束后，间隔interval秒再播放下一条
        if (handler == null) {
            // A main-looper handler is created on first use unless setHandler supplied one.
            handler = new Handler(Looper.getMainLooper());
        }
        // Tagging the post with audioToken lets cancelTimers and cancelFormalTimer remove all
        // pending next-item posts at once. The interval is in seconds and counted from uptime, so
        // an interval of 2 fires 2000 ms after the item completes.
        handler.postAtTime(() -> playNextAudio(currentIndex, urls, next), audioToken,
                SystemClock.uptimeMillis() + interval * 1000); // 运行播放下一条

    }

    /**
     * 按顺序播放语音
     *
     * @param currentIndex 播放索引
     * @param urls         语音列表
     * @param next         播放完成后调用的操作
     */
    public final void playAudioSequence(int currentIndex, List<AudioItem> urls, Runnable next) {
        try {
            // An empty list, or an index past the end, runs next exactly once and stops.
            if (ListUtils.isListEmpty(urls)) { // 语音提示为空，直接执行后续操作
                if (next != null) {
                    next.run();
                }
                return;
            }
            if (currentIndex >= urls.size()) { // 已经播放完成，执行后续操作
                if (next != null) {
                    next.run();
                }
                return;
            }
            // A negative index stops silently and never runs next.
            if (currentIndex < 0) {
                return;
            }
            AudioItem audio = urls.get(currentIndex);
            String  audioUrl = audio.getUrl();
            Integer interval = audio.getInterval();
            // A null or negative interval is treated as 0, so the next item follows immediately.
            if (interval == null || interval < 0) {
                interval = 0;
            }
            // Items with no url, or not yet cached locally, are skipped at once with no interval,
            // by recursing on the same thread.
            if (TextUtils.isEmpty(audioUrl)) { // 地址为空,直接播放下一条
                playAudioSequence(currentIndex + 1, urls, next);
                return;
            }
            String fileName = VoiceCommandPlayer.getCachedPath(audioUrl);
            if (TextUtils.isEmpty(fileName)) {
                // 当前考题语音播放没有下载好，跳过播放此语音
                playAudioSequence(currentIndex + 1, urls, next);
                return;
            }
            long itv = interval;
            // Playback is asynchronous. Its completion callback calls playAudioItem, which logs
            // the item and schedules the next one.
            SoundPlayer.playMedia(fileName,
                    mp -> playAudioItem(fileName, currentIndex, urls, itv, next, mp));
        } catch (Exception ex) {
            // Any failure runs next, so the stage still moves on, and the error is written to the
            // operate log with the failing index.
            if (next != null) {
                next.run();
            }
            logRecord("审题阶段播放语音考题,index:" + currentIndex + "，error：" + ex.getMessage());
        }
    }

    /**
     * 播放音频列表
     *
     * @param urls 音频列表
     * @param next 播放完成后调用的操作
     */
    public void playAudioList(List<AudioItem> urls, Runnable next) {
        // An empty list runs next immediately, so callers that chain a timer start still get it.
        if (ListUtils.isListEmpty(urls)) { // 语音提示为空，直接执行后续操作
            if (next != null) {
                next.run();
            }
            return;
        }
        playAudioSequence(0, urls, next);
    }

    /**
     * 重置视频考试界面为考试阶段的考题内容
     */
    public void resetToExamStage() {
        // EXAM is set first so that loadStageData reads the formal text, pictures and exam video.
        displayMode = STAGE_EXAM;
        if (remarkPanel != null) {
            remarkPanel.removeViews();
        }
        lineCount = -1;
        // The previous flags are kept so a change in content shape can be detected after
        // reloading.
        boolean lastNoExamText = noExamText;
        boolean lastNoExamPics = noExamPics;
        loadStageData();
        // 考题内容类型变化时重新生成布局
        if (lastNoExamText != noExamText || lastNoExamPics != noExamPics) {
            // When the content shape changes, for example from text only during review to pictures
            // in the exam, the old views are detached and the layout matching the new content is
            // inflated.
            detachView(imgLayout);
            detachView(textLayout);
            detachView(questionsView);
            setupLayout();
            setTimeVisibility(View.VISIBLE);
        }
        // Dropping the panel and the last text forces the next display to rebuild the pictures and
        // recompute the text size. enterFormalStage releases the player before calling this.
        imagePanel = null;
        lastDetailText = null; //清空重新显示
        // -1 equals none of the stage codes, so branches keyed on displayMode take their default
        // paths until setStage assigns a stage.
        displayMode = -1; //和所有考题显示方式都不一致
    }

    /**
     * 绑定图片区域布局
     * 根据题目内容类型动态调整图片区域布局参数
     *
     * @param isShowText 是否有文字内容
     */
    public final void layoutImagePanel(boolean isShowText) {
        if (landscape) {
            if (imgLayout != null) {
                ViewGroup.LayoutParams params = imgLayout.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) params;
                    // With text beside them, the pictures take the width of three images plus
                    // 40dp.
                    if (isShowText) {//显示文字,则宽度摆放3列
                        int padding = DensityUtils.INSTANCE.dpToPx(activity, 40);
                        int imgWidth = (int) AppContextHelper.INSTANCE
                                .getCurrentActivity().getResources().getDimension(R.dimen.exam_img_width_v);

                        layout.width = imgWidth * 3 + padding;

                    } else {//不显示文字,则图片将整个屏幕坐满
                        // Without text, 6 or more pictures fill the width. Fewer pictures use at
                        // least 3 columns; for example, 4 pictures of width W take 4W plus 50dp of
                        // padding.
                        int num = 0;
                        if (examPics != null) {
                            num = examPics.size();
                        }

                        if (num >= 6) {
                            layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        } else {
                            if (num < 3) {
                                num = 3;
                            }

                            int imgWidth = (int) AppContextHelper.INSTANCE
                                    .getCurrentActivity().getResources().getDimension(R.dimen.exam_img_width_v);
                            int padding = num * 10 + 10;
                            layout.width = imgWidth * num + DensityUtils.INSTANCE.dpToPx(activity, padding);
                        }
                    }
                    imgLayout.setLayoutParams(layout);
                }
            }
            // The right margin of the question area is recomputed after the image width changes.
            updateHeaderMargins();
        } else {
            // In portrait with pictures only, the image area moves from the bottom anchor to the
            // top.
            if (noExamText) {
                //只有图片时，设置图片区域位于顶部
                ViewGroup.LayoutParams params = imgLayout.getLayoutParams();
                if (params instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) params;
                    layout.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    imgLayout.setLayoutParams(layout);
                }
            } else {
                // Once the line count is known, adjustQuestionHeight controls the text area's
                // height.
                if (lineCount > 0) { // 已计算过文字行数则不再调整
                    return;
                }
                ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) textLayout.getLayoutParams();
                if (isShowText) {//显示文字与图片显示在同一层
                    // The text area starts at the activity height divided by 2.5, gets 40dp more
                    // with at most 4 pictures, loses the system-bar allowance, and is clamped to
                    // 45%. For example, 2000px at density 3 gives 800 + 120 = 920, clamped to 900.
                    int screenHeight = AppContextHelper.INSTANCE.getActivityScreenHeight();
                    double textHeight = screenHeight / 2.5;
                    int textpadding = DensityUtils.INSTANCE.dpToPx(activity, 40);
                    if (examPics == null || examPics.size() <= 4) {//图片较少时，文字区域高一些
                        textHeight += textpadding;
                    }
                    double height = textHeight - getStatusBarHeight();
                    layout.height = (int) clampHeight(height, screenHeight);
                } else {//不显示文字，只显示图片
                    // Text without pictures fills the whole height.
                    layout.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                textLayout.setLayoutParams(layout);
            }
        }
    }

    /**
     * 观察文本布局高度
     * 通过ViewTreeObserver监听布局变化，实现考题图文的动态调整
     *
     * @param isShowAll 是否显示完整内容
     */
    public final void observeTextLayout(boolean isShowAll) {
        // Each call adds a new listener; nothing in this method removes earlier ones.
        final ViewTreeObserver observer = examTextView.getViewTreeObserver();
        if (landscape) {
            addScrollListener(observer);
        } else {
            observer.addOnPreDrawListener(() -> adjustQuestionHeight(isShowAll, observer));
        }
    }

    /**
     * 停止考题图片显示
     */
    public void stopImagePanel() {
        // Clears the picture views and releases the video player; does nothing before the first
        // bind.
        if (imagePanel != null) {
            imagePanel.clearImageViews();
            imagePanel.releasePlayer();
        }
    }

    /**
     * 从父布局中移除指定View
     * 安全地将View从其父容器中移除
     * @param v 要移除的View
     */
    public final void detachView(View v) {
        // Views that are null or already detached are left alone.
        if (v != null) {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
    }

    /**
     * 结束考试界面
     * 清理并重置考试界面的所有UI元素和资源
     */
    public void endExam() {
        // The root is hidden first, which also cancels the timers, before the overlays and media
        // are removed and the countdown is reset to 00:00 and hidden.
        hideRoot();
        if (remarkPanel != null) {
            remarkPanel.removeViews();
        }
        if (showOrHideDescBtn != null) {
            showOrHideDescBtn.setVisibility(View.GONE);
        }
        stopImagePanel();
        setCountdownText("剩余时间", "00:00", false);
        setTimeVisibility(View.GONE);
        if (questionsView != null) {
            questionsView.setVisibility(View.GONE);
        }
        cancelRemark();
    }

    /**
     * 删除考题文字层
     * 从界面中移除文字考题显示区域
     */
    public final void removeTextLayout() {
        // After removal textLayout is null, so bindExamText and the height code skip the text area
        // until the layout is inflated again.
        if (textLayout == null) {
            return;
        }
        textLayout.setVisibility(View.GONE);

        ViewGroup viewGroup = (ViewGroup) textLayout.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(textLayout);
        }

        textLayout = null;
    }

    /**
     * 移除顶部按钮层和考题层
     * 不在主线程时切换到主线程执行
     */
    public void removeOverlayViews() {
        if (rootLayout == null) {
            return;
        }
        AppContextHelper contextHelper = AppContextHelper.INSTANCE;
        // View changes must happen on the main thread, so a call from another thread reposts
        // itself there and returns.
        if (!contextHelper.isMainThread()) {
            contextHelper.runOnMainThread(this::removeOverlayViews);
            return;
        }
        // Both references are set to null, so setupLayout inflates fresh views on its next call.
        if (topBtnsView != null) { // 顶部按钮层
            rootLayout.removeView(topBtnsView);
            topBtnsView = null;
        }
        if (questionsView != null) { //图文层
            rootLayout.removeView(questionsView);
            questionsView = null;
        }
    }

    /**
     * 隐藏检题布局
     * 设置考题布局的可见性为不可见
     */
    public void hideQuestionLayout() {
        if (questionsLayout != null) {
            questionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 记录离开阶段日志
     * 记录考试过程中的阶段切换信息
     */
    public void logExitStage() {
        // Any stage other than READY is logged as a review exit, together with the last recorded
        // remaining seconds.
        if (getStage() == STAGE_READY) {
            logExitRecord("准备阶段退出," + "剩余时间:" + remainingSeconds);
        } else {
            logExitRecord("审题阶段退出," + "剩余时间:" + remainingSeconds);
        }
    }

    /**
     * 记录显示考题日志
     * 记录考题显示状态和数量等信息
     */
    public final void logShowQuestionRecord() {
        if (examData == null) {
            return;
        }
        // The log describes the formal text and pictures in the config, not the stage content
        // currently loaded.
        boolean isDetailNotEmpty = StringUtils.isNotBlank(examData.getDetail());

        List<MediaMessage> examPics = examData.getExamPic();
        String message;
        if (examPics != null && examPics.size() > 0) {
            message = "显示考题时记录,文字:" + isDetailNotEmpty + ",图片列表数:" + examPics.size();
        } else {
            message = "显示考题时记录,文字:" + isDetailNotEmpty + ",图片:" + "无";
        }
        logRecord(message);
    }

    /**
     * 取消考试计时器
     * 清理并重置倒计时组件资源
     */
    public final void cancelTimers() {
        // Each timer is cancelled and set to null, so repeated calls do nothing more. The guide
        // controller is stopped and pending prompt posts are removed, but a prompt already playing
        // is not stopped here.
        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }
        if (examTimer != null) {
            examTimer.cancel();
            examTimer = null;
        }
        if (reviewTimer != null) {
            reviewTimer.cancel();
            reviewTimer = null;
        }
        if (stageController != null) {
            stageController.stop();
            stageController = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(audioToken);
        }
    }

    /**
     * 进入正式考试阶段
     */
    public final void enterFormalStage() {
        // Media is released before resetToExamStage drops the image panel. The listener is then
        // told that the formal stage was entered automatically.
        clearImagePanelTimer();
        resetToExamStage();
        if (this.stageListener != null) {
            this.stageListener.onFormalStageEntered(true);
        }
    }

    /**
     * 清除考题图片计时器
     * 清理图片显示相关的定时器资源
     */
    public void clearImagePanelTimer() {
        if (imagePanel != null) {
            imagePanel.releasePlayer();
        }
    }

    /**
     * 更新考题展示布局的规则位置,考题上方距离要合适
     * 根据横竖屏模式和显示阶段调整布局边距
     *
     * @param isLandscape 是否为横屏模式
     */
    public void updateMargins(boolean isLandscape) {
        if (questionsLayout == null) {
            return;
        }
        // The cast assumes questionsLayout sits in a RelativeLayout. Default params are created
        // only if none are set.
        ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) questionsLayout.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        int left, top, right, bottom;
        // In the exam stage in portrait, 15dp is used on three sides and the bottom reserves the
        // height of the large and small record buttons. In landscape the right side gets 60dp.
        // Other stages use 20dp/15dp in landscape and 15dp all round in portrait.
        if (displayMode == STAGE_EXAM) {
            if (!isLandscape) {
                int padding = DensityUtils.INSTANCE.dpToPx(activity, 15);
                int buttonSize = RecordViewHelper.getLargeButtonSize() + RecordViewHelper.getSmallButtonSize();
                right = top = left = padding;
                bottom = buttonSize;
            } else {
                left = DensityUtils.INSTANCE.dpToPx(activity, 20);
                top = DensityUtils.INSTANCE.dpToPx(activity, 15);
                bottom = top;
                right = DensityUtils.INSTANCE.dpToPx(activity, 60);
            }
        } else if (isLandscape) {
            left = DensityUtils.INSTANCE.dpToPx(activity, 20);
            top = DensityUtils.INSTANCE.dpToPx(activity, 15);
            right = left;
            bottom = left;
        } else {
            right = left = bottom = top = DensityUtils.INSTANCE.dpToPx(activity, 15);
        }
        params.setMargins(left, top, right, bottom);
        questionsLayout.setLayoutParams(params);
    }

    /**
     * 更新考题布局的右边距
     * 调整考题区域的边距以适应不同布局
     */
    public final void updateHeaderMargins() {
        if (questionsLayout == null) {
            return;
        }
        // Left, top and bottom are kept. The right margin is 60dp when text and pictures share the
        // area and 180dp otherwise.
        boolean isShowText = !noExamText && !noExamPics;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) questionsLayout.getLayoutParams();
        int left = params.leftMargin;
        int top = params.topMargin;
        int right;
        int bottom = params.bottomMargin;

        if (isShowText) {
            if (isTrtcTeacherPresent()) {
                right = DensityUtils.INSTANCE.dpToPx(activity, 60);
            } else {
                right = DensityUtils.INSTANCE.dpToPx(activity, 60);
            }
        } else {
            right = DensityUtils.INSTANCE.dpToPx(activity, 180);
        }

        params.setMargins(left, top, right, bottom);
        questionsLayout.setLayoutParams(params);
    }

    /**
     * 根据数据，设置倒记时组件的显示或隐藏
     * 控制倒计时组件的可见性
     */
    public void refreshCountDownVisibility() {
        // The countdown is hidden for the slave role on a TRTC exam, or whenever the config turns
        // it off.
        boolean isTrtc = UserSession.getInstance().isSlaveRole();
        if ((isTrtc && examData.isTrtc()) || !examData.isShowCountDown()) {
            setTimeVisibility(View.GONE);
        } else {
            setTimeVisibility(View.VISIBLE);
        }
    }

    /**
     * 重置考试界面至初始状态
     * 清理所有临时视图和定时器资源
     */
    public void resetExamView() {
        removeOverlayViews();
        cancelTimers();
        clearImagePanelTimer();
    }

    /**
     * 设置考试剩余时间View显示或隐藏
     * 显示时同时显示根布局
     */
    public void setTimeVisibility(int visibility) {
        // Showing the time also shows the root, but timeLayout becomes visible only if the config
        // allows a countdown. Any other value is applied to timeLayout directly.
        if (visibility ==  View.VISIBLE) {
            rootLayout.setVisibility(View.VISIBLE);
            if (examData.isShowCountDown()) {
                timeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            timeLayout.setVisibility(visibility);
        }
    }

    public void setAudioPlayer(ExamStatusBar audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    /**
     * Returns stageState, the stage that is running, which can differ from displayMode.
     */
    public int getStage() {
        return stageState;
    }

    /**
     * 计算并限制考题高度
     * 确保考题内容高度不超过屏幕一定比例
     *
     * @param actualHeight 实际内容高度
     * @param screenHeight 屏幕高度(像素)
     * @return 最终限制后的高度值
     */
    public final double clampHeight(double actualHeight, int screenHeight) {
        // A screen height below 1 falls back to the activity height. The cap is 45% of it; for
        // example, 1800px caps at 810.
        int h = screenHeight;
        if (h < 1) {
            h = AppContextHelper.INSTANCE.getActivityScreenHeight();
        }
        int maxHeight = (int) (h * 0.45);
        return actualHeight > maxHeight ? maxHeight : actualHeight;
    }

    /**
     * 监听文本视图滚动变化，更新滚动提示
     *
     * @param observer ViewTreeObserver
     */
    public final void addScrollListener(final ViewTreeObserver observer) {
        // Global-layout events fire after layout and scroll changes, so the tip follows the
        // current scroll position.
        observer.addOnGlobalLayoutListener(() -> {
            // 更新滚动提示
            updateScrollHint();
        });
    }

    /**
     * 记录档案操作日志
     */
    public final void logRecord(String info) {
        // Writes through the scoped operate-log store with the exam config.
        ExamOperateLogStore.saveScopedOperateLog(info, examData);
    }

    /**
     * 记录离开环节的操作日志
     */
    public final void logExitRecord(String info) {
        // Exit records use the general operate-log method instead of the scoped one.
        ExamOperateLogStore.saveExamOperateLog(info, examData);
    }

    /**
     * A supplied handler replaces the one created on first use; posts already queued on the old
     * handler stay there.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setStageListener(StageListener stageListener) {
        this.stageListener = stageListener;
    }
}
