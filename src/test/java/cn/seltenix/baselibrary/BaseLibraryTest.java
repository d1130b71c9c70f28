/*
 * Exercises the shared base library the way screens call it: dialogs, the user session, the
 * key-value store, HTTP post, get, upload and download, the presenter base class, and the
 * permission prompt. Each test runs against a fresh AppServer started in setUp with the home
 * screen already open, and the server is stopped in tearDown. The HTTP tests start a request, wait
 * with await until a listener has written into an atomic holder, and then read back what the
 * server recorded in its bodies, headers and feedback collections.
 */
package cn.seltenix.baselibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.await;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.activity.ActivityResource;
import app.cache.AppSharedPreferences;
import app.cache.MmkvHelper;
import app.db.LocalCacheDao;
import app.db.PrivacyPolicyStore;
import app.exam.task.ExamTaskListener;
import app.exam.task.TaskCallback;
import app.exam.task.TimedTaskListener;
import app.http.HttpClientHelper;
import app.pay3.ApiAddress;
import appserver.AppServer;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.RespDataBase;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.caagrade.R;
import permission.PermissionRequester;
import testsupport.AppTestSupport;

/** The shared base library as the rest of the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {
    /**
     * Recreated for every test, so recorded bodies, headers and feedback never carry over between
     * tests.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // Opens the home screen before any test runs, because the dialogs and the presenter need a
        // current activity to attach to.
        AppTestSupport.startHome();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void dialogShowsItsTextsAndEachButtonRunsItsCallback() {
        AtomicBoolean left = new AtomicBoolean();
        AtomicBoolean right = new AtomicBoolean();
        DialogUtils2.showDualRunnableDialog("升级提醒", "发现新版本", "暂不升级", "马上升级",
                () -> left.set(true), () -> right.set(true));
        // The condition is always true, so this call only passes once through await before the
        // newest dialog is looked up.
        await(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("升级提醒", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The fourth argument's text sits in the view with id negativeButton, and that button runs
        // the second runnable.
        TextView second = dialog.findViewById(R.id.negativeButton);
        assertEquals("马上升级", second.getText().toString());

        second.performClick();
        assertTrue(right.get());
        assertFalse(left.get());
        // One click both runs the matching callback and dismisses the dialog, and the other
        // callback stays untouched.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sessionFromLoginMasksThePhoneKeepsTheTokenEncryptedAndLogoutClearsIt() {
        UserSession session = UserSession.getInstance();
        // The last argument true is what isSlaveRole reports afterwards.
        session.update("42", 7L, "13812345678", "ticket-0123456789", true);

        assertTrue(session.isLogin());
        // Masking keeps the first three and last four digits and hides the four in between:
        // 13812345678 becomes 138****5678.
        assertEquals("138****5678", session.getPhoneStr());
        assertEquals("ticket-0123456789", session.getToken());
        // The preferences entry under user_login_token holds a different string from the token
        // getToken returns, so the token is not stored as plain text.
        assertNotEquals("ticket-0123456789", AppSharedPreferences.INSTANCE.getString("user_login_token"));
        assertTrue(session.isSlaveRole());
        assertEquals("42", UserSession.Companion.getCurrentUserId());

        // After clearSession, a new getInstance call sees a logged-out session with an empty
        // phone.
        UserSession.Companion.clearSession();
        assertFalse(UserSession.getInstance().isLogin());
        assertEquals("", UserSession.getInstance().getPhone());
    }

    @Test
    public void storedValuesSurviveARestartOfTheStore() {
        AppSharedPreferences.INSTANCE.put("exam_count", 3);
        // The third argument true marks this key for clearing on logout, which the last two
        // assertions depend on.
        AppSharedPreferences.INSTANCE.put("exam_flag", true, true);

        // Initializing the store again stands for a restart, and both values must still read back
        // afterwards.
        MmkvHelper.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        assertEquals(3, AppSharedPreferences.INSTANCE.getInt("exam_count"));
        assertTrue(AppSharedPreferences.INSTANCE.getBoolean("exam_flag"));

        // Only keys put with the logout flag are removed: exam_flag reads false again, while
        // exam_count keeps 3.
        AppSharedPreferences.INSTANCE.clearLogoutCleanKeys();
        assertFalse(AppSharedPreferences.INSTANCE.getBoolean("exam_flag"));
        assertEquals(3, AppSharedPreferences.INSTANCE.getInt("exam_count"));
    }

    @Test
    public void postWrapsParamsWithTheSessionHeadersAndHandsBackTheAnswer() {
        UserSession.getInstance().update("42", 1L, "13812345678", "ticket-0123456789", false);
        AtomicReference<String> answer = new AtomicReference<>();
        Map<String, Object> params = new HashMap<>();
        params.put("phone", "13812345678");
        params.put("feedBackContent", "页面打不开了");
        // The listener gets the server's raw answer text through onFailure. onResult writes an
        // error marker holding the task id, so the wait still ends but the later contains check
        // fails.
        HttpClientHelper.INSTANCE.post(ApiAddress.Account.INSTANCE.getAddAdress1(), params, new ExamTaskListener() {
            @Override
            public void onFailure(String message) {
                answer.set(message);
            }

            @Override
            public void onResult(int taskId, String message, int resultCode) {
                answer.set("error " + taskId);
            }
        });
        await(() -> answer.get() != null);

        // The request body wraps the params map under p next to an m field, and this call sends m
        // as an empty string.
        JsonObject body = JsonParser.parseString(server.bodies.get("app/account/feedback")).getAsJsonObject();
        assertEquals("", body.get("m").getAsString());
        assertEquals("页面打不开了", body.getAsJsonObject("p").get("feedBackContent").getAsString());
        // The ticket header comes from the token the session was given above, and udid only has to
        // be present.
        assertEquals("ticket-0123456789", server.headers.get("app/account/feedback").get("ticket"));
        assertNotNull(server.headers.get("app/account/feedback").get("udid"));
        assertTrue(answer.get().contains("\"success\":true"));
        assertEquals(1, server.feedback.size());
    }

    @Test
    public void getThatTheServerRefusesReportsItsStatus() {
        AtomicReference<Integer> status = new AtomicReference<>();
        // For this get, onResult's first argument carries the HTTP status. onFailure writes 200,
        // so a body arriving would make the 404 check fail.
        HttpClientHelper.INSTANCE.get(server.baseUrl() + "no/such/api", null, new ExamTaskListener() {
            @Override
            public void onFailure(String message) {
                status.set(200);
            }

            @Override
            public void onResult(int taskId, String message, int resultCode) {
                status.set(taskId);
            }
        });
        await(() -> status.get() != null);
        assertEquals(404, (int) status.get());
    }

    /** A presenter as the screens use it. */
    static class EchoPresenter extends ActivityResource {
        /**
         * Written on the thread that delivers the answer, and the test polls it with await to
         * learn that the answer arrived.
         */
        RespDataBase<?> answer;
        boolean onMainThread;

        EchoPresenter() {
            // Bound to whichever activity AppTestSupport reports as current, which is the home
            // screen opened in setUp.
            super(AppTestSupport.current());
        }

        @Override
        public <T> void onSuccess(RespDataBase<T> data, boolean success, int requestCode) {
            answer = data;
            // Recorded at delivery time, because the test checks which thread onSuccess ran on.
            onMainThread = android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
        }
    }

    @Test
    public void presenterGetsTheAnswerOnTheMainThreadAndItIsCached() {
        EchoPresenter presenter = new EchoPresenter();
        HashMap<String, Object> params = new HashMap<>();
        params.put("feedBackContent", "建议增加夜间模式");
        // 4001 is the request code, and it comes back as part of the cache key checked below.
        presenter.request(ApiAddress.Account.INSTANCE.getAddAdress1(), params, null, 4001);
        await(() -> presenter.answer != null);

        assertTrue(presenter.onMainThread);
        assertTrue(presenter.answer.getSuccess());
        assertEquals("意见反馈提交成功", presenter.answer.getMessage());
        // The cached answer is keyed by the hash code of the presenter's class name, the request
        // code 4001, and -1.
        assertNotNull(LocalCacheDao.INSTANCE.loadEntry(EchoPresenter.class.getName().hashCode(), 4001, -1));
    }

    @Test
    public void uploadedFileComesBackAsAUrlThatDownloadsTheSameBytes() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write("jpeg-bytes".getBytes("UTF-8"));
        }
        AtomicReference<Object> url = new AtomicReference<>();
        // Positional arguments: upload URL, two nulls, the form field name file, the local path,
        // 0, and request code 5001.
        HttpClientHelper.INSTANCE.uploadFile(server.baseUrl() + "app/file/upload", null, null, "file",
                picture.getAbsolutePath(), 0, 5001, new TimedTaskListener() {
                    @Override
                    public <T> void onItemLoaded(RespDataBase<T> respData, int index) {
                        // On success the response's data field is the URL where the server now
                        // serves the uploaded file.
                        url.set(respData.getData());
                    }

                    @Override
                    public void onTick(long currentTick, long totalTicks) {
                    }

                    @Override
                    public void onResult(int taskId, String message, int resultCode) {
                        url.set("error " + taskId);
                    }
                });
        await(() -> url.get() != null);
        // The server hands out uploaded files under its files/ path.
        assertTrue(url.get().toString().startsWith(server.baseUrl() + "files/"));

        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        AtomicReference<String> saved = new AtomicReference<>();
        // Downloads that URL into the app's files directory as copy.jpg with request code 7, and
        // onStateChanged reports the saved path.
        HttpClientHelper.INSTANCE.downloadFile(url.get().toString(), 7, dir.getAbsolutePath(), "copy.jpg", new TaskCallback() {
            @Override
            public void onProgress(long loadedBytes, long totalBytes) {
            }

            @Override
            public void onResult(int status, String message, int errorCode) {
                saved.set("error");
            }

            @Override
            public void onStateChanged(String path, int requestCode) {
                saved.set(path);
            }
        });
        await(() -> saved.get() != null);
        // A full round trip: the downloaded file must hold exactly the bytes written to photo.jpg.
        assertEquals("jpeg-bytes", new String(java.nio.file.Files.readAllBytes(new File(saved.get()).toPath()), "UTF-8"));
    }

    @Test
    public void refusingThePermissionTipIsRememberedAndLeadsToSettingsNextTime() {
        AtomicBoolean granted = new AtomicBoolean();
        String[] camera = {Manifest.permission.CAMERA};
        // The first request shows a tip dialog before any system prompt appears.
        PermissionRequester.INSTANCE.requestFromActivity(camera, "相机权限", "拍照", () -> granted.set(true));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("拒绝", ((TextView) tip.findViewById(R.id.positiveButton)).getText().toString());
        // Clicking the refuse button is recorded per permission in PrivacyPolicyStore.
        tip.findViewById(R.id.positiveButton).performClick();

        assertTrue(PrivacyPolicyStore.INSTANCE.isRefused(Manifest.permission.CAMERA));
        // Because the refusal is remembered, the same request now shows a dialog whose button
        // leads to settings, and the granted callback never runs.
        PermissionRequester.INSTANCE.requestFromActivity(camera, "相机权限", "拍照", () -> granted.set(true));
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals("去设置", ((TextView) settings.findViewById(R.id.negativeButton)).getText().toString());
        assertFalse(granted.get());
    }
}
