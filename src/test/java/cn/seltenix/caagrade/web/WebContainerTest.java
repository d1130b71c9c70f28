package cn.seltenix.caagrade.web;

import static org.junit.Assert.assertEquals;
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
import appserver.AppServer;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.caagrade.R;
import cn.seltenix.caagrade.activity.MainActivity;
import cn.seltenix.caagrade.activity.WebActivity;
import cn.seltenix.caagrade.x5webview.IWebView;
import testsupport.AppTestSupport;

/** The H5 container as the home screen opens it, and the bridges its pages call. */
@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ShadowWebView shadowWeb(WebActivity web) {
        IWebView view = web.findViewById(R.id.webview);
        return shadowOf((android.webkit.WebView) view.getView());
    }

    @Test
    public void tileWhenLoggedOutOpensTheLoginPageWithThePlatformHeaders() {
        MainActivity main = AppTestSupport.startHome();
        main.findViewById(R.id.myExamLayout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        ShadowWebView shadow = shadowWeb(web);
        assertTrue(shadow.getLastLoadedUrl().startsWith(H5Config.Urls.INSTANCE.getLOGIN()));
        assertTrue(shadow.getLastLoadedUrl().contains("hideHeader=1"));
        Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
        assertEquals("1", headers.get("platformType"));
        assertEquals("1", headers.get("yks"));
        assertNotNull(headers.get("udid"));
        assertNotNull(shadow.getJavascriptInterface("artapp"));
        assertNotNull(shadow.getJavascriptInterface("artapp_video"));
        assertNotNull(shadow.getJavascriptInterface("yksPhoneObj"));
    }

    @Test
    public void loginFromThePageShowsTheMaskedPhoneBackHome() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class);
        AppTestSupport.startHome();
        home.setup();
        Intent intent = new Intent().putExtra("url", H5Config.Urls.INSTANCE.getLOGIN()).putExtra("title", "登录");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        UserBridge user = (UserBridge) shadowWeb(web).getJavascriptInterface("artapp_user");

        user.executeMethod(AppTestSupport.action("updateUserInfo",
                Map.of("userId", "1001", "token", "tk-7d2f9a1c55", "phone", "13912345678")));
        assertEquals("tk-7d2f9a1c55", user.getTicket());
        web.finish();
        home.pause().resume();

        TextView info = home.get().findViewById(R.id.userInfo);
        assertTrue(info.getText().toString().contains("139****5678"));
        assertTrue(UserSession.getInstance().isLogin());
    }

    @Test
    public void pageTitleAndBackUrlAndCloseReachTheScreen() {
        AppTestSupport.startHome();
        Intent intent = new Intent().putExtra("url", H5Config.Urls.INSTANCE.getMY_EXAM());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        H5Bridge app = (H5Bridge) shadowWeb(web).getJavascriptInterface("artapp");

        assertEquals("1", app.executeMethod("{\"action\":\"getPlatformType\"}"));
        app.executeMethod("{\"action\":\"title\",\"title\":\"我的考试\"}");
        AppTestSupport.await(() -> true);
        assertEquals("我的考试", web.getTitle().toString());

        app.executeMethod(AppTestSupport.action("closeWebPage", Map.of("type", "1")));
        AppTestSupport.await(() -> true);
        assertTrue(web.isFinishing());
    }
}
