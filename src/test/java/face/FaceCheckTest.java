/*
 * Robolectric tests of the exam page's "rp" face check, driven through the page's artapp_video
 * bridge: the consent dialog, the liveness screen (FaceDetectionActivity) it starts under request
 * 9005, the FaceCheckDao row it stores and the javascript callback loaded back into the page.
 * setUp clears the face check table and opens a logged-in exam page, so storedCheck sees at most
 * this test's row. The helpers build on each other: askForCheck asks, agree ticks and submits
 * consent and keeps the started request in the started field, and agreeAndDetect runs the screen
 * until it finishes. The page's answers are read from the web view's last loaded URL.
 */
package face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.hjq.bar.TitleBar;
import com.tencent.ugc.TXUgcSdkHandle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Map;

import app.fenrezo.db.FaceCheckDao;
import appserver.AppServer;
import cn.seltenix.caagrade.R;
import cn.seltenix.caagrade.activity.WebActivity;
import cn.seltenix.fenrezo.act.check.FaceDetectionActivity;
import cn.seltenix.fenrezo.model.FaceCheckResult;
import liveness.LivenessDetector;
import testsupport.AppTestSupport;

/** The page's face check ("rp"): consent, the liveness screen, the stored record and the page's answer. */
@RunWith(RobolectricTestRunner.class)
public class FaceCheckTest {
    private AppServer server;
    private WebActivity web;
    private ShadowWebView page;
    /**
     * Set by agree; the first test hands the screen's result back to the web activity under this
     * same request.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // the database helper outlives a test: start from an empty log
        FaceCheckDao.executeSql("delete from " + FaceCheckDao.TABLE_NAME, null);
        // Storage, camera and microphone, as AppTestSupport.RECORD_PERMISSIONS lists them.
        AppTestSupport.grantRecordPermissions();
        web = AppTestSupport.openExamPage();
        // The shadow of the page's web view; getLastLoadedUrl on it is how every test reads the
        // page's answer.
        page = AppTestSupport.webView(web);
    }

    /** The page's face check config; its consent dialog, asked for the first time, shows. */
    private void askForCheck(boolean screenRecord) {
        // The bridge answers "1" at once. The params carry the photo URL (zp), whether to record
        // the screen, maxTryNum 2 and minSimilarity 0.8.
        assertEquals("1", AppTestSupport.examBridge(web).executeMethod(AppTestSupport.action("rp",
                Map.of("zp", "https://img.example/zp/1001.jpg", "screenRecord", screenRecord, "maxTryNum", 2,
                        "minSimilarity", 0.8))));
        // With a condition that already holds, await skips its loop and idles the main looper
        // once, so posted work such as the consent dialog runs.
        AppTestSupport.await(() -> true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Agrees in the consent dialog; the app then starts the liveness screen, which is built here. */
    private ActivityController<FaceDetectionActivity> agree() {
        askForCheck(false);
        // The newest dialog is the consent dialog that askForCheck just showed.
        Dialog consent = ShadowDialog.getLatestDialog();
        ((CheckBox) consent.findViewById(R.id.checkBox)).setChecked(true);
        consent.findViewById(R.id.submitBtn).performClick();
        // The web activity started the liveness screen for a result; its intent is used to build
        // the screen below.
        started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(9005, started.requestCode);
        // Returned unbuilt, so each caller picks how far to drive the lifecycle: setup() for a
        // full run, create() only, or swapping sdkHandle first.
        return Robolectric.buildActivity(FaceDetectionActivity.class, started.intent);
    }

    /** Runs the liveness screen until it ends. */
    private FaceDetectionActivity agreeAndDetect() {
        FaceDetectionActivity screen = agree().setup().get();
        // Waits up to ten seconds, idling the main looper, for the screen to finish itself.
        AppTestSupport.await(screen::isFinishing);
        return screen;
    }

    private static FaceCheckResult storedCheck() {
        // Null when no row was stored, as in the consent-refused and capture-refused tests.
        return FaceCheckDao.queryRecord("select * from " + FaceCheckDao.TABLE_NAME);
    }

    @Test
    public void theLivenessServiceLeftAsItIsFailsTheCheckAndTheFailureIsStored() {
        // No passNextCheckForTest here, so the detector runs unprepared and the check ends as a
        // failure.
        FaceDetectionActivity screen = agreeAndDetect();

        FaceCheckResult stored = storedCheck();
        // checkResult 2 is the stored failure; the passing test below stores 1.
        assertEquals(Integer.valueOf(2), stored.getCheckResult());
        assertEquals(0.0, stored.getSimilarity(), 0.0);
        // The captured picture is stored as a non-empty file even when the check fails.
        assertTrue(new File(stored.getImagePath()).length() > 0);
        // The page gets code '1' for a failure, followed by the check time of the stored row.
        assertEquals("javascript:appRpResult('1','" + stored.getCheckTime() + "')", page.getLastLoadedUrl());
        // the screen's own result reaches the page as well
        shadowOf(web).receiveResult(started.intent, Activity.RESULT_OK,
                shadowOf(screen).getResultIntent());
        assertEquals("javascript:yksScanResult('1')", page.getLastLoadedUrl());
    }

    @Test
    public void aPassingCheckSendsThePassCodeAndStoresTheSimilarity() {
        // Makes the next check pass with this similarity, which is above the 0.8 minimum asked
        // for.
        LivenessDetector.passNextCheckForTest(0.9312f);
        agreeAndDetect();

        FaceCheckResult stored = storedCheck();
        assertEquals(Integer.valueOf(1), stored.getCheckResult());
        // The float 0.9312f widened to double differs from 0.9312 by about 1e-8, hence the 1e-6
        // tolerance.
        assertEquals(0.9312, stored.getSimilarity(), 1e-6);
        // The stored candidate photo is the zp URL that askForCheck passed to "rp".
        assertEquals("https://img.example/zp/1001.jpg", stored.getKaoShengZP());
        assertTrue(new File(stored.getImagePath()).length() > 0);
        // A pass is answered with code '0'.
        assertEquals("javascript:appRpResult('0','" + stored.getCheckTime() + "')", page.getLastLoadedUrl());
    }

    @Test
    public void refusedConsentStopsBeforeTheCheck() {
        askForCheck(false);
        Dialog consent = ShadowDialog.getLatestDialog();
        ((TitleBar) consent.findViewById(R.id.titleLayout)).getLeftView().performClick();
        AppTestSupport.await(() -> true);

        // A refusal is answered with code '-4'; the URL itself is the assertion message so a
        // mismatch shows it.
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("javascript:appRpResult('-4','"));
        // Nothing was started, so the liveness screen never opened.
        assertNull(shadowOf(web).getNextStartedActivity());
        assertNull(storedCheck());
    }

    @Test
    public void leavingTheLivenessScreenFailsTheCheck() {
        // A pass is prepared, so the failure below comes from leaving the screen, not from the
        // detector.
        LivenessDetector.passNextCheckForTest(0.99f);
        // create() only: the back view is tapped before the screen is started and resumed.
        FaceDetectionActivity screen = agree().create().get();
        screen.findViewById(R.id.backView).performClick();
        AppTestSupport.await(() -> true);

        assertTrue(screen.isFinishing());
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:appRpResult('1','"));
        assertEquals(Integer.valueOf(2), storedCheck().getCheckResult());
    }

    @Test
    public void aCameraThatCannotStartShowsTheCameraErrorAndItsSubmitFailsTheCheck() {
        // Still unbuilt, so sdkHandle can be swapped before setup creates and starts the screen.
        ActivityController<FaceDetectionActivity> controller = agree();
        // a camera that refuses to open, as the platform's does while another app holds it
        controller.get().sdkHandle = (TXUgcSdkHandle) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TXUgcSdkHandle.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("startCamera")) {
                        throw new RuntimeException("Fail to connect to camera service");
                    }
                    // Only boolean and int get a default; a null for any other primitive return
                    // type would make the proxy's call throw.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE
                            : method.getReturnType() == int.class ? Integer.valueOf(0) : null;
                });
        FaceDetectionActivity screen = controller.setup().get();
        AppTestSupport.await(() -> true);

        // The camera error layout shows and the screen stays open until its submit view is tapped.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cameraErrorLayout).getVisibility());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.cameraErrorSubmitView).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:appRpResult('1','"));
        assertEquals(Integer.valueOf(2), storedCheck().getCheckResult());
    }

    @Test
    public void aRefusedScreenCaptureAnswersThePageWithoutACheck() {
        // With screenRecord true, a screen capture request (9011) comes before the consent dialog.
        askForCheck(true);
        ShadowActivity.IntentForResult capture = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(9011, capture.requestCode);
        // The user cancels the capture; the result carries no data.
        shadowOf(web).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);

        // Code '-1', and the time slot holds the text null, since no check ran.
        assertEquals("javascript:appRpResult('-1','null')", page.getLastLoadedUrl());
        // No consent dialog was ever shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(storedCheck());
    }
}
