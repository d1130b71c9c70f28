/*
 * Drives the shell screens reached from home: feedback, settings with logout, and the about page's
 * upgrade check with its download and install. Each test gets a fresh AppServer, and the upgrade
 * tests set latestVersion and minVersion on it before the check runs. A check is requested on the
 * about page but carried out by the home screen when it resumes, so askFromAbout builds that order
 * of steps and checkFromAbout waits for the upgrade dialog it produces. The helpers tell dialogs
 * apart by content, because ShadowDialog only gives the latest dialog.
 */
package cn.seltenix.caagrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.await;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.check.UpgradeManager;
import appserver.AppServer;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.caagrade.activity.MainActivity;
import cn.seltenix.caagrade.activity.app.AboutusActivity;
import cn.seltenix.caagrade.activity.app.AppSetActivity;
import cn.seltenix.caagrade.activity.app.FeedbackActivity;
import testsupport.AppTestSupport;

/** Settings, feedback, about and the upgrade, reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A dialog counts only if it shows a message view, which excludes the progress dialog shown
     * during downloads.
     */
    private static boolean messageDialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.message) != null;
    }

    /**
     * Builds a fresh feedback screen every time, so each call validates and submits on its own.
     */
    private static FeedbackActivity feedback(String phone, String content) {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.content)).setText(content);
        screen.findViewById(R.id.submitBtn).performClick();
        return screen;
    }

    @Test
    public void feedbackIsPostedAndTheSuccessDialogClosesThePage() {
        MainActivity main = AppTestSupport.startHome();
        main.findViewById(R.id.feedbackLayout).performClick();
        // Tapping the home screen's feedback row starts AppSetActivity, so the test then opens the
        // feedback screen directly.
        assertEquals(AppSetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        FeedbackActivity screen = feedback("13812345678", "上传视频时一直卡住不动");
        await(ShellScreensTest::messageDialogShowing);
        // The server records each accepted submission, with its content stored under content.
        assertEquals("上传视频时一直卡住不动", server.feedback.get(0).get("content"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("意见反馈提交成功", ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        // Confirming the success dialog closes the feedback page as well.
        dialog.findViewById(R.id.negativeButton).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void feedbackChecksThePhoneAndTheContentLength() {
        AppTestSupport.startHome();
        // A five-digit phone fails the phone check before the content is looked at.
        feedback("12345", "上传视频时一直卡住不动");
        assertEquals("请正确输入手机号", ShadowToast.getTextOfLatestToast());
        // A valid phone with two characters of content is rejected as too short.
        feedback("13812345678", "卡住");
        assertEquals("请正确输入反馈内容", ShadowToast.getTextOfLatestToast());
        await(() -> true);
        // Neither rejected form reached the server.
        assertTrue(server.feedback.isEmpty());
    }

    @Test
    public void logoutFromSettingsClearsTheSession() {
        AppTestSupport.startHome();
        UserSession.getInstance().update("7", 1L, "13612345678", "tk-55aa66bb77", false);
        AppSetActivity settings = Robolectric.buildActivity(AppSetActivity.class).setup().get();

        settings.findViewById(R.id.logoutBtn).performClick();
        await(() -> true);
        // Logging out asks for confirmation first, and the session is only cleared after the
        // positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

        assertFalse(UserSession.getInstance().isLogin());
    }

    /** Asks for a check on the about page and goes back to the home screen, which runs it. */
    private static ActivityController<MainActivity> askFromAbout() {
        AppTestSupport.startHome();
        // The check runs on this second home controller, whose package manager is allowed to
        // request package installs so that the install step can start.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(home.get().getPackageManager()).setCanRequestPackageInstalls(true);
        AboutusActivity about = Robolectric.buildActivity(AboutusActivity.class).setup().get();
        about.findViewById(R.id.update).performClick();
        // Finishing the about page and then pausing and resuming home is what makes home run the
        // requested check.
        about.finish();
        home.pause().resume();
        return home;
    }

    /** Runs the upgrade check the about page asks for, on the home screen coming back. */
    private static ActivityController<MainActivity> checkFromAbout() {
        ActivityController<MainActivity> home = askFromAbout();
        await(ShellScreensTest::messageDialogShowing);
        assertEquals("升级提醒", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        return home;
    }

    private static void assertInstallOffered(ActivityController<MainActivity> home, String apkName) {
        // The APK must first be fully saved under the home screen's files directory.
        await(() -> new File(home.get().getFilesDir(), apkName).exists());
        Intent install = null;
        // Polls for up to ten seconds for the install intent, which may start after the file
        // exists. If none starts in that time, install stays null and the type check fails.
        for (long end = System.currentTimeMillis() + 10_000; install == null && System.currentTimeMillis() < end; ) {
            await(() -> true);
            install = shadowOf(home.get()).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateRowOnAboutOffersTheNewerVersionAndInstallsTheDownload() {
        // A latest version of 1001 counts as newer, while the last test shows 1000 does not.
        server.latestVersion = 1001;
        ActivityController<MainActivity> home = checkFromAbout();
        Dialog offer = ShadowDialog.getLatestDialog();
        // An optional upgrade shows a later button alongside the upgrade button.
        assertEquals("暂不升级", ((TextView) offer.findViewById(R.id.positiveButton)).getText().toString());
        offer.findViewById(R.id.negativeButton).performClick();

        assertInstallOffered(home, "caagrade_1001.apk");
        // The package is fetched from the server's files path as caagrade_ followed by the version
        // and .apk.
        assertTrue(server.requests.contains("GET files/caagrade_1001.apk"));
    }

    @Test
    public void forcedUpgradeHasOnlyTheUpgradeButtonAndItDownloads() {
        server.latestVersion = 1002;
        // Setting the minimum version equal to the latest makes the upgrade forced.
        server.minVersion = 1002;
        ActivityController<MainActivity> home = checkFromAbout();
        Dialog offer = ShadowDialog.getLatestDialog();
        TextView only = offer.findViewById(R.id.negativeButton);
        assertEquals("马上升级", only.getText().toString());
        only.performClick();

        assertInstallOffered(home, "caagrade_1002.apk");
    }

    @Test
    public void upgradeWhosePackageCannotBeDownloadedSaysSoAndClosesTheProgress() {
        server.latestVersion = 1001;
        checkFromAbout();
        // The home screens ask three times; a late answer would offer the upgrade again over the
        // notice, so every answer is let in first.
        await(() -> server.requests.stream().filter(r -> r.endsWith("app/version/latest")).count() == 3);
        // One more second of passes lets any queued work from those answers finish before the file
        // is removed.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            await(() -> true);
        }
        // With the file gone from the server, the download fails after it has been requested.
        server.files.remove("caagrade_1001.apk");
        TextView upgrade = ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton);
        assertEquals("马上升级", upgrade.getText().toString());
        upgrade.performClick();

        await(() -> AppTestSupport.dialogText().contains("升级包文件下载"));
        // After the failure notice, no progress dialog may still be showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
        assertTrue(server.requests.contains("GET files/caagrade_1001.apk"));
    }

    @Test
    public void updateRowWithNoNewerVersionSaysTheAppIsUpToDate() {
        server.latestVersion = 1000;
        askFromAbout();
        // No newer version gives only a toast and no upgrade dialog.
        await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(messageDialogShowing());
    }
}
