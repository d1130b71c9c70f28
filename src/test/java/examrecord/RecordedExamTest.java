/*
 * Drives the recorded exam that the page starts with videoRecord. It covers the permission
 * prompts, the config checks, the choice among portrait, landscape and slave screens, the licence
 * failures, the stop from the page and the minimum length. It also covers the slave's pause, the
 * power-menu prompt, and the saved record with its result returned to the page. Each test opens
 * the exam page on a fresh fake AppServer. config builds the page's parameters from fixed defaults
 * that each test overrides.
 */
package examrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.await;
import static testsupport.AppTestSupport.dialogText;
import static testsupport.AppTestSupport.query;
import static testsupport.AppTestSupport.tapDialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.db.PrivacyPolicyStore;
import appserver.AppServer;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.caagrade.R;
import cn.seltenix.caagrade.activity.WebActivity;
import cn.seltenix.fenrezo.act.YksVideoRecordActivity;
import cn.seltenix.fenrezo.act.YksVideoRecordLandscapeActivity;
import cn.seltenix.fenrezo.act.YksVideoRecordProfSlaveActivity;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;
import cn.seltenix.fenrezo.receiver.PhoneButtonPressReceiver;
import testsupport.AppTestSupport;

/**
 * The recorded exam that the exam page starts through artapp_video: launch, permissions, the
 * recorder's licence check, the recording screens, stop, the saved record and the result back to
 * the page. The recorder refuses its licence, so what follows a good start is driven through the
 * screen's own methods that the start and the recorder's listener run.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordedExamTest {
    private AppServer server;
    private WebActivity web;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // The device plays each voice prompt for half a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The page stays in web for the whole test; the recording screens' results are delivered
        // back to it.
        web = AppTestSupport.openExamPage();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The config an exam page sends for one question of exam id. */
    private static Map<String, Object> config(String id, Map<String, Object> more) {
        // Copied into a HashMap because the defaults from Map.of are immutable and tests add to or
        // remove keys; for id 5701 esId is es5701, which with scheduleId 77 forms the server's key
        // 77/es5701/1.
        Map<String, Object> config = new HashMap<>(Map.of("id", id, "videoCode", "q1", "examName", "素描",
                "stuExamTime", 30, "shootDirection", 1, "demo", false, "scheduleId", 77, "esId", "es" + id));
        config.putAll(more);
        return config;
    }

    private String call(String action, Map<String, Object> params) {
        return AppTestSupport.examCall(web, action, params);
    }

    private static void grantRecordPermissions() {
        AppTestSupport.grantRecordPermissions();
    }

    /** The page's videoRecord with the permissions granted, and the screen it starts, created. */
    private <T extends Activity> T openScreen(Class<T> screen, Map<String, Object> config) {
        grantRecordPermissions();
        assertEquals("1", call("videoRecord", config));
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(9002, started.requestCode);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void thePageAsksForThePermissionsThenVideoRecordOpensTheScreenTheConfigNames() {
        // As installed: no permission refused yet (the database outlives each test's app).
        PrivacyPolicyStore.INSTANCE.execSql("delete from " + PrivacyPolicyStore.TABLE_NAME, null);
        // recordPermissions answers "1" and shows an explanation dialog, and tapping 允许 makes the
        // page request the permissions.
        assertEquals("1", call("recordPermissions", Map.of()));
        assertTrue(dialogText().contains("相机、录音和文件读写权限"));
        tapDialog("允许");
        ShadowActivity.PermissionsRequest asked = shadowOf(web).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(AppTestSupport.RECORD_PERMISSIONS)));
        // The shadow grants the permissions, and the result callback is invoked by hand with every
        // entry granted.
        grantRecordPermissions();
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        web.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertTrue(call("onlineExamPermissionsStatus", Map.of()).contains("\"camera\":true"));
        assertEquals("1", call("recordCheck", Map.of()));

        // The default shootDirection of 1 opens the portrait screen, and the config travels as the
        // serializable paramModel extra.
        assertEquals("1", call("videoRecord", config("5101", Map.of())));
        ShadowActivity.IntentForResult portrait = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(YksVideoRecordActivity.class.getName(), portrait.intent.getComponent().getClassName());
        assertEquals("5101", ((FenreZoConfig) portrait.intent.getSerializableExtra("paramModel")).getId());

        YksVideoRecordActivity screen = Robolectric.buildActivity(YksVideoRecordActivity.class, portrait.intent).setup().get();
        assertEquals("网络考试录制页面", screen.getTitle().toString());
        assertNotNull(screen.recordHandle);
        // Two seconds of looper time pass before the start button is visible.
        idleFor(2);
        assertEquals(View.VISIBLE, screen.startButton.getVisibility());

        // shootDirection 2 opens the landscape screen.
        YksVideoRecordLandscapeActivity landscape = openScreen(YksVideoRecordLandscapeActivity.class,
                config("5102", Map.of("shootDirection", 2)));
        assertFalse(landscape.isFinishing());
        // For a slave user, positionMode 3 opens the slave screen, titled for that mode.
        UserSession.getInstance().saveSlaveRole(true);
        YksVideoRecordProfSlaveActivity slave = openScreen(YksVideoRecordProfSlaveActivity.class,
                config("5103", Map.of("positionMode", 3)));
        assertEquals("辅机-一镜到底", slave.getTitle().toString());
    }

    @Test
    public void aConfigWithoutAShootDirectionOpensThePortraitScreen() {
        Map<String, Object> config = config("7501", Map.of());
        // With no shootDirection at all, the portrait screen still opens.
        config.remove("shootDirection");
        YksVideoRecordActivity screen = openScreen(YksVideoRecordActivity.class, config);
        idleFor(2);
        assertEquals(View.VISIBLE, screen.startButton.getVisibility());
    }

    @Test
    public void configsFailingTheChecksAnswerZeroAndOpenNoScreen() {
        grantRecordPermissions();
        // A bare videoRecord without params answers "0".
        assertEquals("0", AppTestSupport.examBridge(web).executeMethod("{\"action\":\"videoRecord\"}"));
        // An image embedded in the detail as a data URI is refused with "0", and a dialog about
        // the question's images follows a second later.
        assertEquals("0", call("videoRecord", config("5201", Map.of("detail", "<p><img src=\"data:image/png;base64,AAAA\"></p>"))));
        idleFor(1);
        assertTrue(dialogText().contains("考题中图片信息维护不正确"));
        // No recording screen is started by either refused call.
        assertNull(shadowOf(web).getNextStartedActivityForResult());
    }

    @Test
    public void theRecorderRefusesItsLicenceFiveTimesThenTheTipShowsAndTheScreenFinishes() {
        YksVideoRecordActivity screen = openScreen(YksVideoRecordActivity.class, config("5301", Map.of()));
        idleFor(2);
        screen.findViewById(R.id.startRecordBtn).performClick();
        // Eight seconds of looper time cover all five licence attempts.
        idleFor(8);

        // The licence file is still written into the app's external files directory.
        File licence = new File(screen.getExternalFilesDir(null), "TXUgcSDK.licence");
        assertTrue(licence.isFile());
        // One log row per attempt, numbered 1 to 5, each with code -5.
        for (int attempt = 1; attempt <= 5; attempt++) {
            assertTrue(query("select content from yks_video_exam_log2023 where content=?",
                    "第" + attempt + "次录制初始化异常,code:-5").length() > 0);
        }
        assertTrue(dialogText().contains("录制组件授权异常,请重新进入录制(code:-5)"));
        // The screen stays open until the tip's button is tapped.
        assertFalse(screen.isFinishing());
        tapDialog("我知道了");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCompletedRecordingIsSavedAndItsResultReachesThePage() throws Exception {
        // stuExamTime 1 and shootLimitNum 1 allow a single recording, and the recording can reach
        // its end quickly.
        YksVideoRecordActivity screen = openScreen(YksVideoRecordActivity.class,
                config("5401", Map.of("stuExamTime", 1, "shootLimitNum", 1)));
        // Recording is never really started, so the heartbeat is started by hand; both looper and
        // wall-clock time move on a second before progress reports 1000 ms.
        screen.startHeartbeat();
        idleFor(1);
        Thread.sleep(1000);
        screen.onRecordProgress(1000);
        await(screen::isFinishing);

        String file = ".vid_u1001_obj5401_i0.mp4";
        // The query joins columns with commas and ends each row with a semicolon, so this is the
        // single saved row; its file name carries user 1001 and id 5401.
        assertEquals(file + ",q1,13912345678,1001,1,1;", query("select fileName,videoCode,kaoShengXM,idCardNo,endType,"
                + "fenreZoFlag from yks_video_exam_data where idStr=? and isDeleted!=1", "5401"));
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The screen's result is delivered to the page, which loads appVideoRecordResult with
        // save, the id and the file name.
        shadowOf(web).receiveResult(screen.getIntent(), Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:appVideoRecordResult('save','5401','" + file + "','2','1')",
                AppTestSupport.webView(web).getLastLoadedUrl());

        // The saved attempt used the question's only recording of this exam.
        assertEquals("0", call("videoRecord", config("5401", Map.of("videoCode", "q2", "shootLimitNum", 1))));
        // The refusal names the used-up recording count.
        assertTrue(dialogText().contains("录制次数已用完"));
    }

    @Test
    public void stopVideoFromThePageStopsTheRunningRecording() {
        YksVideoRecordActivity screen = openScreen(YksVideoRecordActivity.class, config("5501", Map.of()));
        screen.startHeartbeat();
        idleFor(1);
        // stopVideo answers "1", then the screen finishes with RESULT_OK, returns its id and logs
        // the stop as coming from the page.
        assertEquals("1", call("stopVideo", Map.of()));
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("5501", shadowOf(screen).getResultIntent().getStringExtra("id"));
        assertTrue(query("select content from yks_video_exam_log2023 where content=?", "H5调用导致停止录制").length() > 0);
    }

    @Test
    public void endingNeedsTheMinimumLengthThenTheConfirmationStopsTheRecording() throws Exception {
        // With minLength 1, ending is refused until progress has been reported.
        YksVideoRecordActivity screen = openScreen(YksVideoRecordActivity.class, config("5601", Map.of("minLength", 1)));
        screen.startHeartbeat();
        idleFor(3);
        // After three seconds the progress view is visible and can be clicked to end.
        assertEquals(View.VISIBLE, screen.progressView.getVisibility());
        screen.progressView.performClick();
        idleFor(1);
        assertTrue(dialogText().contains("录制时间不足1分钟无法结束"));
        assertFalse(screen.isFinishing());

        Thread.sleep(1000);
        // Once a second of progress is reported, ending asks for confirmation instead, and
        // confirming finishes the screen with RESULT_OK.
        screen.onRecordProgress(1000);
        idleFor(1);
        screen.progressView.performClick();
        idleFor(1);
        assertTrue(dialogText().contains("考试时间尚未结束，是否提前结束？"));
        tapDialog("确定");
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void theSlavePausesOnlyWhileTheMasterIsNotRecording() {
        UserSession.getInstance().saveSlaveRole(true);
        YksVideoRecordProfSlaveActivity screen = openScreen(YksVideoRecordProfSlaveActivity.class,
                config("5701", Map.of("positionMode", 3)));
        screen.startHeartbeat();
        screen.onRecordProgress(2000);
        // An entry under 77/es5701/1 makes the server report the master as recording, so the pause
        // is refused with a dialog.
        server.breakChecks.put("77/es5701/1", new long[]{System.currentTimeMillis(), 1});
        screen.pauseRecordBtn.performClick();
        await(() -> dialogText().contains("主机位还在录制视频"));
        assertFalse(screen.recordManager.isPaused());

        // With the entry cleared, the next pause goes through and the button switches to 继续录制.
        server.breakChecks.clear();
        idleFor(1);
        screen.pauseRecordBtn.performClick();
        await(screen.recordManager::isPaused);
        assertEquals("继续录制", screen.pauseRecordBtn.getText().toString());
        // The successful pause registers the next key, 77/es5701/2, with the server.
        assertTrue(server.breakChecks.containsKey("77/es5701/2"));
    }

    @Test
    public void thePowerMenuDuringARecordingOffersToEndIt() {
        YksVideoRecordActivity screen = openScreen(YksVideoRecordActivity.class, config("5801", Map.of()));
        // Broadcasts the close-system-dialogs intent with reason globalactions, the one Android
        // sends when the power menu opens.
        screen.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "globalactions"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogText().contains("视频录制中息屏会导致录制中断"));
        tapDialog("结束录制");
        // Choosing to end finishes the screen, and no PhoneButtonPressReceiver remains registered
        // afterwards.
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.broadcastReceiver instanceof PhoneButtonPressReceiver));
    }
}
