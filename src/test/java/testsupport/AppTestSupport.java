/*
 * Static helpers the app's Robolectric tests share: startServer starts the server replacement and
 * sets the caagrade.server property, startHome clears static state that outlives a test before
 * building the home screen, and openExamPage builds on it to open the exam page and log a user in
 * through the page's artapp_user bridge. A test starts the server before opening a page, so the
 * page and its bridges use its address; ExamPage bundles both steps as a JUnit rule. await and
 * examCall run the main looper so posted work happens, while action, flatAction, dialogText,
 * tapDialog and query build bridge calls and read back what the app showed or stored.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import app.check.PrivacyProtocol;
import app.jsapi.UserBridge;
import app.jsapi.VideoWebViewJsObject;
import app.pay3.H5Config;
import appserver.AppServer;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.caagrade.R;
import cn.seltenix.caagrade.activity.MainActivity;
import cn.seltenix.caagrade.activity.WebActivity;
import cn.seltenix.caagrade.x5webview.IWebView;

/** What the app's tests share: the server replacement, a started home screen, waiting for answers. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** What the recording screens ask for: storage, camera and microphone. */
    public static final String[] RECORD_PERMISSIONS = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO};

    /** The user has allowed the recording permissions. */
    public static void grantRecordPermissions() {
        // Grants the permissions on the shadow of the application, so every screen of the test
        // sees them as allowed.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(RECORD_PERMISSIONS);
    }

    /** Starts the server replacement on a free port and points the app at it. */
    public static AppServer startServer() throws Exception {
        // Port 0 lets the system pick a free port.
        AppServer server = AppServer.start(0);
        System.setProperty("caagrade.server", server.baseUrl());
        // The exam paths (ApiEndpoints.ExamPaths) take the address once, when their class loads:
        // a later server takes the port they name.
        int port = java.net.URI.create(app.log2.ApiEndpoints.ExamPaths.securityTokenUrl).getPort();
        if (!server.baseUrl().endsWith(":" + port + "/")) {
            server.stop();
            server = AppServer.start(port);
            System.setProperty("caagrade.server", server.baseUrl());
        }
        return server;
    }

    /** The home screen, reached as after consent, with nobody logged in. */
    public static MainActivity startHome() {
        // These resets run before MainActivity is built, since the cached paths, click time and
        // last dialog would otherwise carry over from an earlier test.
        forgetFileProviderPaths();
        forgetPictureSelectorOpenTime();
        // The dialog helper keeps its last dialog in a static slot, which outlives a test's screens.
        cn.seltenix.baselibrary.dialog.DialogUtils2.INSTANCE.dismissCurrentDialog();
        // The database helper outlives a test too: start from an empty operation log.
        app.fenrezo.db.FenreZoLogDao.execSql("delete from " + app.fenrezo.db.FenreZoLogDao.fenreZoLogTable, null);
        // The saved agreement lets the home screen open as after consent, and the cleared session
        // leaves nobody logged in.
        PrivacyProtocol.saveAgreement();
        UserSession.Companion.clearSession();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * FileProvider keeps its paths in a static cache for the JVM's life, while each test gets new
     * app folders: drop the cache so the provider reads this test's folders.
     */
    private static void forgetFileProviderPaths() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * PictureSelector keeps the clock time of its last open for the JVM's life, while each test's
     * clock starts again: forget it, or a test's first open would count as a double tap.
     */
    private static void forgetPictureSelectorOpenTime() {
        try {
            java.lang.reflect.Field last = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // Zero puts the last open far enough in the past that the next open is not taken for a
            // double tap.
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The exam page as the home screen's exam tile opens it, with a user logged in from the page. */
    public static WebActivity openExamPage() {
        startHome();
        // The url extra is the exam page's address from H5Config.
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", H5Config.Urls.INSTANCE.getMY_EXAM())).setup().get();
        ((UserBridge) webView(web).getJavascriptInterface("artapp_user")).executeMethod(action("updateUserInfo",
                Map.of("userId", "1001", "token", "tk-7d2f9a1c55", "phone", "13912345678")));
        return web;
    }

    public static ShadowWebView webView(WebActivity web) {
        IWebView view = web.findViewById(R.id.webview);
        // The layout holds the app's IWebView wrapper; getView gives the platform WebView whose
        // shadow records loaded URLs and installed bridges.
        return shadowOf((android.webkit.WebView) view.getView());
    }

    /** The exam bridge ("artapp_video") that the page's web view installed. */
    public static VideoWebViewJsObject examBridge(WebActivity web) {
        return (VideoWebViewJsObject) webView(web).getJavascriptInterface("artapp_video");
    }

    /** A call of the exam page on its artapp_video bridge; what the call posts to the main thread runs too. */
    public static String examCall(WebActivity web, String action, Map<String, ?> params) {
        String answer = examBridge(web).executeMethod(action(action, params));
        // Runs what the bridge call posted to the main thread before the answer is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    public static void await(BooleanSupplier done) {
        // A ten-second wall-clock deadline; the main looper's own clock does not advance here.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            // fail throws AssertionError, which ends the loop and the test.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The pause lets background threads get on before the next idle and check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the loop still runs until the condition holds or
                // time runs out.
                Thread.currentThread().interrupt();
            }
        }
        // A final idle runs whatever the last background result posted; with a condition that
        // already holds this is the only idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a page hands a bridge's executeMethod: the action, with its params as a JSON string. */
    public static String action(String name, Map<String, ?> params) {
        com.google.gson.JsonObject call = new com.google.gson.JsonObject();
        call.addProperty("action", name);
        // The params go in as a JSON string, not a nested object:
        // {"action":"rp","params":"{\"zp\":...}"}.
        call.addProperty("params", new com.google.gson.Gson().toJson(params));
        return call.toString();
    }

    /** A recording of an exam as the recording screen saves it (its row); returns where its file belongs. */
    public static String saveRecording(String examId, String videoCode, String fileName) {
        cn.seltenix.fenrezo.model.exam.FenreZoConfig exam = new cn.seltenix.fenrezo.model.exam.FenreZoConfig();
        exam.setId(examId);
        exam.setVideoCode(videoCode);
        exam.setFileName(fileName);
        exam.setDemo(2);
        // The recording is stored as a row only; a false result fails the test.
        if (!app.exam.video.ExamVideoFiles.saveExamVideo(exam, null, 0, 0, false, 0L, 30L, 1024L)) {
            fail("recording not saved");
        }
        // Where the recording's file belongs; this helper does not create the file there.
        return app.exam.support.ExamFileUtils.getResourceFilePath(fileName);
    }

    /** What a page hands a bridge action that reads its values beside "action" rather than under "params". */
    public static String flatAction(String name, Map<String, ?> values) {
        // The values sit at the top level beside "action", e.g. {"id":"1","action":"x"}; an
        // "action" key among the values is replaced by name.
        com.google.gson.JsonObject call = new com.google.gson.Gson().toJsonTree(values).getAsJsonObject();
        call.addProperty("action", name);
        return call.toString();
    }

    /** For each test: the server replacement and the exam page with a user logged in, with its bridge. */
    public static final class ExamPage extends org.junit.rules.ExternalResource {
        public AppServer server;
        public WebActivity page;
        public VideoWebViewJsObject bridge;

        @Override
        protected void before() throws Exception {
            server = startServer();
            page = openExamPage();
            bridge = examBridge(page);
        }

        @Override
        protected void after() {
            // Only the server is stopped; the page's activity is left as it is.
            server.stop();
        }
    }

    public static Activity current() {
        return app.activity.ActivityHolder.instance.getCurrentActivity();
    }

    /** The texts of the showing dialog, each followed by "|"; "" with none. */
    public static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Empty when no dialog was shown or the latest one is no longer showing.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    /** The texts under view, each followed by "|". */
    public static String texts(android.view.View view) {
        // Buttons and edit fields are TextViews too, so their texts are included.
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        // Walks children depth first in their order; a view that is neither a TextView nor a
        // ViewGroup adds nothing.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Taps the button of the showing dialog that reads text. */
    public static void tapDialog(String text) {
        // The button is searched in the newest dialog's window; assertNotNull names the text when
        // none reads it.
        android.view.View button = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        org.junit.Assert.assertNotNull(text, button);
        button.performClick();
        // Runs what the click posted, such as the dialog's dismissal or the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view under view that reads text, or null. */
    public static android.view.View find(android.view.View view, String text) {
        // The match is exact and whole, compared as characters so styled text matches too; the
        // first match in depth-first order wins.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The rows the app's database gives for sql: columns joined by ",", each row ended by ";". */
    public static String query(String sql, String... args) {
        // The cursor is closed when the method returns; sql placeholders take args in order.
        try (android.database.Cursor cursor = app.db.CacheDbHelper.Companion.getInstance().getReadableDatabase().rawQuery(sql, args)) {
            StringBuilder rows = new StringBuilder();
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Example: two rows (a, b) and (c, d) give "a,b;c,d;"; a null column is
                    // appended as the text null.
                    rows.append(cursor.getString(i)).append(i + 1 < cursor.getColumnCount() ? "," : ";");
                }
            }
            return rows.toString();
        }
    }
}
