/*
 * Drives the exam recording screen end to end under Robolectric, against a local AppServer. Each
 * test sends an action with a config map through the exam page's bridge, builds the recording
 * activity from the intent started for result, then advances the main looper's virtual clock to
 * move the screen through its timed stages. Recording never starts for real, so tests call
 * startHeartbeat, onRecordTick and onRecordProgress themselves in the recorder's place. Results
 * are checked in four places: the screen's views and dialogs, the server's recorded requests, the
 * server's question bank, and the app's local database through query. Each test gets its own
 * server, started in setUp and stopped in tearDown.
 */
package app.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.await;
import static testsupport.AppTestSupport.dialogText;
import static testsupport.AppTestSupport.query;
import static testsupport.AppTestSupport.tapDialog;
import static testsupport.AppTestSupport.texts;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.exam.question.ExamQuestionPage;
import app.exam.question.ExamQuestionPanel;
import app.exam.stage.ExamStageController;
import app.exam.support.VoiceCommandPlayer;
import app.widget.PhotoView;
import appserver.AppServer;
import cn.seltenix.aliyunplayer.VideoPlayTest;
import cn.seltenix.caagrade.R;
import cn.seltenix.caagrade.activity.WebActivity;
import cn.seltenix.fenrezo.act.QuestionPreviewActivity;
import cn.seltenix.fenrezo.act.QuestionPreviewLanActivity;
import cn.seltenix.fenrezo.act.YksVideoRecordActivity;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;
import testsupport.AppTestSupport;

/**
 * What the recording screen runs around a recording: the question panel and its stages, objective
 * questions answered and submitted, a question extracted at the invigilator's command, the paper
 * stages after the recording, the voice prompts, and the question preview. The recorder refuses
 * its licence, so what follows a good start is driven through the screen's own startHeartbeat and
 * onRecordProgress, as the recorder runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamQuestionsTest {
    /**
     * Tests fill its files and questionBank maps before opening a screen, then read back its
     * requests, paperResults and questionAccesses.
     */
    private AppServer server;
    /**
     * The exam web page whose bridge receives every action; recording screens are started from it
     * for result.
     */
    private WebActivity web;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // Every source the media player shadow sees reports a 500 ms duration and no preparation
        // delay, so voice prompts finish within the seconds the tests idle. The prompt-failure
        // test replaces this provider with its own.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        web = AppTestSupport.openExamPage();
        AppTestSupport.grantRecordPermissions();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds an exam config with defaults, then overlays `more` as key-value pairs: even indices
     * are keys cast to String and odd ones are their values. For example, config("7101",
     * "stuExamTime", 1) replaces the 60-second default with 1. An odd-length `more` throws on
     * more[i + 1].
     */
    private static Map<String, Object> config(String id, Object... more) {
        // Map.of is immutable, so it is copied into a HashMap that the overlay loop and callers
        // such as openTimedFirst can change. esId follows the id, e.g. es6201, which the database
        // queries below look up.
        Map<String, Object> config = new HashMap<>(Map.of("id", id, "videoCode", "q1", "examName", "素描",
                "stuExamTime", 60, "shootDirection", 1, "demo", false, "scheduleId", 77, "esId", "es" + id));
        for (int i = 0; i < more.length; i += 2) {
            config.put((String) more[i], more[i + 1]);
        }
        return config;
    }

    /** The page's action; the recording screen it opens, created. */
    private YksVideoRecordActivity open(String action, Map<String, Object> config) {
        // The bridge answers "1" when it accepts the action. The screen is started asynchronously,
        // so the test waits until the shadow has a queued start.
        assertEquals("1", AppTestSupport.examBridge(web).executeMethod(AppTestSupport.action(action, config)));
        await(() -> shadowOf(web).peekNextStartedActivityForResult() != null);
        // getNext removes the queued intent, so later null checks on the same shadow see only
        // newer starts.
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        // setup runs the activity through create, start and resume, so the screen's views exist
        // and its start-time work has been posted.
        return Robolectric.buildActivity(YksVideoRecordActivity.class, started.intent).setup().get();
    }

    /**
     * Advances the main looper's clock by whole seconds and runs every task due within them; this
     * is what moves the stage timers.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void tapItem(ViewGroup list, int index) {
        // Clicks the child at that index as laid out, then idles a second so the posted click
        // handling runs before the assertions.
        list.getChildAt(index).performClick();
        idleFor(1);
    }

    /** The recording runs to the exam's end (its one second). */
    private static void recordToTheEnd(YksVideoRecordActivity screen) throws InterruptedException {
        // Begins the screen's timers the way the recorder does after a good start; the idle lets
        // the tasks it posts run.
        screen.startHeartbeat();
        idleFor(2);
        // A real second passes, and then progress reaches 1000 ms, the full length of a
        // stuExamTime of 1. This moves the screen on to its after-recording stages.
        Thread.sleep(1000);
        screen.onRecordProgress(1000);
        // Runs everything already due, such as the first after-recording stage.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The prompts are fetched in the background, then the start tip plays and the start button shows. */
    private static void startable(YksVideoRecordActivity screen) {
        // The prompt download runs off the main thread. Each await attempt therefore advances the
        // looper 200 ms and checks again, until the start button becomes visible.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return screen.startButton.getVisibility() == View.VISIBLE;
        });
    }

    /**
     * Returns the log row whose content equals the given text exactly, as query's flattened
     * string. Tests assert it is non-empty to prove the entry was written.
     */
    private static String logged(String content) {
        return query("select content from yks_video_exam_log2023 where content=?", content);
    }

    @Test
    public void thePanelShowsTextImagesAndVideoAndMovesThroughItsStagesOnTheTimers() {
        // A 3000 ms MP4, so the embedded player's seek bar maximum can be checked against it.
        server.files.put("q.mp4", VideoPlayTest.mp4(3000));
        YksVideoRecordActivity screen = open("preVideoRecord", config("6101", "detail", "<p>画一个苹果</p>",
                "examPic", List.of(Map.of("type", 1, "imgUrl", server.baseUrl() + "files/q1.png")),
                "examVideoUrl", server.baseUrl() + "files/q.mp4", "watchDetail", "<p>先看清题目</p>",
                "waitStageTime", 2, "waitStageCountDownTime", 2000, "waitStageRemark", "请在座位上候考",
                "watchStageTime", 2, "watchStageCountDownTime", 2000, "readyStageTime", 2, "readyStageCountDownTime", 2000,
                "showExamQuestion", true, "showCountDown", true, "questionStatusSubmit", true,
                "roomArrangeId", "ra6101", "subjectRecordId", "sr6101"));
        ExamQuestionPanel panel = screen.recordPresenter;
        screen.startHeartbeat();
        // One second in, the 2-second wait stage is running, with its remark under the wait
        // heading.
        idleFor(1);
        assertEquals(ExamQuestionPanel.STAGE_WAIT, panel.stageState);
        assertEquals("候考剩余时间", panel.timeTitle.getText().toString());
        assertTrue(texts(panel.rootLayout).contains("候考说明|请在座位上候考"));
        // Two more seconds end the wait time. The review stage shows watchDetail with its HTML
        // tags stripped.
        idleFor(2);
        assertEquals(ExamQuestionPanel.STAGE_REVIEW, panel.stageState);
        assertEquals("审题剩余时间", panel.timeTitle.getText().toString());
        assertEquals("先看清题目", panel.examTextView.getText().toString().trim());
        idleFor(2);
        assertEquals(ExamQuestionPanel.STAGE_READY, panel.stageState);
        assertEquals("倒计时", panel.timeTitle.getText().toString());

        // The ready time runs out: the formal stage shows the exam's question.
        idleFor(5);
        assertEquals(ExamQuestionPanel.STAGE_EXAM, panel.displayMode);
        assertEquals(View.VISIBLE, panel.questionsLayout.getVisibility());
        assertEquals("画一个苹果", panel.examTextView.getText().toString().trim());
        // One examPic entry and one examVideoUrl give the image and video counts and two items in
        // the media list.
        assertEquals("图片1张,视频1段", panel.imgTitle.getText().toString());
        ViewGroup media = panel.imagePanel.recyclerView;
        assertEquals(2, media.getChildCount());

        // Tapping the picture adds a PhotoView as the last child of the root layout.
        tapItem(media, 0);
        assertTrue(panel.rootLayout.getChildAt(panel.rootLayout.getChildCount() - 1) instanceof PhotoView);
        // Tapping the video plays it in the panel's FullScreenPlayer. Its seek bar is sized from
        // the MP4 header, so the maximum is 3000.
        tapItem(media, 1);
        cn.seltenix.aliyunplayer.FullScreenPlayer player = panel.imagePanel.videoPlayer;
        await(() -> player.getPlayState() == 3);
        idleFor(2);
        assertEquals(3000, player.getSeekBar().getMax());

        // The questions shown are reported once, as the exam asks.
        idleFor(4);
        // questionStatusSubmit is set, and exactly one report arrives, carrying this exam's
        // subjectRecordId.
        await(() -> server.questionAccesses.size() == 1);
        assertEquals("sr6101", server.questionAccesses.get(0).get("subjectRecordId"));
    }

    @Test
    public void theExamGuideWalksThroughItsStepsThenTheReviewStageBegins() {
        // openExamGuide with two examGuideContentBOList entries puts the guide stage first, with
        // one dialog step per entry.
        YksVideoRecordActivity screen = open("preVideoRecord", config("6151", "openExamGuide", 1,
                "subjectExamEndCountDownTime", 60000, "watchDetail", "<p>先看清题目</p>", "watchStageTime", 2,
                "watchStageCountDownTime", 2000, "examGuideContentBOList", List.of(
                        Map.of("guideNo", 1, "guideContent", "摆好画板"), Map.of("guideNo", 2, "guideContent", "检查画具"))));
        ExamQuestionPanel panel = screen.recordPresenter;
        screen.startHeartbeat();
        idleFor(1);
        assertEquals(ExamQuestionPanel.STAGE_GUIDE, panel.stageState);
        assertEquals("考试指引阶段计时", panel.timeTitle.getText().toString());
        assertTrue(dialogText().contains("考前准备(1/2)|摆好画板|"));
        // The first step's button moves to step 2 of 2. The last step's button closes the guide
        // and starts the review stage with watchDetail.
        tapDialog("已完成，下一步");
        assertTrue(dialogText().contains("考前准备(2/2)|检查画具|"));
        tapDialog("已完成");
        assertEquals(ExamQuestionPanel.STAGE_REVIEW, panel.stageState);
        assertEquals("先看清题目", panel.examTextView.getText().toString().trim());
    }

    /**
     * Fills the server's question bank under the ids that exams list in userAnswerIdList. Entry 11
     * is a single-choice question (type 100) and 12 a multiple-choice one (type 200), both using
     * the same A/B/C options. Entry 13 is a type-400 question answered with text, with two
     * pictures in one semicolon-separated pictureUrl.
     */
    private void bankQuestions() {
        String choices = "[{\"option\":\"A\",\"description\":\"2\"},{\"option\":\"B\",\"description\":\"3\"},"
                + "{\"option\":\"C\",\"description\":\"4\"}]";
        server.questionBank.put(11L, Map.of("questionId", 101, "questionName", "一加一等于几", "questionType", 100,
                "questionItemJson", choices, "modifyAnswerFlag", 1, "showFlag", 2));
        server.questionBank.put(12L, Map.of("questionId", 102, "questionName", "哪些是偶数", "questionType", 200,
                "questionItemJson", choices, "modifyAnswerFlag", 1, "showFlag", 2));
        server.questionBank.put(13L, Map.of("questionId", 103, "questionName", "什么是素描", "questionType", 400,
                "modifyAnswerFlag", 1, "showFlag", 1,
                "pictureUrl", server.baseUrl() + "files/a.png;" + server.baseUrl() + "files/b.png"));
    }

    /**
     * Adds the fields a question exam is opened with to config. userAnswerIdList 11, 12, 13
     * selects the bank entries in that order, so progress starts at 1/3. The map can be changed,
     * so tests can swap the list.
     */
    private static Map<String, Object> objectiveExam(String id) {
        return config(id, "examId", Integer.parseInt(id), "schoolId", "s1", "profId", "p1", "applyId", "a1",
                "syncExamStatus", 1, "fenreZoStage", 2, "userAnswerIdList", List.of(11, 12, 13));
    }

    @Test
    public void anObjectiveExamIsAnsweredSavedAndSubmittedAndASecondRequestIsRefused() {
        bankQuestions();
        YksVideoRecordActivity screen = open("questionRecord", objectiveExam("6201"));
        ExamQuestionPage page = screen.recordManager.examPage;
        assertEquals("1/3", page.progressView.getText().toString());
        assertEquals("单项选择题", page.questionTypeView.getText().toString());
        // After the heartbeat and three idle seconds, the start layout is hidden and answering can
        // begin.
        screen.startHeartbeat();
        idleFor(3);
        assertEquals(View.GONE, page.startLayout.getVisibility());

        // Item 1 is option B, which then shows as the answer. On the multiple-choice question,
        // items 0 and 2 combine to AC.
        tapItem(page.selectRecyclerView, 1);
        assertEquals("B", page.answerView.getText().toString());
        page.nextQuestionView.performClick();
        idleFor(1);
        assertEquals("多项选择题", page.questionTypeView.getText().toString());
        tapItem(page.selectRecyclerView, 0);
        tapItem(page.selectRecyclerView, 2);
        assertEquals("AC", page.answerView.getText().toString());
        page.nextQuestionView.performClick();
        idleFor(1);
        assertEquals("名词解释", page.questionTypeView.getText().toString());
        assertEquals(2, page.imageGridView.getAdapter().getCount());
        // Each grid cell's img view opens its picture; the second cell opens b.png in a PhotoView.
        page.imageGridView.getChildAt(1).findViewById(R.id.img).performClick();
        assertTrue(page.rootLayout.getChildAt(page.rootLayout.getChildCount() - 1) instanceof PhotoView);
        page.discussEdit.setText("用线条表现明暗");
        // Next on the last question asks whether to end the exam early; confirming submits every
        // answer.
        page.nextQuestionView.performClick();
        idleFor(1);
        assertTrue(dialogText().contains("是否提前结束考试？"));
        tapDialog("确认");

        await(() -> dialogText().contains("提交成功！"));
        // One row per question in position order: answer and answer text are joined by a comma and
        // each row ends with a semicolon. The text answer is therefore stored in both columns.
        assertEquals("B,B;AC,AC;用线条表现明暗,用线条表现明暗;", query("select userQuestionAnswer,"
                + "userQuestionAnswerText from yks_exam_question_info where esId=? order by position", "es6201"));
        // The server received one paper result per question; the third carries the text answer in
        // examName.
        assertEquals(3, server.paperResults.size());
        assertEquals("用线条表现明暗", server.paperResults.get(2).get("examName"));
        tapDialog("我知道了");
        await(screen::isFinishing);

        // The exam's questions were handed out once: asking again is refused without a request.
        int requests = server.requests.size();
        AppTestSupport.examBridge(web).executeMethod(AppTestSupport.action("questionRecord", objectiveExam("6201")));
        await(() -> dialogText().contains("网络请求失败"));
        assertEquals(requests, server.requests.size());
        assertEquals(null, shadowOf(web).getNextStartedActivityForResult());
    }

    /** An objective exam whose first question has a 2-second limit and the given modify flag, then a free one. */
    private YksVideoRecordActivity openTimedFirst(String examId, int bankId, String name, int modifyFlag) {
        bankQuestions();
        server.questionBank.put((long) bankId, Map.of("questionId", 90 + bankId, "questionName", name, "questionType", 300,
                "modifyAnswerFlag", modifyFlag, "answerTimeLength", 2, "showFlag", 2));
        Map<String, Object> exam = objectiveExam(examId);
        exam.put("userAnswerIdList", List.of(bankId, 11));
        return open("questionRecord", exam);
    }

    @Test
    public void aQuestionWaitsForItsAnswerUntilItsTimeRunsOutAndAListTheServerCannotGiveOpensNoExam() {
        YksVideoRecordActivity screen = openTimedFirst("6301", 14, "限时题", 2);
        ExamQuestionPage page = screen.recordManager.examPage;
        assertEquals("判断题", page.questionTypeView.getText().toString());
        // With no answer given, next is refused with a prompt to complete the answer, and progress
        // stays at 1/2.
        page.nextQuestionView.performClick();
        idleFor(1);
        assertTrue(dialogText().contains("请完善作答！"));
        assertEquals("1/2", page.progressView.getText().toString());
        screen.startHeartbeat();
        idleFor(3);
        // Ticks are fed by hand against the 2-second limit. After tick 1 the countdown shows one
        // second left; tick 2 uses up the time and moves to question 2.
        screen.onRecordTick(1, true);
        assertEquals("倒计时：00:01", page.questionTimeView.getText().toString());
        screen.onRecordTick(2, true);
        assertEquals("2/2", page.progressView.getText().toString());

        // Id 99 is not in the question bank, so the server cannot return the list; the bridge
        // shows the failure dialog and starts no screen.
        Map<String, Object> unknown = objectiveExam("6302");
        unknown.put("userAnswerIdList", List.of(99));
        AppTestSupport.examBridge(web).executeMethod(AppTestSupport.action("questionRecord", unknown));
        await(() -> dialogText().contains("网络请求失败"));
        // Counts the question_list requests this test's server received over both openings.
        assertEquals(6, server.requests.stream().filter(r -> r.endsWith("question_list")).count() - 1);
        assertEquals(null, shadowOf(web).getNextStartedActivityForResult());
    }

    @Test
    public void aLockedTimedQuestionHandsOverToAFreeQuestionThatCanBeLeftAndKeepsItsAnswer() {
        // With modifyAnswerFlag 3 the next button is hidden on the timed question, so only its
        // 2-second limit moves on.
        YksVideoRecordActivity screen = openTimedFirst("6311", 15, "锁定题", 3);
        ExamQuestionPage page = screen.recordManager.examPage;
        assertEquals(View.GONE, page.nextQuestionView.getVisibility());
        screen.startHeartbeat();
        idleFor(3);
        screen.onRecordTick(1, true);
        // Two ticks use up the limit. The free second question shows the next button again.
        screen.onRecordTick(2, true);
        idleFor(1);
        assertEquals("2/2", page.progressView.getText().toString());
        assertEquals(View.VISIBLE, page.nextQuestionView.getVisibility());

        // Answering B and going back keeps the answer: the second question's row, at position 1,
        // holds B in both columns.
        tapItem(page.selectRecyclerView, 1);
        page.lastQuestionView.performClick();
        idleFor(1);
        assertEquals("1/2", page.progressView.getText().toString());
        assertEquals("B,B;", query("select userQuestionAnswer,userQuestionAnswerText from yks_exam_question_info"
                + " where esId=? and position=1", "es6311"));
    }

    @Test
    public void anExtractedQuestionReportsTheChosenNumber() {
        // checkRecord with the TRTC user sig and user id lets the screen join the room, where a
        // remote user's id carries the command.
        YksVideoRecordActivity screen = open("videoRecord", config("6401", "checkRecord", true, "checkRecordRate", 10,
                "trtcUserSig", "sig-6401", "trtcUserId", "u6401"));
        // The id names this student's trtcUserId and n5, and the dialog offers five questions.
        screen.trtcRoom.onRemoteUserEnterRoom("selQuest_u6401_n5");
        idleFor(1);
        assertTrue(dialogText().startsWith("请选择试题（共5题）|"));
        assertTrue(dialogText().contains("|试题1|试题2|试题3|试题4|试题5|"));
        // Finds the label for question 3, climbs to the list that holds the items, and taps index
        // 2, the third item.
        tapItem((ViewGroup) AppTestSupport.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow()
                .getDecorView(), "试题3").getParent().getParent(), 2);
        // The first confirm shows the chosen question for a second confirm. That request is logged
        // with questionNumber=3.
        tapDialog("确认");
        assertTrue(dialogText().contains("当前选择试题为：试题3"));
        tapDialog("确认");
        assertTrue(query("select content from yks_video_exam_log2023 where content like ?",
                "请求接口save_choosed_question%").contains("questionNumber=3"));
    }

    @Test
    public void theQuestionPreviewShowsTheQuestionsWithoutRecordingInBothOrientations() {
        // Runs the same checks on the portrait and the landscape preview screen. shootDirection is
        // 2 for the landscape screen and 1 for the portrait one.
        for (Class<? extends QuestionPreviewActivity> preview
                : List.of(QuestionPreviewActivity.class, QuestionPreviewLanActivity.class)) {
            FenreZoConfig exam = new FenreZoConfig();
            exam.setId("6501");
            exam.setDetail("<p>画一只猫</p>");
            exam.setFenreZoStage(2);
            exam.setShowExamQuestion(true);
            exam.setShootDirection(preview == QuestionPreviewLanActivity.class ? 2 : 1);
            QuestionPreviewActivity screen = Robolectric.buildActivity(preview,
                    new Intent().putExtra("paramModel", exam)).setup().get();
            idleFor(2);
            assertEquals("网络考试考题预览", screen.getTitle().toString());
            assertEquals("画一只猫", screen.recordPresenter.examTextView.getText().toString().trim());
            assertEquals(View.VISIBLE, screen.recordPresenter.questionsLayout.getVisibility());
            // Passes when no record handle exists or when it exists but is not recording.
            assertFalse(screen.recordHandle != null && screen.recordHandle.isRecording());
            // Tapping progressView closes the preview with RESULT_CANCELED.
            screen.progressView.performClick();
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        }
    }

    @Test
    public void afterTheRecordingThePaperIsShownForItsCountdownAndTheExamEnds() throws Exception {
        // stuExamTime 1 makes the recording one second long. showType 3 with showStageFlag asks
        // for a paper stage with a 4-second time.
        YksVideoRecordActivity screen = open("videoRecord", config("7101", "stuExamTime", 1, "showType", 3,
                "showStageFlag", 1, "showStageTime", 4, "showStageCountDownTime", 4000));
        recordToTheEnd(screen);
        ExamStageController stage = screen.recordController;
        // After recording, the stage controller runs the paper stage: a framing rectangle shows,
        // and the text counts down to an automatic screenshot, from 5 to 3 after two seconds.
        assertTrue(stage.isRunning());
        assertEquals(View.VISIBLE, stage.hollowRectangle.getVisibility());
        assertEquals("请展示试卷，5秒后自动截图", stage.countDownView2.getText().toString());
        assertEquals("试卷展示剩余时间：", screen.recordPresenter.timeTitle.getText().toString());
        idleFor(2);
        assertEquals("请展示试卷，3秒后自动截图", stage.countDownView2.getText().toString());
        assertFalse(screen.isFinishing());

        // Three more seconds end the stage: the face-compare layout is hidden, the end is logged,
        // and the screen finishes with RESULT_OK.
        idleFor(3);
        assertEquals(View.GONE, stage.faceCompareLayout.getVisibility());
        assertFalse(logged("试卷展示倒计时结束").isEmpty());
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void theFaceCompareStageGoesOnToTheBarcodeStageAndOnlyThatEndsTheExam() throws Exception {
        // showType 2, with face and barcode flags that each have a 2000 ms countdown, chains two
        // stages after the recording.
        YksVideoRecordActivity screen = open("videoRecord", config("7102", "stuExamTime", 1, "showType", 2,
                "faceRecognizeFlag", 1, "faceRecognizeCountDownTime", 2000, "barcodeVerifyFlag", 1,
                "barcodeVerifyCountDownTime", 2000));
        recordToTheEnd(screen);
        ExamStageController stage = screen.recordController;
        assertEquals(View.VISIBLE, stage.faceCompareImage.getVisibility());
        assertEquals("人脸比对剩余时间：", screen.recordPresenter.timeTitle.getText().toString());
        // The face stage ends after two seconds, and the barcode stage takes over without
        // finishing the screen.
        idleFor(2);
        assertEquals(View.GONE, stage.faceCompareImage.getVisibility());
        assertEquals("条形码展示剩余时间：", screen.recordPresenter.timeTitle.getText().toString());
        assertFalse(screen.isFinishing());
        // The barcode stage's end is logged and finishes the screen.
        idleFor(2);
        assertFalse(logged("条形码阶段倒计时结束").isEmpty());
        await(screen::isFinishing);
    }

    @Test
    public void voicePromptsAreDownloadedPlayedAtTheirTimeLoggedAndNotReplayed() throws Exception {
        // The prompt bodies are plain bytes; their play length comes from the 500 ms media info
        // set in setUp.
        server.files.put("p1.mp3", "prompt one".getBytes(StandardCharsets.UTF_8));
        server.files.put("p2.mp3", "prompt two".getBytes(StandardCharsets.UTF_8));
        String p1 = server.baseUrl() + "files/p1.mp3";
        // Two prompts with intervals 2 and 0, used by both openings of the exam.
        Object[] prompts = {"stuExamTime", 1, "recordAudioType", 1, "recordAudios",
                List.of(Map.of("url", p1, "interval", 2), Map.of("url", server.baseUrl() + "files/p2.mp3", "interval", 0))};
        YksVideoRecordActivity screen = open("videoRecord", config("7201", prompts));
        // The prompts are downloaded before the start button shows, so p1's cached path is then a
        // file.
        startable(screen);
        assertTrue(new File(VoiceCommandPlayer.getCachedPath(p1)).isFile());
        // Counts the play-log rows for this exam id.
        String played = "select count(*) from yks_exam_vioce_play_log where idStr=?";

        // Two seconds after the heartbeat one prompt has been logged; after two more, both have.
        screen.startHeartbeat();
        idleFor(2);
        assertEquals("1;", query(played, "7201"));
        idleFor(2);
        assertEquals("2;", query(played, "7201"));

        // The exam opened again: the prompts are on the device and were played, so neither is
        // fetched or played again.
        YksVideoRecordActivity again = open("videoRecord", config("7201", prompts));
        startable(again);
        again.startHeartbeat();
        idleFor(4);
        assertEquals("2;", query(played, "7201"));
        assertEquals(1, server.requests.stream().filter(r -> r.endsWith("files/p1.mp3")).count());
    }

    @Test
    public void aPromptThatFailsToPlayIsCountedAndTheOneBeforeItIsNotPlayedAgain() {
        server.files.put("q1.mp3", "prompt one".getBytes(StandardCharsets.UTF_8));
        server.files.put("q2.mp3", "prompt two".getBytes(StandardCharsets.UTF_8));
        String q2 = server.baseUrl() + "files/q2.mp3";
        // Only the cached copy of q2 fails, 100 ms into playback; every other source plays its 500
        // ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(500, 0);
            if (source.equals(DataSource.toDataSource(VoiceCommandPlayer.getCachedPath(q2)))) {
                info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return info;
        });
        YksVideoRecordActivity screen = open("videoRecord", config("7202", "stuExamTime", 1, "recordAudioType", 1,
                "recordAudios", List.of(Map.of("url", server.baseUrl() + "files/q1.mp3", "interval", 2), Map.of("url", q2, "interval", 0))));
        startable(screen);
        screen.startHeartbeat();
        // Eight seconds give both prompts their turn.
        idleFor(8);
        String played = "select count(*) from yks_exam_vioce_play_log where idStr=? and seqNum=?";
        // The first prompt has exactly one log row, so it was not replayed after q2 failed. The
        // failed q2 still has a row at seqNum 1.
        assertEquals("1;", query(played, "7202", "0"));
        assertFalse(query(played, "7202", "1").equals("0;"));
    }

    @Test
    public void aPromptThatCannotBeDownloadedEndsAnExamThatNeedsItsPrompts() throws Exception {
        // A server started on any free port and stopped at once gives a URL whose download cannot
        // connect.
        AppServer gone = AppServer.start(0);
        String url = gone.baseUrl() + "files/p.mp3";
        gone.stop();
        // With voiceErrorFinish, a failed prompt download ends the exam, but only after the dialog
        // is acknowledged.
        YksVideoRecordActivity screen = open("videoRecord", config("7301", "voiceErrorFinish", true,
                "recordAudioType", 1, "recordAudios", List.of(Map.of("url", url, "interval", 0))));
        await(() -> dialogText().contains("考试语音指令下载失败，请检查网络"));
        assertFalse(screen.isFinishing());
        tapDialog("我知道了");
        await(screen::isFinishing);
        // After the failed download there is no cached path for the URL.
        assertEquals(null, VoiceCommandPlayer.getCachedPath(url));
    }

    @Test
    public void aPromptTheServerDoesNotHaveIsAFailedDownloadAndNothingIsCached() throws Exception {
        // The running server has no missing.mp3, so this download fails just as an unreachable one
        // does: the dialog shows, the start button stays hidden and nothing is cached.
        String url = server.baseUrl() + "files/missing.mp3";
        YksVideoRecordActivity screen = open("videoRecord", config("7302", "voiceErrorFinish", true,
                "recordAudioType", 1, "recordAudios", List.of(Map.of("url", url, "interval", 0))));
        await(() -> dialogText().contains("考试语音指令下载失败，请检查网络"));
        assertEquals(View.GONE, screen.startButton.getVisibility());
        assertEquals(null, VoiceCommandPlayer.getCachedPath(url));
    }
}
