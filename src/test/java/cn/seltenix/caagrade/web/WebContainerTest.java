/*
 * Robolectric tests that drive the H5 container, WebActivity, as the home screen and settings open
 * it, and that call the JavaScript bridges its pages use. Each test starts a local AppServer in
 * setUp and stops it in tearDown. Most tests call AppTestSupport.startHome first, then build a
 * WebActivity from an intent carrying a "url" extra. They reach its WebView through shadowWeb and
 * fetch the interfaces registered on it ("artapp" as H5Bridge, "artapp_user" as UserBridge).
 * Bridge calls take JSON action strings, and UI checks that follow a bridge call come after an
 * AppTestSupport.await.
 */
package cn.seltenix.caagrade.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import app.jsapi.H5Bridge;
import app.jsapi.UserBridge;
import app.pay3.H5Config;
import app.pay3.WebPages;
import appserver.AppServer;
import cn.seltenix.aliyunplayer.YksAliPlayerActivity;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.caagrade.R;
import cn.seltenix.caagrade.activity.MainActivity;
import cn.seltenix.caagrade.activity.SimpleWebActivity;
import cn.seltenix.caagrade.activity.WebActivity;
import cn.seltenix.caagrade.activity.app.AppSetActivity;
import cn.seltenix.caagrade.x5webview.IWebView;
import testsupport.AppTestSupport;

/** The H5 container as the home screen opens it, and the bridges its pages call. */
@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {
    /**
     * A server is started fresh for each test and stopped after it, so the pages load from a live
     * local endpoint.
     */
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
     * The container's IWebView wraps the platform view; getView is cast to android.webkit.WebView
     * so Robolectric's ShadowWebView can report loaded URLs, extra headers and registered
     * interfaces. If the view were not a WebView, the cast would throw ClassCastException.
     */
    private static ShadowWebView shadowWeb(WebActivity web) {
        IWebView view = web.findViewById(R.id.webview);
        return shadowOf((android.webkit.WebView) view.getView());
    }

    @Test
    public void tileWhenLoggedOutOpensTheLoginPageWithThePlatformHeaders() {
        MainActivity main = AppTestSupport.startHome();
        main.findViewById(R.id.myExamLayout).performClick();
        // getNextStartedActivity removes the intent it returns, so the same intent is reused to
        // build the screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());

        // Building from the captured intent carries its extras, so the URL the tile chose reaches
        // the container.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        ShadowWebView shadow = shadowWeb(web);
        // The login URL must be the prefix, with hideHeader=1 somewhere in the query.
        assertTrue(shadow.getLastLoadedUrl().startsWith(H5Config.Urls.INSTANCE.getLOGIN()));
        assertTrue(shadow.getLastLoadedUrl().contains("hideHeader=1"));
        // Every header checked here must come with the load itself: platformType and yks are "1",
        // and udid only has to be present.
        Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
        assertEquals("1", headers.get("platformType"));
        assertEquals("1", headers.get("yks"));
        assertNotNull(headers.get("udid"));
        // These three interfaces must all be registered by the time setup() returns.
        assertNotNull(shadow.getJavascriptInterface("artapp"));
        assertNotNull(shadow.getJavascriptInterface("artapp_video"));
        assertNotNull(shadow.getJavascriptInterface("yksPhoneObj"));
    }

    @Test
    public void loginFromThePageShowsTheMaskedPhoneBackHome() {
        // The controller is kept so the home can be paused and resumed after the login; it is only
        // set up after startHome has prepared the app.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class);
        AppTestSupport.startHome();
        home.setup();
        Intent intent = new Intent().putExtra("url", H5Config.Urls.INSTANCE.getLOGIN()).putExtra("title", "登录");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The user bridge is the one the login page calls; the test calls it directly as the page
        // would.
        UserBridge user = (UserBridge) shadowWeb(web).getJavascriptInterface("artapp_user");

        // The token passed to updateUserInfo becomes the bridge's ticket, so the ticket equals
        // "tk-7d2f9a1c55".
        user.executeMethod(AppTestSupport.action("updateUserInfo",
                Map.of("userId", "1001", "token", "tk-7d2f9a1c55", "phone", "13912345678")));
        assertEquals("tk-7d2f9a1c55", user.getTicket());
        web.finish();
        // Closing the page and resuming the home makes it redraw userInfo from the session.
        home.pause().resume();

        TextView info = home.get().findViewById(R.id.userInfo);
        // The phone keeps its first three and last four digits: 13912345678 is shown as
        // 139****5678.
        assertTrue(info.getText().toString().contains("139****5678"));
        assertTrue(UserSession.getInstance().isLogin());

        // A call without the user's values leaves nobody logged in.
        user.executeMethod(AppTestSupport.flatAction("updateUserInfo", Map.of()));
        // flatAction with an empty map must both log out the session and reset the ticket to "".
        assertFalse(UserSession.getInstance().isLogin());
        assertEquals("", user.getTicket());
    }

    @Test
    public void pageInfoTitleAndCloseReachTheScreen() {
        AppTestSupport.startHome();
        Intent intent = new Intent().putExtra("url", H5Config.Urls.INSTANCE.getMY_EXAM());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        H5Bridge app = (H5Bridge) shadowWeb(web).getJavascriptInterface("artapp");

        // getPlatformType answers "1", the same value sent as the platformType header.
        assertEquals("1", app.executeMethod("{\"action\":\"getPlatformType\"}"));
        // Battery capacity is set to 57 and the sticky battery broadcast reports plugged as 0.
        // deviceInfo must therefore report remainingBattery 57 and charging 0.
        shadowOf((android.os.BatteryManager) web.getSystemService(android.content.Context.BATTERY_SERVICE))
                .setIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        // The system keeps the battery state as a sticky broadcast.
        web.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0));
        // deviceInfo returns its answer as a JSON string, which is parsed here.
        com.google.gson.JsonObject device = com.google.gson.JsonParser.parseString(
                app.executeMethod("{\"action\":\"deviceInfo\"}")).getAsJsonObject();
        assertEquals(57, device.get("remainingBattery").getAsInt());
        // sdkVersion is expected to be 35.
        assertEquals(35, device.get("sdkVersion").getAsInt());
        assertEquals(0, device.get("charging").getAsInt());
        // The title action changes the activity title; the check follows an await, not the call
        // itself.
        app.executeMethod("{\"action\":\"title\",\"title\":\"我的考试\"}");
        AppTestSupport.await(() -> true);
        assertEquals("我的考试", web.getTitle().toString());

        // A close of type "1" must finish the screen; the type "0" case in the next test behaves
        // differently.
        app.executeMethod(AppTestSupport.action("closeWebPage", Map.of("type", "1")));
        AppTestSupport.await(() -> true);
        assertTrue(web.isFinishing());
    }

    @Test
    public void shareIconAndFinishStateComeFromThePage() {
        AppTestSupport.startHome();
        Intent intent = new Intent().putExtra("url", H5Config.Urls.INSTANCE.getMY_PAY());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ShadowWebView shadow = shadowWeb(web);
        H5Bridge app = (H5Bridge) shadow.getJavascriptInterface("artapp");
        // The title bar's right view is a TextView. Its left compound drawable (index 0) shows the
        // share state set by createShareCallback.
        TextView right = (TextView) web.getTitleBar().getRightView();

        // isShare true must give ic_share, and isShare false switches it to ic_null.
        app.createShareCallback("{\"shareUrl\":\"" + H5Config.Urls.INSTANCE.getMY_PAY() + "\",\"isShare\":true}");
        AppTestSupport.await(() -> true);
        assertEquals(R.drawable.ic_share, shadowOf(right.getCompoundDrawables()[0]).getCreatedFromResId());
        app.createShareCallback("{\"isShare\":false}");
        AppTestSupport.await(() -> true);
        assertEquals(R.drawable.ic_null, shadowOf(right.getCompoundDrawables()[0]).getCreatedFromResId());

        // With history, closing goes back a page until the page says it is finished.
        shadow.pushEntryToHistory(H5Config.Urls.INSTANCE.getMY_SIGN_UP());
        // Two pushed entries give the WebView back history, so a type "0" close goes back a page
        // instead of finishing.
        shadow.pushEntryToHistory(H5Config.Urls.INSTANCE.getMY_PAY());
        app.executeMethod(AppTestSupport.action("closeWebPage", Map.of("type", "0")));
        AppTestSupport.await(() -> true);
        assertFalse(web.isFinishing());
        // After the page sets isFinish true, the same type "0" close must finish even though
        // history remains.
        app.setConfigurationParameter("{\"isFinish\":true}");
        app.executeMethod(AppTestSupport.action("closeWebPage", Map.of("type", "0")));
        AppTestSupport.await(() -> true);
        assertTrue(web.isFinishing());
    }

    @Test
    public void linksInThePageOpenAWebPageOrThePlayer() {
        AppTestSupport.startHome();
        Intent intent = new Intent().putExtra("url", H5Config.Urls.INSTANCE.getMY_APPLY_LIST());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ShadowWebView shadow = shadowWeb(web);
        // The client is taken from the shadow so shouldOverrideUrlLoading can be called just as
        // the WebView would call it for a navigation.
        android.webkit.WebViewClient client = shadow.getWebViewClient();
        android.webkit.WebView view = (android.webkit.WebView) ((IWebView) web.findViewById(R.id.webview)).getView();

        // The video file URL is built on the local server's base URL.
        String video = server.baseUrl() + "files/exam.mp4";
        assertTrue(client.shouldOverrideUrlLoading(view, "yks://videoPlay?url=" + video));
        // The intent is read from the application's shadow, not the activity's.
        Intent player = shadowOf(web.getApplication()).getNextStartedActivity();
        assertEquals(YksAliPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video, player.getStringExtra("url"));

        // closeCurrentWebPage=1 makes the link open a new WebActivity and finish the current one.
        // startsWith allows the container to append more to the URL.
        String next = H5Config.Urls.INSTANCE.getMY_SIGN_UP() + "?closeCurrentWebPage=1";
        assertTrue(client.shouldOverrideUrlLoading(view, next));
        Intent page = shadowOf(web.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith(next));
        assertTrue(web.isFinishing());
    }

    @Test
    public void privacyRowInSettingsOpensThePolicyInTheSimplePage() {
        AppTestSupport.startHome();
        AppSetActivity settings = Robolectric.buildActivity(AppSetActivity.class).setup().get();
        // The protocol row opens the privacy page in SimpleWebActivity rather than the full
        // container.
        settings.findViewById(R.id.protocol).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SimpleWebActivity.class.getName(), next.getComponent().getClassName());

        SimpleWebActivity page = Robolectric.buildActivity(SimpleWebActivity.class, next).setup().get();
        assertEquals("隐私政策", page.getTitle().toString());
        // SimpleWebActivity's webview id holds a plain WebView, so it is cast directly, without
        // the IWebView unwrap that shadowWeb does.
        ShadowWebView shadow = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview));
        assertTrue(shadow.getLastLoadedUrl().startsWith(WebPages.Pages.INSTANCE.getPrivacyUrl()));
        // The simple page also sends the platformType header with its load.
        assertEquals("1", shadow.getLastAdditionalHttpHeaders().get("platformType"));
    }
}
