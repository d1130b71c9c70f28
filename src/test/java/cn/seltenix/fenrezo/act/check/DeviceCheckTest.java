/*
 * Robolectric tests of the slave device's home, its equipment check summary, the step-by-step
 * check wizard, and the stored check that the exam page queries. setUp empties the check log
 * table, grants camera, audio, storage and Bluetooth permissions, and adds an external storage
 * dir. startWizard goes home → summary → wizard and keeps the summary and the wizard's intent in
 * fields, so backToSummary can deliver the wizard's result. Each step's answer is read back
 * through EquipmentCheckDao for user "2002". Passed steps store 4, and an incompatible model
 * stores 2.
 */
package cn.seltenix.fenrezo.act.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import app.fenrezo.db.EquipmentCheckDao;
import app.jsapi.VideoWebViewJsObject;
import appserver.AppServer;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.caagrade.R;
import cn.seltenix.fenrezo.act.CopyLoginIndexActivity;
import devicecheck.DeviceCheckResult;
import testsupport.AppTestSupport;

/** The slave device's home, the equipment check and its wizard, and the stored check the exam page reads. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCheckTest {
    /**
     * Started for each test; it answers the compatibility query, stores uploaded objects and
     * records posted check results.
     */
    private AppServer server;
    private CopyLoginIndexActivity home;
    /**
     * Kept so the wizard's result can be delivered to it after the wizard finishes.
     */
    private EquipmentCheckActivity summary;
    /**
     * The exact intent the summary started the wizard with, reused when returning the result.
     */
    private Intent wizardIntent;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // the database helper outlives a test: start from an empty log
        EquipmentCheckDao.executeSql("delete from " + EquipmentCheckDao.tableName, null);
        // Both the older storage permissions and the newer media and manage permissions are
        // granted, along with Bluetooth scan and connect.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The slave home opened by intent for a slave user, then its equipment check and the wizard it starts. */
    private CheckingActivity startWizard() {
        AppTestSupport.startHome();
        // The session is set to user "2002" with a slave flag before the home is built, so the
        // slave home has a user.
        UserSession.getInstance().update("2002", null, "13912345678", "tk-slave", true);
        home = Robolectric.buildActivity(CopyLoginIndexActivity.class).setup().get();
        home.findViewById(R.id.equipCheck).performClick();
        summary = Robolectric.buildActivity(EquipmentCheckActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        summary.checkButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(summary).getNextStartedActivityForResult();
        // The summary must start the wizard for a result under REQUEST_CODE_CHECK.
        assertEquals(EquipmentCheckActivity.REQUEST_CODE_CHECK, started.requestCode);
        wizardIntent = started.intent;
        CheckingActivity wizard = Robolectric.buildActivity(CheckingActivity.class, wizardIntent).setup().get();
        // the server's answer on the phone model, then the hint's two delayed steps
        AppTestSupport.await(() -> wizard.checkResult.getCompatibilityResult() != 1);
        idle(2600);
        return wizard;
    }

    /**
     * Reads the latest row for "2002", the user set in startWizard.
     */
    private static DeviceCheckResult stored() {
        return EquipmentCheckDao.findLatestCheckLog("2002");
    }

    private void backToSummary(CheckingActivity wizard) {
        // The wizard must already be finishing. RESULT_CANCELED with no data is delivered, so the
        // summary has no returned data to rely on.
        assertTrue(wizard.isFinishing());
        shadowOf(summary).receiveResult(wizardIntent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void theWizardFromTheSlaveHomeStoresEachStepAndTheSummaryShowsThem() throws Exception {
        CheckingActivity wizard = startWizard();
        // A compatible model is stored as 4 as soon as the wizard starts.
        assertEquals(4, stored().getCompatibilityResult());

        // camera: the preview's snapshot goes to object storage, then the user sees the picture
        assertEquals("2", wizard.currentStep);
        idle(600);
        // The camera URL is filled asynchronously once the snapshot is uploaded; the surrounding
        // idles let the preview and the answer buttons become ready.
        AppTestSupport.await(() -> wizard.checkResult.getCameraImageUrl() != null);
        idle(3000);
        wizard.cameraYesButton.performClick();
        assertEquals(4, stored().getCameraResult());
        // The stored URL must point at an object the server really received.
        assertTrue(server.storage.objects.containsKey(key(stored().getCameraImageUrl())));

        // photograph: the photo taken is uploaded and stored with the step's answer
        wizard.photographGoButton.performClick();
        // The photograph step starts the camera for PictureConfig.REQUEST_CAMERA. The test answers
        // with a PNG copied from the app's resources as the taken photo.
        ShadowActivity.IntentForResult camera = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(PictureConfig.REQUEST_CAMERA, camera.requestCode);
        File photo = new File(wizard.getCacheDir(), "check_photo.png");
        Files.write(photo.toPath(), Files.readAllBytes(Paths.get("src/main/res/drawable-xhdpi/ic_close.png")));
        ArrayList<LocalMedia> taken = new ArrayList<>();
        taken.add(LocalMedia.generateLocalMedia(wizard, photo.getAbsolutePath()));
        shadowOf(wizard).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, taken));
        // The local photo path is replaced by an uploaded http URL before the step can be
        // answered.
        AppTestSupport.await(() -> wizard.checkResult.getPhotoImageUrl().startsWith("http"));
        wizard.photographYesButton.performClick();
        assertEquals(4, stored().getPhotographResult());
        assertTrue(server.storage.objects.containsKey(key(stored().getPhotoImageUrl())));

        // microphone and loudspeaker, each after its countdown
        idle(3000);
        wizard.microphoneYesButton.performClick();
        assertEquals(4, stored().getMicrophoneResult());
        idle(3000);
        wizard.loudspeakerYesButton.performClick();
        assertEquals(4, stored().getLoudspeakerResult());

        backToSummary(wizard);
        // After all four answers, the summary shows every step as normal and the quit button as
        // finished.
        for (TextView hint : new TextView[]{summary.compatibilityHint, summary.cameraHint, summary.photographHint,
                summary.microphoneHint, summary.loudspeakerHint}) {
            assertEquals("正常", hint.getText().toString());
        }
        assertEquals("完成检测", summary.quitButton.getText().toString());
        // the summary posts the results it shows
        AppTestSupport.await(() -> server.deviceChecks.size() == 1);
        assertEquals("2002", server.deviceChecks.get(0).get("userId"));
        assertTrue(String.valueOf(server.deviceChecks.get(0).get("checkResult")).contains("\"photograph\":4"));
    }

    /** The object key of a URL the app built from the storage's endpoint. */
    private String key(String url) {
        // The URL must start with the endpoint and a slash. The key is what follows: endpoint E
        // with URL E + "/a/b.png" gives "a/b.png".
        assertTrue(url, url.startsWith(server.storage.endpoint() + "/"));
        return url.substring(server.storage.endpoint().length() + 1);
    }

    @Test
    public void aModelTheServerListsEndsTheWizardAtTheCompatibilityStep() {
        // Listing this device's own model makes the server report it incompatible.
        server.incompatibleModels.add(Build.MODEL);
        CheckingActivity wizard = startWizard();

        // The exception layout shows, compatibility is stored as 2, and no later step is checked.
        assertEquals(View.VISIBLE, wizard.exceptionLayout.getVisibility());
        assertEquals(2, stored().getCompatibilityResult());
        backToSummary(wizard);
        // The summary shows the compatibility failure, leaves the camera unchecked and keeps the
        // check button visible.
        assertEquals("兼容性异常", summary.compatibilityHint.getText().toString());
        assertEquals("未检测", summary.cameraHint.getText().toString());
        assertEquals(View.VISIBLE, summary.checkButton.getVisibility());
    }

    @Test
    public void logoutOnTheSlaveHomeClearsTheSession() {
        AppTestSupport.startHome();
        UserSession.getInstance().update("2002", null, "13912345678", "tk-slave", true);
        home = Robolectric.buildActivity(CopyLoginIndexActivity.class).setup().get();
        // Logout asks first; the dialog's positive button must read 确定退出.
        home.findViewById(R.id.logoutBtn).performClick();
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton);
        assertEquals("确定退出", confirm.getText().toString());
        confirm.performClick();

        // Confirming finishes the home, clears the user id and drops the slave flag.
        assertTrue(home.isFinishing());
        assertNull(UserSession.getInstance().getUserId());
        assertFalse(UserSession.getInstance().isSlaveRole());
    }

    @Test
    public void theExamPageReadsTheStoredCheck() {
        VideoWebViewJsObject bridge = AppTestSupport.examBridge(AppTestSupport.openExamPage());
        // With an empty log, status answers "0" and time answers "".
        assertEquals("0", bridge.executeMethod(AppTestSupport.action("queryDeviceCheckStatus", Map.of())));
        assertEquals("", bridge.executeMethod(AppTestSupport.action("queryDeviceCheckTime", Map.of())));

        DeviceCheckResult check = new DeviceCheckResult();
        // The row is inserted with only its time, and the results are set through updateCheckLog.
        check.setCheckTime("1765432100000");
        EquipmentCheckDao.insertCheckLog(check);
        check.setCompatibilityResult(4);
        check.setCameraResult(4);
        check.setPhotographResult(4);
        check.setMicrophoneResult(4);
        check.setLoudspeakerResult(4);
        EquipmentCheckDao.updateCheckLog(check);
        // With every result 4, status is "1" and time returns the stored check time.
        assertEquals("1", bridge.executeMethod(AppTestSupport.action("queryDeviceCheckStatus", Map.of())));
        assertEquals("1765432100000", bridge.executeMethod(AppTestSupport.action("queryDeviceCheckTime", Map.of())));

        // A single step with a result of 3 turns the status to "2".
        check.setMicrophoneResult(3);
        EquipmentCheckDao.updateCheckLog(check);
        assertEquals("2", bridge.executeMethod(AppTestSupport.action("queryDeviceCheckStatus", Map.of())));
    }
}
