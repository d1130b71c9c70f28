/*
 * Drives one exam's question screen: it reads the saved answer progress, loads each question by
 * its zero-based position, and shows the options, text box, pictures, audio and timers that fit
 * the question's type. Each move to another question first saves the current answer to the local
 * store and the exam's answer map, then loads the new question, updates the navigation buttons and
 * redraws the question. The host calls onExamTimeTick, onQuestionCountdownTick and onPlayTick to
 * drive the whole-exam timer, the per-question timer and the audio progress. Finishing either
 * uploads the answers after validation or just shows the finish panel.
 */
package app.exam.question;

import com.google.gson.reflect.TypeToken;
import android.app.Activity;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.exam.support.StringUtils;
import app.log2.OptionLabels;
import app.log2.RecordCallback;
import app.util.AppContextHelper;
import app.util.ClickGuard;
import app.util.DateUtils2;
import app.util.JsonUtilsKt;
import cn.seltenix.caagrade.R;
import app.fenrezo.adapter.ChoiceQuestionAdapter;
import app.fenrezo.adapter.ImagePreviewAdapter;
import app.fenrezo.db.QuestionDao;
import app.fenrezo.db.FenreZoLogDao;
import app.callback.CopyErrorListener;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.ImageItem;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.baselibrary.widget.MyGridView;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;
import exam.AnswerOption;
import exam.QuestionItem;
import facedetect.FaceDetectController;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 考试题目处理类
 * 处理考试过程中的题目展示和交互逻辑
 */
public class ExamQuestionPage {
    // 上下文
    public final Activity activity;
    
    // 考试配置
    public FenreZoConfig exam;
    
    // UI组件
    public ViewGroup rootLayout;  // 根布局
    public ViewGroup contentLayout;  // 题目内容布局
    public ViewGroup finishLayout;  // 结束布局
    public ViewGroup startLayout;  // 开始布局
    public TextView submitView;   // 提交按钮
    /**
     * Zero-based position of the shown question; it is also the position key used to look the
     * question up in the store.
     */
    public int currentIndex = 0;    // 当前题目位置
    public TextView progressView;   // 题目进度显示
    public View assistDeviceView;       // 辅助设备按钮
    public TextView wholeTimeView;   // 剩余总时间显示
    /**
     * Whole-exam time left, shown through formatDurationSeconds; it starts from the exam's
     * configured time in setExam.
     */
    public long remainingTime = 0;   // 剩余总时间
    public TextView questionTimeView;   // 当前题倒计时显示
    /**
     * Per-question countdown; onQuestionCountdownTick only decrements it while countdownEnabled is
     * true.
     */
    public Integer questionCountdown = 0;   // 当前题倒计时
    public boolean countdownEnabled = false; // 是否启用倒计时
    public TextView questionTypeView;   // 题目类型显示
    public TextView questionContentView;   // 题目内容显示
    public TextView answerView;   // 答案显示
    public MyGridView imageGridView; // 图片网格显示
    public VoicePlayer voicePlayer; // 语音播放器
    public RecyclerView selectRecyclerView; // 选择题RecyclerView
    public EditText discussEdit;    // 文本输入框
    public TextView textLimitTip;    // 字数限制提示
    public Integer questionType;     // 当前题目类型
    public TextView lastQuestionView;    // 上一题按钮
    public TextView nextQuestionView;    // 下一题按钮
    public QuestionItem question; // 当前题目
    public FaceDetectController faceDetectController; // 人脸检测控制器
    /**
     * Gates onExamTimeTick, so the whole-exam timer stays frozen until onInstructionPlayed sets
     * this.
     */
    public boolean instructionPlayed = false; // 客观题语音指令是否播放完成
    /**
     * Used both as the last-question label on the next button and as the value onNextClick and
     * onQuestionCountdownTick compare that label with.
     */
    public static final String FINISH_EXAM = "结束考试";
    /**
     * Placeholder in the answer view; checkAnswer treats it as no answer.
     */
    public static final String PLEASE_SELECT = "请选择";
    
    /**
     * 构造函数
     * 
     * @param activity Activity上下文
     * @param exam 考试配置
     */
    public ExamQuestionPage(Activity activity, FenreZoConfig exam) {
        // The order below matters: restoreProgress hides or shows layouts that findViews looks up,
        // refresh needs the question that restoreProgress loads, and bindListeners needs
        // nextQuestionView and submitView to be found.
        this.activity = activity;
        
        // 设置考试模型
        setExam(exam);
        
        // 查找控件
        findViews();
        
        // 初始化作答数据
        restoreProgress();
        
        // 刷新页面
        refresh();
        
        // 绑定点击事件
        bindListeners();
    }
    
    /**
     * 刷新考试界面
     */
    public void refresh() {
        // Nothing is drawn when restoreProgress found no question at the resume position.
        if (question == null) {
            return;
        }
        
        // 显示总时间
        if (wholeTimeView != null) {
            String timeStr = DateUtils2.formatDurationSeconds(remainingTime);
            wholeTimeView.setText(timeStr);
        }
        
        // 切换按钮状态
        updateNavButtons();
        
        // 加载题目数据
        showQuestion(questionType);
        
        // 辅助设备入口
        updateAssistDeviceView();
    }
    
    /**
     * 设置考试配置
     */
    public void setExam(FenreZoConfig exam) {
        // Resets the whole-exam timer, so calling this again restarts it from the exam's
        // configured time.
        this.exam = exam;
        remainingTime = this.exam.getStuExamTime();
    }
    
    /**
     * 设置人脸检测控制器
     */
    public void setFaceDetectController(FaceDetectController controller) {
        this.faceDetectController = controller;
        // The controller starts as soon as it is set; until then, assist device clicks do nothing.
        controller.start();
    }
    
    /**
     * 作答初始化进度
     */
    public final void restoreProgress() {
        // Resumes after the last element of the stored list: if that question's position is 4,
        // currentIndex becomes 5; with no stored questions it starts at 0.
        List<QuestionItem> list = QuestionDao.queryQuestions(exam);
        if (list != null && list.size() > 0) {
            question = list.get(list.size() - 1);
            currentIndex = question.getPosition() + 1;
        } else {
            currentIndex = 0;
        }
        
        // A failed load means no question exists at that position, so the exam is treated as
        // finished.
        if (!loadQuestion(currentIndex)) {
            // 考试完成 显示结束面板
            contentLayout.setVisibility(View.GONE);
            finishLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 查找并初始化所有UI控件
     */
    public final void findViews() {
        if (activity == null) {
            return;
        }
        
        rootLayout = activity.findViewById(R.id.examQuestionsLayout);
        // Without the root layout every view field stays null, and the null checks in the other
        // methods skip their work.
        if (rootLayout == null) {
            return;
        }
        
        contentLayout = rootLayout.findViewById(R.id.examQuestionsContentLayout);
        progressView = rootLayout.findViewById(R.id.questionsProgress);
        discussEdit = rootLayout.findViewById(R.id.examQuestionDiscussEdit);
        textLimitTip = rootLayout.findViewById(R.id.textLimitTip);
        assistDeviceView = rootLayout.findViewById(R.id.assistDeviceCodeBtnView);
        wholeTimeView = rootLayout.findViewById(R.id.examQuestionsWholeTimeView);
        questionTimeView = rootLayout.findViewById(R.id.examQuestionTime);
        questionTypeView = rootLayout.findViewById(R.id.examQuestionType);
        questionContentView = rootLayout.findViewById(R.id.examQuestionContent);
        answerView = rootLayout.findViewById(R.id.examQuestionAnswer);
        imageGridView = rootLayout.findViewById(R.id.examQuestionImageGridView);
        selectRecyclerView = rootLayout.findViewById(R.id.selectRecyclerView);
        lastQuestionView = rootLayout.findViewById(R.id.lastQuestionView);
        nextQuestionView = rootLayout.findViewById(R.id.nextQuestionView);
        
        finishLayout = rootLayout.findViewById(R.id.examQuestionsFinishLayout);
        // The submit button is looked up inside the finish layout, not the root layout.
        submitView = finishLayout.findViewById(R.id.submitView);
        startLayout = rootLayout.findViewById(R.id.examQuestionsStartLayout);
        
        if (voicePlayer == null) {
            // Created once, so the same player and its play state survive repeated calls.
            voicePlayer = new VoicePlayer(rootLayout);
        }
    }
    
    /**
     * 绑定事件监听器
     */
    public final void bindListeners() {
        if (assistDeviceView != null) {
            assistDeviceView.setOnClickListener(view -> onAssistDeviceClick(view));
        }
        
        if (lastQuestionView != null) {
            lastQuestionView.setOnClickListener(view -> onLastClick(view));
        }
        
        nextQuestionView.setOnClickListener(view -> onNextClick(view));
        
        submitView.setOnClickListener(view -> onSubmitClick(view));
    }
    
    /**
     * 根据二维码登录配置显示或隐藏辅助设备入口
     */
    public void updateAssistDeviceView() {
        if (assistDeviceView == null) {
            return;
        }
        
        boolean isSupport = exam.isLoginQrCode();
        String providerCode = exam.getLoginQrCodeStr();
        
        // Hidden by default; it is shown only when QR login is on, the QR code string is non-empty
        // and the user is not in the slave role.
        assistDeviceView.setVisibility(View.GONE);
        if (!isSupport) {
            return;
        }
        
        if (TextUtils.isEmpty(providerCode)) {
            return;
        }
        
        if (UserSession.getInstance().isSlaveRole()) {
            return;
        }
        
        assistDeviceView.setVisibility(View.VISIBLE);
    }
    
    /**
     * 上一题、下一题按钮的展示和隐藏
     */
    public final void updateNavButtons() {
        if (question == null || lastQuestionView == null) {
            return;
        }
        
        // A null modify flag counts as 1, the value that also turns the per-question timer off in
        // setupCountdown.
        Integer f = question.getModifyAnswerFlag();
        if (f == null) {
            f = 1;
        }
        
        // Flag 3 removes both buttons, so the only ways forward are the per-question countdown or
        // finishing.
        if (f == 3) {
            // 不让上一题
            lastQuestionView.setVisibility(View.GONE);
            // 也不显示下一题
            nextQuestionView.setVisibility(View.GONE);
            return;
        }
        
        nextQuestionView.setVisibility(View.VISIBLE);
        // Flag 2 keeps the next button but never shows the previous one; the first question never
        // shows it either.
        if (currentIndex > 0 && f != 2) {
            // 非第一题且允许返回时显示上一题按钮
            lastQuestionView.setVisibility(View.VISIBLE);
        } else {
            lastQuestionView.setVisibility(View.GONE);
        }
        
        Integer size = question.getQuestionSum();
        if (size == null) {
            size = 0;
        }
        
        // With 10 questions, index 9 gets the finish label; this literal must match FINISH_EXAM,
        // because onNextClick decides between finishing and moving on by comparing the button
        // text.
        if (currentIndex == size - 1) {
            nextQuestionView.setText("结束考试");
        } else {
            nextQuestionView.setText("下一题");
        }
    }
    
    /**
     * 显示上一题
     */
    public final void showLastQuestion() {
        // Saving comes before the index changes, so the answer is stored under the question that
        // was on screen.
        saveAnswer();
        currentIndex--;
        loadQuestion(currentIndex);
        updateNavButtons();
        showQuestion(questionType);
    }
    
    /**
     * 显示下一题
     * 
     * @param saveProgress 是否校验作答数据
     */
    public final void showNextQuestion(boolean saveProgress) {
        // Skipped when the countdown forces the move, so an unanswered question can still be
        // passed.
        if (saveProgress && !checkAnswer()) {
            return;
        }
        
        // 保存当前作答数据
        saveAnswer();
        
        currentIndex++;
        // Order: load the new question and its type, then the buttons, which read currentIndex and
        // the question's flags, then the content.
        loadQuestion(currentIndex);
        updateNavButtons();
        showQuestion(questionType);
    }
    
    /**
     * 结束考试
     * 
     * @param saveProgress 是否上传作答数据
     */
    public final void finishExam(boolean saveProgress) {
        // With validation on, an incomplete answer cancels finishing and leaves the user on the
        // question.
        if (saveProgress && !checkAnswer()) {
            return;
        }
        
        // 保存当前作答数据
        saveAnswer();
        
        if (saveProgress) {
            ExamAnswerSync.uploadResults(exam,new CopyErrorListener<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    // Success and failure are handled the same way as in UploadResultCallback.
                    if (result) {
                        DialogUtils2.INSTANCE.showRogerDialog("提交成功！", new Runnable() {
                            @Override
                            public void run() {
                                stopRecording();
                            }
                        });
                    } else {
                        DialogUtils2.INSTANCE.showRunnableDialog("提示", "提交失败！", "重新提交", "取消", new Runnable() {
                            @Override
                            public void run() {
                                // The retry upload has no callback, so its outcome is not shown,
                                // and recording stops right after it starts.
                                ExamAnswerSync.uploadResults(exam,null);
                                stopRecording();
                            }
                        });
                    }
                }
            });
        } else {
            // 显示结束面板
            contentLayout.setVisibility(View.GONE);
            finishLayout.setVisibility(View.VISIBLE);
            // 停止播放音频
            voicePlayer.reset();
        }
    }
    
    /**
     * 保存作答数据
     */
    public final void saveAnswer() {
        if (question == null) {
            return;
        }
        
        // 保存作答
        if (discussEdit.getVisibility() == View.VISIBLE && !org.apache.commons.lang3.StringUtils.isBlank(discussEdit.getText().toString())) {
            question.setUserQuestionAnswer(discussEdit.getText().toString());
            question.setUserQuestionAnswerText(discussEdit.getText().toString().trim());
        }
        
        // The store is updated even when nothing changed, and the exam's answer map is then
        // rebuilt from the same question.
        QuestionDao.updateAnswer(question);
        
        // 同步到考试作答结果
        ExamAnswerSync.buildAnswerMap(exam,question);
    }
    
    /**
     * 点击辅助设备按钮
     */
    private void onAssistDeviceClick(View v) {
        if (faceDetectController != null) {
            faceDetectController.showAssistDeviceCode();
        }
    }
    /**
     * 点击上一题按钮
     */
    private void onLastClick(View v) {
        // ClickGuard drops repeated taps on the same view.
        if (ClickGuard.INSTANCE.isFastClick(v)) {
            return;
        }
        // 上一题的时候 要停止播放语音的
        voicePlayer.reset();
        showLastQuestion();
    }
    /**
     * 点击下一题按钮
     */
    private void onNextClick(View v) {
        if (ClickGuard.INSTANCE.isFastClick(v)) {
            return;
        }
        // 这里可能直接点击的就是提前结束考试
        voicePlayer.reset();
        // On the last question the button reads FINISH_EXAM, so a tap asks for confirmation before
        // finishing.
        String nextWord = nextQuestionView.getText().toString();
        if (FINISH_EXAM.equals(nextWord)) {
            DialogUtils2.INSTANCE.showDualRunnableDialog("提示", "是否提前结束考试？", "取消", "确认", null, () -> confirmFinish());
        } else {
            showNextQuestion(true);
        }
    }
    /**
     * 点击提交按钮
     */
    private void onSubmitClick(View v) {
        if (ClickGuard.INSTANCE.isFastClick(v)) {
            return;
        }
        // Uploads from the finish panel without checking the current answer, which saveAnswer
        // already stored.
        ExamAnswerSync.uploadResults(exam, new UploadResultCallback());
    }
    private void confirmFinish() {
        // Validation and upload both apply, as with a normal end of the exam.
        finishExam(true);
    }
    /**
     * 检查作答结果是否合法
     */
    public final boolean checkAnswer() {
        // Blocks choice questions whose answer view still shows nothing or the placeholder.
        if (answerView.getVisibility() == View.VISIBLE
                && (org.apache.commons.lang3.StringUtils.isBlank(answerView.getText().toString())
                || PLEASE_SELECT.equals(answerView.getText().toString()))) {
            DialogUtils2.INSTANCE.showDefaultMessage("请完善作答！");
            return false;
        }
        // Blocks text questions whose input is visible but blank; a hidden input passes.
        if (discussEdit.getVisibility() == View.VISIBLE
                && org.apache.commons.lang3.StringUtils.isBlank(discussEdit.getText().toString())) {
            DialogUtils2.INSTANCE.showDefaultMessage("请完善作答！");
            return false;
        }
        return true;
    }
    
    /**
     * 加载试卷题目
     */
    public final boolean loadQuestion(int index) {
        // Positions are looked up as strings, e.g. index 3 becomes "3".
        question = QuestionDao.queryQuestionByPosition(index + "", exam);
        // On failure, question becomes null while questionType keeps the previous value.
        if (question == null) {
            return false;
        }
        questionType = question.getQuestionType();
        return true;
    }
    
    /**
     * 加载题目数据
     */
    public final void showQuestion(Integer type) {
        if (type == null || discussEdit == null) {
            return;
        }
        
        // Clears the previous question's text and answer before the type branch fills them again.
        discussEdit.setText(null);
        answerView.setText(PLEASE_SELECT);
        
        switch (type) {
            // 单选题
            case 100:
                questionTypeView.setText("单项选择题");
                showOptions();
                showChoiceAnswer();
                discussEdit.setVisibility(View.GONE);
                textLimitTip.setVisibility(View.GONE);
                break;
                
            // 多选题
            case 200:
                questionTypeView.setText("多项选择题");
                showOptions();
                showChoiceAnswer();
                discussEdit.setVisibility(View.GONE);
                textLimitTip.setVisibility(View.GONE);
                break;
                
            // 判断题
            case 300:
                // Judgment questions always get two fixed options with values "1" and "2",
                // overwriting the question's own option JSON before showOptions parses it.
                String json = "[{\"option\":\"1\",\"description\":\"是\"},{\"option\":\"2\",\"description\":\"否\"}]";
                question.setQuestionItemJson(json);
                questionTypeView.setText("判断题");
                showOptions();
                showChoiceAnswer();
                discussEdit.setVisibility(View.GONE);
                textLimitTip.setVisibility(View.GONE);
                break;
                
            // 名词解释题
            case 400:
                questionTypeView.setText("名词解释");
                selectRecyclerView.setVisibility(View.GONE);
                answerView.setVisibility(View.GONE);
                // 名词解释的时候要判断是否设置是否展示
                if (1 == question.getShowFlag()) {
                    // Noun explanations allow at most 100 characters.
                    showAnswerInput(100);
                } else {
                    discussEdit.setVisibility(View.GONE);
                    textLimitTip.setVisibility(View.GONE);
                }
                break;
                
            // 论述题
            case 500:
                questionTypeView.setText("论述题");
                selectRecyclerView.setVisibility(View.GONE);
                answerView.setVisibility(View.GONE);
                if (1 == question.getShowFlag()) {
                    // Essays allow at most 800 characters.
                    showAnswerInput(800);
                } else {
                    discussEdit.setVisibility(View.GONE);
                    textLimitTip.setVisibility(View.GONE);
                }
                break;
        }
        
        // Type codes other than the five above leave the views as the previous question set them,
        // but the timer, title, pictures and audio are still updated.
        setupCountdown(question.getAnswerTimeLength());
        showQuestionTitle();
        showPictures();
        
        // 绑定题目音频
        showAudio();
    }
    
    /**
     * 展示单选、多选、判断题的答案选项
     */
    public final void showOptions() {
        List<AnswerOption> list = arrangeOptions();
        // A blank or unparseable option JSON hides the option list, and the fact is written to the
        // operation log.
        if (list == null) {
            log("选择题数据为空");
            selectRecyclerView.setVisibility(View.GONE);
            return;
        }
        
        selectRecyclerView.setVisibility(View.VISIBLE);
        ChoiceQuestionAdapter adapter = new ChoiceQuestionAdapter(list);
        adapter.setQuestionType(questionType);
        // Passes the stored answer so the adapter can mark earlier selections.
        adapter.selectedOptions = question.getUserQuestionAnswer();
        adapter.onSelectListener = (s, text) -> onOptionSelected(s, text);
        
        selectRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        selectRecyclerView.setAdapter(adapter);
    }
    
    /**
     * 选择题处理作答
     */
    private void onOptionSelected(String answer, String text) {
        // Ignores selections while the answer view is hidden.
        if (answerView == null || answerView.getVisibility() != View.VISIBLE) {
            return;
        }
        
        answerView.setText(text.trim());
        question.setUserQuestionAnswer(answer);
        
        // 判断题直接保存选项值
        if (questionType == 300) {
            question.setUserQuestionAnswerText(answer);
        } else {
            question.setUserQuestionAnswerText(text.trim());
        }
    }
    
    /**
     * 展示答案的内容
     */
    public final void showChoiceAnswer() {
        answerView.setVisibility(View.VISIBLE);
        
        // 处理判断题的作答显示
        if (questionType == 300) {
            answerView.setText(PLEASE_SELECT);
            if (!org.apache.commons.lang3.StringUtils.isBlank(question.getUserQuestionAnswer())) {
                try {
                    // A stored value "2" gives t = 1 and the label at index 1 of the option label
                    // table; "1" or any lower value gives the label at index 0, and a value that
                    // is not a number leaves the placeholder.
                    int t = Integer.parseInt(question.getUserQuestionAnswer()) - 1;
                    if (t > 0) {
                        answerView.setText(OptionLabels.Labels.letters[t]);
                    } else {
                        answerView.setText(OptionLabels.Labels.letters[0]);
                    }
                } catch (NumberFormatException e) {
                }
            }
            return;
        }
        
        // Prefers the answer text, falls back to the raw answer, and shows the placeholder when
        // both are blank.
        if (org.apache.commons.lang3.StringUtils.isBlank(question.getUserQuestionAnswerText())) {
            if (org.apache.commons.lang3.StringUtils.isBlank(question.getUserQuestionAnswer())) {
                answerView.setText(PLEASE_SELECT);
            } else {
                answerView.setText(question.getUserQuestionAnswer());
            }
        } else {
            answerView.setText(question.getUserQuestionAnswerText());
        }
    }
    
    /**
     * 展示名词解释和论述题的答案输入框
     * 
     * @param limit 输入字数限制
     */
    public final void showAnswerInput(int limit) {
        discussEdit.setVisibility(View.VISIBLE);
        textLimitTip.setVisibility(View.VISIBLE);
        // The counter starts at 0 and is corrected by the watcher once the saved text is set
        // below.
        textLimitTip.setText("0/" + limit);
        
        // 字数限制
        InputFilter lengthFilter = new InputFilter.LengthFilter(limit);
        // Replaces any earlier filters, so the limit always fits the current question type.
        discussEdit.setFilters(new InputFilter[]{lengthFilter});
        
        discussEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence originalText, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence newText, int start, int before, int count) {
            }
            
            @Override
            public void afterTextChanged(Editable editText) {
                // Counts characters after the length filter, so the counter never goes above the
                // limit.
                int len = discussEdit.getText().length();
                textLimitTip.setText(len + "/" + limit);
            }
        });
        
        // Same choice as showChoiceAnswer: answer text first, then the raw answer.
        if (TextUtils.isEmpty(question.getUserQuestionAnswerText())) {
            if (TextUtils.isEmpty(question.getUserQuestionAnswer())) {
                discussEdit.setText(null);
            } else {
                discussEdit.setText(question.getUserQuestionAnswer());
            }
        } else {
            discussEdit.setText(question.getUserQuestionAnswerText());
        }
        
        int length = discussEdit.getText().length();
        // Puts the cursor after the restored text.
        discussEdit.setSelection(length);
    }
    
    /**
     * 题目序号和内容显示
     */
    public final void showQuestionTitle() {
        // Index 2 of 10 questions shows "3/10".
        String title = (currentIndex + 1) + "/" + question.getQuestionSum();
        progressView.setText(title);
        
        String index = (currentIndex + 1) + "、";
        String content = question.getQuestionName();
        
        // 换行符处理
        content = content.replace("<p>\r\n", "<p>")
                .replace("</p>\r\n<p>", "</p><p>")
                .replace("\r\n</p>", "</p>")
                .replace("<p>\n\t", "<p>");
        
        questionContentView.setText(Html.fromHtml(index + content, Html.FROM_HTML_MODE_COMPACT));
    }
    
    /**
     * 题目上传图片展示
     */
    public final void showPictures() {
        // A blank picture URL hides the grid.
        if (org.apache.commons.lang3.StringUtils.isBlank(question.getPictureUrl())) {
            imageGridView.setVisibility(View.GONE);
            return;
        }
        
        imageGridView.setVisibility(View.VISIBLE);
        // The URL string is split into image items by the support StringUtils class, not the
        // Apache one.
        List<ImageItem> list = StringUtils.parseUrlList(question.getPictureUrl());
        ImagePreviewAdapter adapter = new ImagePreviewAdapter(AppContextHelper.INSTANCE.getActivityContext(), list,exam,rootLayout);
        imageGridView.setAdapter(adapter);
    }
    
    /**
     * 倒计时处理逻辑
     */
    public final void setupCountdown(Integer time) {
        // Flag 1 means the answer can be modified freely and has no per-question timer. A null
        // flag is treated as 1. The time must be non-null here, because it is unboxed.
        Integer flag = question.getModifyAnswerFlag();
        boolean isFree = flag == null || flag == 1;
        if (isFree) {
            // 题目可修改
            countdownEnabled = false;
            questionCountdown = 0;
            questionTimeView.setVisibility(View.GONE);
            return;
        }
        
        // 当前题倒计时
        if (time > 0) {
            countdownEnabled = true;
            questionCountdown = time;
            questionTimeView.setVisibility(View.VISIBLE);
        } else {
            countdownEnabled = false;
            questionCountdown = 0;
            questionTimeView.setVisibility(View.GONE);
        }
    }
    
    /**
     * 处理题干内容里面的音频
     */
    public final void showAudio() {
        if (voicePlayer == null) {
            return;
        }
        // The player decides whether to show the audio bar based on the question's audio URL.
        voicePlayer.bindAudio(question);
    }
    
    /**
     * 播放进度的心跳事件
     */
    public void onPlayTick(long time) {
        if (voicePlayer != null) {
            voicePlayer.onProgressTick(time);
        }
    }
    
    /**
     * 当前题倒计时
     */
    public void onQuestionCountdownTick() {
        if (questionTimeView == null) {
            return;
        }
        
        if (!countdownEnabled) {
            return;
        }
        
        // The value is decremented before it is checked, so the move happens on the tick that
        // brings it to 0.
        questionCountdown--;
        if (questionCountdown > 0) {
            questionTimeView.setText("倒计时：" + DateUtils2.formatDurationSeconds(questionCountdown));
        } else {
            // 当前题目倒计时结束
            if (FINISH_EXAM.equals(nextQuestionView.getText().toString())) {
                finishExam(false);
            } else {
                showNextQuestion(false);
            }
        }
    }
    
    /**
     * 考试总时间倒计时
     */
    public void onExamTimeTick() {
        // Slave-role sessions never count down the whole-exam time.
        if (UserSession.getInstance().isSlaveRole()) {
            return;
        }
        
        if (wholeTimeView == null) {
            return;
        }
        
        // 客观题语音指令播放完成后才开始计时
        if (!instructionPlayed) {
            return;
        }
        
        // The value keeps falling below zero, but the display only changes while it is zero or
        // above; nothing here ends the exam when it runs out.
        remainingTime--;
        if (remainingTime >= 0) {
            wholeTimeView.setText(DateUtils2.formatDurationSeconds(remainingTime));
        }
    }
    
    /**
     * 客观题语音指令播放完毕
     */
    public void onInstructionPlayed() {
        log("客观题语音指令播放完成");
        // Hides the start panel and starts the whole-exam timer.
        startLayout.setVisibility(View.GONE);
        instructionPlayed = true;
    }
    
    /**
     * 通知页面停止录制
     */
    public final void stopRecording() {
        // Only activities implementing RecordCallback are told; others get no notice.
        if (activity instanceof RecordCallback) {
            ((RecordCallback) activity).onRecordStateChanged(true);
            ((RecordCallback) activity).showMessage("原生客观题调用-停止录制");
        }
    }
    
    /**
     * 操作日志记录
     * 
     * @param msg 操作描述
     */
    public void log(String msg) {
        // Log entries are tied to the current exam.
        FenreZoLogDao.saveScopedOperate(msg, exam);
    }
    
    /**
     * 停止语音并保存上传作答结果
     */
    public void saveAndUpload() {
        // Slave-role sessions neither save nor upload here.
        if (UserSession.getInstance().isSlaveRole()) {
            return;
        }
        
        // 上传之前 强制停止语音播放什么的
        voicePlayer.reset();
        
        // 先保存当前作答 然后上传
        saveAnswer();
        
        // No callback is passed, so the result is not shown to the user.
        ExamAnswerSync.uploadResults(exam,null);
    }
    
    /**
     * 获取题目选项
     */
    public final List<AnswerOption> parseOptions() {
        String jsonStr = question.getQuestionItemJson();
        if (org.apache.commons.lang3.StringUtils.isBlank(jsonStr)) {
            return null;
        }
        
        Type type = new TypeToken<List<AnswerOption>>(){}.getType();
        // The fromJson result is cast to a list of options.
        List<AnswerOption> list = (List<AnswerOption>) JsonUtilsKt.INSTANCE.fromJson(jsonStr, type);
        
        if (list == null) {
            return null;
        }
        
        List<AnswerOption> l = new ArrayList<>();
        int index = 0;
        for (AnswerOption item : list) {
            // Positions are zero-based in JSON order; arrangeOptions stores these to replay a
            // shuffled order.
            item.setAnswerPosition(index);
            l.add(item);
            index++;
        }
        
        return l;
    }
    
    /**
     * 按展示设置返回选项列表
     */
    public final List<AnswerOption> arrangeOptions() {
        List<AnswerOption> list = parseOptions();
        if (list == null) {
            return null;
        }
        
        // Show flag 1 means the options are shuffled once per question and the order is kept on
        // the question.
        if (1 == question.getShowFlag()) {
            // 选择题数据随机展示
            if (org.apache.commons.lang3.StringUtils.isBlank(question.getUserQuestionAnswerRandom())) {
                // Only shuffles when no order is stored yet, so going back shows the same order.
                Collections.shuffle(list);
                // 处理结果只存储位置
                String temp = "";
                for (AnswerOption item : list) {
                    // A shuffled order of positions 2, 0, 1 is stored as "2;0;1"; the trailing
                    // separator is cut next.
                    temp = temp + item.getAnswerPosition() + ";";
                }
                
                temp = temp.substring(0, temp.length() - 1);
                question.setUserQuestionAnswerRandom(temp);
                return list;
            } else {
                List<AnswerOption> result = new ArrayList<>();
                String t = question.getUserQuestionAnswerRandom();
                if (!org.apache.commons.lang3.StringUtils.isBlank(t)) {
                    // Replays the stored order: "2;0;1" returns options 2, 0 and 1; empty segments
                    // are skipped and positions past the list end are dropped.
                    for (String s : t.split(";")) {
                        if (s.length() == 0) {
                            continue;
                        }
                        if (Integer.parseInt(s) < list.size()) {
                            result.add(list.get(Integer.parseInt(s)));
                        }
                    }
                }
                return result;
            }
        } else {
            // 选择题数据固定展示
            return list;
        }
    }
    
    /**
     * 客观题语音指令是否播放完成
     */
    public boolean isInstructionPlayed() {
        return instructionPlayed;
    }
    
    /**
     * 提交按钮的上传结果处理
     */
    public class UploadResultCallback implements CopyErrorListener<Boolean> {
        /**
         * Shows a dialog for the submit result; after success recording stops once the dialog is
         * confirmed, and retry uploads once more without a callback and then stops recording.
         */
        @Override
        public void onResult(Boolean result) {
            if (result) {
                DialogUtils2.INSTANCE.showRogerDialog("提交成功！", new Runnable() {
                    @Override
                    public void run() {
                        stopRecording();
                    }
                });
            } else {
                DialogUtils2.INSTANCE.showRunnableDialog("提示", "提交失败！", "重新提交", "取消", new Runnable() {
                    @Override
                    public void run() {
                        ExamAnswerSync.uploadResults(exam,null);
                        stopRecording();
                    }
                });
            }
        }
    }
}
