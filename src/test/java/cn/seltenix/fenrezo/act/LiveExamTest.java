/*
 * Robolectric tests of the live exam screens that the exam page starts through its bridge. setUp
 * resets the shared audio player and room client, opens the exam page and grants recording
 * permissions. open() checks that a page action answers "1" and started the expected screen and
 * request code, then builds that screen; started() also clicks its start button and checks the
 * room was entered. Room events come from calls to remoteUserEnter and remoteUserLeave on the
 * shared TRTCCloud. In these, a user id of command prefix plus the candidate's trtcUserId is
 * handled as a command for that candidate. Time moves only when the main looper is idled;
 * asynchronous results are polled with await.
 */
package cn.seltenix.fenrezo.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.await;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tencent.trtc.TRTCCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.db.CacheDbHelper;
import audio.AudioPlayer;
import app.exam.support.ExamFileUtils;
import appserver.AppServer;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.caagrade.R;
import cn.seltenix.caagrade.activity.WebActivity;
import testsupport.AppTestSupport;

/**
 * Live exams that the exam page starts through artapp_video: the live recording screens and the
 * one-to-one screen in a TRTC room, the commands the invigilators' side sends into the room (the
 * test plays that side through the SDK stand-in), raise hand, and the page's own room calls.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveExamTest {
    /**
     * Started for each test and stopped after it; several tests seed its maps (examDetails,
     * monitorCommands, abandonStates, queueStatus) before triggering a request.
     */
    private AppServer server;
    /**
     * The exam page that every screen here is started from and reports back to.
     */
    private WebActivity web;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // Every media source reports a 500 ms duration and no preparation delay, so playback under
        // the shadow player completes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The player and the room client are singletons that outlive a test's screens.
        AudioPlayer.release();
        // Clearing the listener and exiting keep callbacks from an earlier test's screen away, and
        // let getRoomId start as null.
        cloud().setListener(null);
        cloud().exitRoom();
        web = AppTestSupport.openExamPage();
        AppTestSupport.grantRecordPermissions();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The config a page sends for a live exam of id, in room "room"+id with teacher "t"+id. */
    private static Map<String, Object> config(String id, Map<String, Object> more) {
        // Map.of holds at most ten pairs, and this first map uses all ten, so the room fields go
        // in with a second putAll. The id drives the derived values: config("6101", …) gives esId
        // es6101, subjectRecordId sr6101 and roomArrangeId ra6101. scheduleId 77 is the key later
        // used for monitor commands, abandon states and the exam_m_rc77 user.
        Map<String, Object> config = new HashMap<>(Map.of("id", id, "videoCode", "q1", "examName", "素描",
                "stuExamTime", 120, "shootDirection", 1, "demo", false, "scheduleId", 77, "esId", "es" + id,
                "subjectRecordId", "sr" + id, "roomArrangeId", "ra" + id));
        // The room values also derive from the id: user u6101, room room6101, signature sig-6101
        // and teacher t6101.
        config.putAll(Map.of("trtcSdkAppId", "1400000001", "trtcUserId", "u" + id, "trtcRoomIdStr", "room" + id,
                "trtcUserSig", "sig-" + id, "trtcTeacherUid", "t" + id));
        // The caller's entries go in last, so they override defaults; for example, trtcUserSig
        // "s1" replaces sig-6101.
        config.putAll(more);
        return config;
    }

    private String call(String action, Map<String, Object> params) {
        return AppTestSupport.examCall(web, action, params);
    }

    /** The page's action, the screen it starts (checked by class and request code), created. */
    private <T extends Activity> T open(String action, Map<String, Object> config, Class<T> screen, int requestCode) {
        // The action must answer "1" before a screen is looked for.
        assertEquals("1", call(action, config));
        // This removes the started intent from the shadow, so a later check sees only screens
        // started afterwards.
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        T opened = Robolectric.buildActivity(screen, started.intent).setup().get();
        // Two seconds of main-looper time let the new screen's delayed startup tasks run.
        idleFor(2);
        return opened;
    }

    /** A live recording screen that the candidate started: the room is entered. */
    private <T extends YksLiveRecordActivity> T started(Class<T> screen, Map<String, Object> config) {
        // The trtcRecord action and request code 9002 are used whichever screen class is expected,
        // including the landscape and re-record variants.
        T live = open("trtcRecord", config, screen, 9002);
        live.startButton.performClick();
        idleFor(1);
        // Entering is checked against the config's own trtcRoomIdStr, so overridden configs are
        // covered too.
        assertEquals(config.get("trtcRoomIdStr"), cloud().getRoomId());
        return live;
    }

    private static TRTCCloud cloud() {
        // The test gets the same application-wide instance the screens use, so its events reach
        // their listeners.
        return TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication());
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The result is "" when no dialog exists or the latest one is hidden, so contains checks
        // fail instead of throwing.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView(), null).toString() : "";
    }

    /** The texts under view, or with tap set, taps the view that reads tap. */
    private static StringBuilder texts(View view, String tap) {
        // Depth-first walk: each TextView contributes its text followed by '|'. A dialog with
        // texts A and B yields "A|B|". A TextView whose text equals tap is clicked before its text
        // is appended.
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            if (((TextView) view).getText().toString().equals(tap)) {
                view.performClick();
            }
            return all.append(((TextView) view).getText()).append('|');
        }
        // The instanceof test is part of the loop condition, so views that are neither TextView
        // nor ViewGroup add nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i), tap));
        }
        return all;
    }

    private static void tapDialog(String text) {
        // text + "|" makes the match end exactly at a TextView's end, and the assertion message
        // names the missing text. Idling afterwards runs what the click posted.
        assertTrue(text, texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).toString().contains(text + "|"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String content) {
        try (Cursor cursor = CacheDbHelper.Companion.getInstance().getReadableDatabase().rawQuery(
                "select 1 from yks_video_exam_log2023 where content like ?", new String[]{content})) {
            // True when at least one log row matches.
            return cursor.moveToNext();
        }
    }

    @Test
    public void trtcRecordOpensTheLiveScreenWhoseStartEntersTheRoomAndPublishes() {
        // With trtcLocalRecord 1 the screen opens without entering the room; the start button does
        // that.
        YksLiveRecordActivity live = open("trtcRecord", config("6101", Map.of("trtcLocalRecord", 1)), YksLiveRecordActivity.class, 9002);
        assertEquals("直播考试", live.getTitle().toString());
        assertEquals(View.VISIBLE, live.startButton.getVisibility());
        assertNull(cloud().getRoomId());

        live.startButton.performClick();
        idleFor(1);
        assertEquals("room6101", cloud().getRoomId());
        // The published stream id is derived from the user: u6101 gives sm_smu6101.
        assertEquals("sm_smu6101", cloud().getPublishingStreamId());
        assertTrue(live.trtcRoom.isRoomCreated());
        assertTrue(live.trtcRoom.isRecording);
        assertEquals(View.VISIBLE, live.teacherVideoView.getVisibility());

        // preTrtcRecord with shootDirection 2 opens the landscape screen, still under request code
        // 9002.
        open("preTrtcRecord", config("6102", Map.of("shootDirection", 2)), YksLiveRecordLandscapeActivity.class, 9002);
    }

    @Test
    public void aConfigWithoutTheRoomSignatureAnswersZeroAndOpensNothing() {
        // With trtcUserSig overridden to "s1" or "", or with no parameters at all, the page gets
        // "0" and no screen is started.
        assertEquals("0", call("trtcRecord", config("6201", Map.of("trtcUserSig", "s1"))));
        assertEquals("0", call("live1v1Exam", config("6202", Map.of("trtcUserSig", ""))));
        assertEquals("0", AppTestSupport.examBridge(web).executeMethod("{\"action\":\"trtcRecord\"}"));
        assertNull(shadowOf(web).getNextStartedActivityForResult());
    }

    @Test
    public void commandsForThisCandidateTakeAScreenshotAndEndTheExamOthersAreIgnored() {
        YksLiveRecordActivity live = started(YksLiveRecordActivity.class, config("6301", Map.of()));
        // Saved frames are looked for in the directory holding the exam temp files.
        File frames = new File(ExamFileUtils.getTempFilePath("x")).getParentFile();
        // A screenshot command for u6301 must leave exactly one video_frame file.
        cloud().remoteUserEnter("screenshot_u6301");
        String[] saved = frames.list((dir, name) -> name.startsWith("video_frame"));
        assertNotNull(saved);
        assertEquals(1, saved.length);

        // Commands naming u9999 are ignored: the frame count stays 1 and the screen stays open.
        cloud().remoteUserEnter("kick_u9999");
        cloud().remoteUserEnter("screenshot_u9999");
        assertEquals(1, frames.list((dir, name) -> name.startsWith("video_frame")).length);
        assertFalse(live.isFinishing());

        // collectPaper shows the examiner's notice, which is dismissed by its button.
        cloud().remoteUserEnter("collectPaper_u6301");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogText().contains("考官正在收卷"));
        tapDialog("我知道了");

        // kick is logged, leaves the room and finishes with RESULT_OK, returning the exam id
        // "6301" to the page.
        cloud().remoteUserEnter("kick_u6301");
        assertTrue(logged("TRTC:通过kick_踢出房间"));
        assertTrue(live.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
        assertEquals("6301", shadowOf(live).getResultIntent().getStringExtra("id"));
        assertNull(cloud().getRoomId());
    }

    @Test
    public void theExamWideRoomLetsThroughTheMastersChannelOfThisScheduleOnly() {
        // trtcExamRoomId puts a second client into room exam77 next to the candidate's own room.
        YksLiveRecordActivity live = started(YksLiveRecordActivity.class, config("6351", Map.of("trtcExamRoomId", "exam77")));
        TRTCCloud examRoom = live.trtcRoom.secondaryCloud;
        assertEquals("exam77", examRoom.getRoomId());
        // Only exam_m_rc77 (schedule 77) is heard while present, and guest1 is muted. After
        // leaving, rc77 is muted and rc78 is not.
        examRoom.remoteUserEnter("exam_m_rc77");
        examRoom.remoteUserEnter("exam_m_rc78");
        examRoom.remoteUserEnter("guest1");
        assertFalse(examRoom.isRemoteAudioMuted("exam_m_rc77"));
        assertTrue(examRoom.isRemoteAudioMuted("guest1"));
        examRoom.remoteUserLeave("exam_m_rc77", 0);
        assertTrue(examRoom.isRemoteAudioMuted("exam_m_rc77"));
        examRoom.remoteUserLeave("exam_m_rc78", 0);
        assertFalse(examRoom.isRemoteAudioMuted("exam_m_rc78"));
    }

    @Test
    public void aQuestionRequestBringsTheSentQuestionAndAFailedRequestIsLogged() {
        YksLiveRecordActivity live = started(YksLiveRecordActivity.class,
                config("6401", Map.of("checkRecord", true, "checkRecordRate", 600)));
        // The detail is keyed by the subjectRecordId sr6401 that the config derived.
        server.examDetails.put("sr6401", Map.of("detail", "<p>默写一组静物</p>"));
        cloud().remoteUserEnter("reqQuest_u6401");
        // reqQuest must make the recording presenter fetch and hold that exact detail.
        await(() -> "<p>默写一组静物</p>".equals(live.recordPresenter.examData.getDetail()));

        // Stopping the server makes the next quest request fail; the failure must be written to
        // the log with the full request URL.
        server.stop();
        cloud().remoteUserEnter("quest_u6401");
        await(() -> logged("接口请求失败：url-" + server.baseUrl() + "custom/online/exam/exam_detail"));
    }

    @Test
    public void theExaminersTextCommandShowsWhenTheRoomAsksForIt() {
        started(YksLiveRecordActivity.class, config("6501", Map.of("checkRecord", true, "checkRecordRate", 600)));
        // Monitor commands are queued under scheduleId/esId/1, here 77/es6501/1; monitorAudioType
        // 2 carries a text shown in a dialog.
        server.monitorCommands.put("77/es6501/1", new ArrayDeque<>(List.of(
                Map.of("id", "m1", "monitorAudioType", 2, "text", "请把摄像头对准画板"))));
        cloud().remoteUserEnter("reqApi_u6501");
        await(() -> dialogText().contains("请把摄像头对准画板"));
        // The dialog's close control must hide it.
        ShadowDialog.getLatestDialog().findViewById(R.id.closeTextCommand).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void raisingTheHandIsConfirmedThenTheButtonRestsThroughTheCountdown() {
        // showHandUp true makes the raise-hand button visible.
        YksLiveRecordActivity live = started(YksLiveRecordActivity.class, config("6601", Map.of("showHandUp", true)));
        TextView hand = live.findViewById(R.id.masterRaiseHandView);
        assertEquals(View.VISIBLE, hand.getVisibility());
        hand.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogText().contains("请确认出现不能解决的问题"));
        // After confirming, the button is disabled and one raise reaches the server carrying
        // ra6601 and sr6601.
        tapDialog("继续举手");
        assertFalse(hand.isEnabled());
        await(() -> server.raisedHands.size() == 1);
        assertEquals("ra6601", server.raisedHands.get(0).get("roomArrangeId"));
        assertEquals("sr6601", server.raisedHands.get(0).get("subjectRecordId"));
        idleFor(1);
        // One second in, the label reads 59s, so the countdown runs from 60. Sixty more seconds
        // restore the plain label and enable the button.
        assertEquals("举手(59s)", hand.getText().toString());
        idleFor(60);
        assertEquals("举手", hand.getText().toString());
        assertTrue(hand.isEnabled());
    }

    @Test
    public void theSlavesGiveUpRequestEndsTheExamOnceTheServerApprovesIt() {
        // As a slave device the screen enters room6701 on opening, without a start click.
        UserSession.getInstance().saveSlaveRole(true);
        YksLiveRecordActivity live = open("trtcRecord", config("6701", Map.of("checkRecord", true, "checkRecordRate", 600)),
                YksLiveRecordActivity.class, 9002);
        assertEquals("room6701", cloud().getRoomId());
        // Until the server reports schedule 77 as approved, a give-up request must leave the exam
        // running.
        cloud().remoteUserEnter("reqGiveUp_u6701");
        idleFor(1);
        assertFalse(live.isFinishing());

        // With abandonStates "77" set to 1, the same request shows the approval dialog, and
        // dismissing it finishes the screen.
        server.abandonStates.put("77", 1);
        cloud().remoteUserEnter("reqGiveUp_u6701");
        await(() -> dialogText().contains("弃考申请已通过"));
        tapDialog("我知道了");
        await(live::isFinishing);
    }

    @Test
    public void theOneToOneExamSwapsVideosOnATapAndItsEndReachesThePage() {
        // The one-to-one screen uses request code 9001, and the extra config adds its queue and
        // school.
        YksLiveOneByOneActivity one = open("live1v1Exam", config("6801", Map.of("queueId", "q6801", "schoolId", "s1")),
                YksLiveOneByOneActivity.class, 9001);
        assertEquals(View.VISIBLE, one.startRecordButton.getVisibility());
        one.startRecordButton.performClick();
        idleFor(1);
        assertEquals("room6801", cloud().getRoomId());
        assertEquals(View.VISIBLE, one.teacherVideoView.getVisibility());

        // Two quick taps leave the videos unswapped and bring up the warning about switching too
        // often.
        one.teacherVideoView.performClick();
        assertFalse(one.liveRoomController.viewsSwapped);
        one.teacherVideoView.performClick();
        assertFalse(one.liveRoomController.viewsSwapped);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogText().contains("请不要频繁操作切换视频"));

        cloud().remoteUserEnter("kick_u6801");
        assertTrue(one.isFinishing());
        // The finished screen's result is handed to the page, which must then load
        // liveExamQueueRefresh with the queue id and '-1'.
        shadowOf(web).receiveResult(one.getIntent(), Activity.RESULT_OK, shadowOf(one).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:liveExamQueueRefresh('q6801','-1')", AppTestSupport.webView(web).getLastLoadedUrl());
    }

    @Test
    public void aOneToOneCandidateWhoseQueueIsDoneLeavesWithTheQueuesStatus() {
        // Queue status "2" on the server means the candidate must leave on opening, with no taps.
        server.queueStatus.put("q6901", "2");
        // shootDirection 2 selects the landscape one-to-one screen, and autoRecord true is set.
        YksLiveOneByOneActivity one = open("live1v1Exam", config("6901", Map.of("queueId", "q6901", "schoolId", "s1",
                "shootDirection", 2, "autoRecord", true)), YksLiveOneByOneLandscapeActivity.class, 9001);
        await(one::isFinishing);
        // The result carries the server's status "2" and the queue id back to the page.
        assertEquals("2", shadowOf(one).getResultIntent().getStringExtra("status"));
        assertEquals("q6901", shadowOf(one).getResultIntent().getStringExtra("queueId"));
    }

    @Test
    public void thePageEntersARoomAsksWhetherAnotherIsInAndLeaves() {
        // Before any room is entered, exit and presence queries answer "0", and entering without a
        // config answers "0" too.
        assertEquals("0", call("exitTrtcRoom", Map.of()));
        assertEquals("0", call("anotherInRoom", Map.of()));
        assertEquals("0", AppTestSupport.examBridge(web).executeMethod("{\"action\":\"enterTrtcRoom\"}"));

        assertEquals("1", call("enterTrtcRoom", config("7001", Map.of())));
        assertEquals("room7001", cloud().getRoomId());
        // anotherInRoom answers "2" while teacher t7001 is absent and "1" while present.
        assertEquals("2", call("anotherInRoom", Map.of()));
        cloud().remoteUserEnter("t7001");
        assertEquals("1", call("anotherInRoom", Map.of()));
        cloud().remoteUserLeave("t7001", 0);
        assertEquals("2", call("anotherInRoom", Map.of()));

        // Exiting answers "1" and leaves the shared client outside any room.
        assertEquals("1", call("exitTrtcRoom", Map.of()));
        assertNull(cloud().getRoomId());
    }

    @Test
    public void theReRecordVariantCountsItsOwnTimeAndRestartsItOnRequest() throws InterruptedException {
        YksYMLiveRecordLanActivity ym = started(YksYMLiveRecordLanActivity.class,
                config("7101", Map.of("shootDirection", 2, "recordRetry", 1)));
        assertEquals(View.GONE, ym.tipLayout.getVisibility());
        ym.findViewById(R.id.reRecordBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the re-record dialog resets the shown time to 00:00 and writes a retry log
        // row.
        assertTrue(dialogText().contains("重新录制意为再次进行录制"));
        tapDialog("确定");
        assertEquals("00:00", ym.timeText.getText().toString());
        // Both a real second and a second of looper time must pass before the timer shows 00:01.
        Thread.sleep(1000);
        idleFor(1);
        assertEquals("00:01", ym.timeText.getText().toString());
        assertTrue(logged("直播录制重试:%"));
    }

    @Test
    public void aLiveExamClosedFromOutsideIsReportedToThePageWhenItReturns() {
        YksLiveRecordActivity live = started(YksLiveRecordActivity.class, config("7201", Map.of()));
        // Stopping the live screen from outside finishes it.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(live);
        assertTrue(live.isFinishing());
        // Resuming the page then loads appVideoRecordResult with the values asserted below.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(web);
        assertEquals("javascript:appVideoRecordResult('save','','','2','3')", AppTestSupport.webView(web).getLastLoadedUrl());
    }
}
