/*
 * Follows a fee payment from the web page to the result, against a fresh AppServer for each test.
 * The page's JavaScript bridge sends an order, which opens the pay screen; submitting posts
 * add_order to the server, and for WeChat a request is recorded in WXAPIFactory.SENT. The answer
 * comes back through WXPayEntryActivity, which passes it to the pay screen as a new intent. The
 * outcome reaches the page as a call to the order's callback function once the web page resumes.
 * WXAPIFactory's paid flag and sent list are static, so tearDown resets them together with the
 * open pay screens.
 */
package cn.seltenix.caagrade.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.action;
import static testsupport.AppTestSupport.await;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.jsapi.UserBridge;
import app.pay3.H5Config;
import appserver.AppServer;
import cn.seltenix.app.wxapi.WXPayEntryActivity;
import cn.seltenix.caagrade.R;
import cn.seltenix.caagrade.activity.WebActivity;
import cn.seltenix.caagrade.activity.app.PaySelectActivity;
import cn.seltenix.caagrade.x5webview.IWebView;
import testsupport.AppTestSupport;

/** An order sent by the fee page: the pay screen, the order request, WeChat and Alipay, the result on the page. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private AppServer server;
    private ActivityController<WebActivity> page;
    /**
     * The shadow of the WebView inside the page's IWebView, used to reach the bridge objects and
     * the last JavaScript run.
     */
    private ShadowWebView web;
    /** Pay screens opened by the test: each runs its countdown on a timer thread until it is destroyed. */
    private final List<ActivityController<PaySelectActivity>> payScreens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.startHome();
        page = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", H5Config.Urls.INSTANCE.getMY_PAY())).setup();
        web = shadowOf((android.webkit.WebView) ((IWebView) page.get().findViewById(R.id.webview)).getView());
    }

    @After
    public void tearDown() {
        // Destroying each pay screen stops its countdown timer, which would otherwise keep running
        // after the test.
        payScreens.forEach(ActivityController::destroy);
        WXAPIFactory.setPaidForTest(false);
        WXAPIFactory.SENT.clear();
        server.stop();
    }

    private UserBridge user() {
        // The bridge registered on the WebView under the name artapp_user.
        return (UserBridge) web.getJavascriptInterface("artapp_user");
    }

    private void login() {
        // Logs in the way the page does, through the updateUserInfo action, giving the user id,
        // token and phone.
        user().executeMethod(action("updateUserInfo",
                Map.of("userId", "1001", "token", "tk-7d2f9a1c55", "phone", "13912345678")));
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registering the package makes the app see that client as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The page sends the order; the pay screen opens with it. */
    private ActivityController<PaySelectActivity> order(List<Integer> payWay, long expirationTime) {
        // expirationTime is in milliseconds. payWay lists the ways the screen offers, and
        // callbackUrl names the page function that receives the outcome.
        user().executeMethod(action("createOrderCallback", Map.of("scheduleId", "S-2026-07", "studentId", "1001",
                "payMoney", "120.00", "callbackUrl", "payDone", "payWay", payWay, "expirationTime", expirationTime)));
        Intent next = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(PaySelectActivity.class.getName(), next.getComponent().getClassName());
        // The pay screen is opened with fromH5 set, which is how it knows the order came from the
        // web page.
        assertTrue(next.getBooleanExtra("fromH5", false));
        ActivityController<PaySelectActivity> pay = Robolectric.buildActivity(PaySelectActivity.class, next).setup();
        payScreens.add(pay);
        return pay;
    }

    private JsonObject postedOrder() {
        await(() -> server.bodies.containsKey("app/pay/add_order"));
        // Only the p object, which holds the order fields, is returned.
        return JsonParser.parseString(server.bodies.get("app/pay/add_order")).getAsJsonObject().getAsJsonObject("p");
    }

    /** WeChat's answer reaches its callback screen, which hands it to the pay screen. */
    private void wechatAnswers(ActivityController<PaySelectActivity> pay) {
        // Waits until a payment request has been sent, because the answer intent is only started
        // after that.
        await(() -> !WXAPIFactory.SENT.isEmpty());
        // The callback activity is started on the application, not from the pay screen.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(answer.getComponent().getClassName().endsWith(".wxapi.WXPayEntryActivity"));
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        Intent back = shadowOf(entry).getNextStartedActivity();
        assertEquals(PaySelectActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(entry.isFinishing());
        // Delivers the forwarded answer to the already open pay screen instead of building a new
        // one.
        pay.newIntent(back);
    }

    @Test
    public void orderFromThePageOpensThePayScreenWithItsAmountWaysAndCountdown() {
        PaySelectActivity pay = order(List.of(400, 300), 600_000L).get();

        assertEquals("确认支付 120.00元", ((TextView) pay.findViewById(R.id.submitBtn)).getText().toString());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.wechatLayout).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.aliPayLayout).getVisibility());
        // With 400 listed first, the WeChat option starts out checked.
        assertTrue(((CheckBox) pay.findViewById(R.id.wechatCheckBox)).isChecked());
        // 600000 ms is shown as 10:00; the pattern also accepts 09:5x, because a second may pass
        // before the text is read.
        assertTrue(((TextView) pay.findViewById(R.id.leftTime)).getText().toString().matches("10:00|09:5\\d"));
    }

    @Test
    public void wechatThatIsNotPaidTellsThePageItWasCancelled() {
        login();
        install("com.tencent.mm");
        ActivityController<PaySelectActivity> pay = order(List.of(300, 400), 600_000L);
        // Selecting the WeChat row makes the order post payType 400, even though 300 was listed
        // first.
        pay.get().findViewById(R.id.wechatLayout).performClick();
        pay.get().findViewById(R.id.submitBtn).performClick();

        JsonObject posted = postedOrder();
        assertEquals(400, posted.get("payType").getAsInt());
        assertEquals("S-2026-07", posted.get("scheduleId").getAsString());
        // The order carries the ticket from the login above.
        assertEquals("tk-7d2f9a1c55", server.headers.get("app/pay/add_order").get("ticket"));
        wechatAnswers(pay);
        PayReq sent = (PayReq) WXAPIFactory.SENT.get(0);
        assertTrue(sent.prepayId.startsWith("prepay-ORDER"));
        // An unpaid answer shows the cancel toast and leaves the pay screen open for another
        // attempt.
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.get().isFinishing());

        pay.get().onBackPressed();
        // The page only runs the callback once it resumes. Leaving unpaid passes '2' to the
        // callback, and a paid order passes '1'.
        page.pause().resume();
        assertEquals("javascript:payDone('2')", web.getLastEvaluatedJavascript());
    }

    @Test
    public void paidWechatOrderClosesThePayScreenAndTellsThePage() {
        login();
        install("com.tencent.mm");
        // Makes the next sent WeChat request count as paid.
        WXAPIFactory.setPaidForTest(true);
        ActivityController<PaySelectActivity> pay = order(List.of(400), 600_000L);
        pay.get().findViewById(R.id.submitBtn).performClick();
        wechatAnswers(pay);

        assertTrue(pay.get().isFinishing());
        page.pause().resume();
        assertEquals("javascript:payDone('1')", web.getLastEvaluatedJavascript());
    }

    @Test
    public void alipayWithoutItsAppPostsTheOrderAndOffersTheInstall() {
        login();
        ActivityController<PaySelectActivity> pay = order(List.of(1, 2), 600_000L);
        // For the page codes 1 and 2, the Alipay box is checked, and the order posts payType 300.
        assertTrue(((CheckBox) pay.get().findViewById(R.id.aliCheckBox)).isChecked());
        pay.get().findViewById(R.id.submitBtn).performClick();

        assertEquals(300, postedOrder().get("payType").getAsInt());
        // The Alipay client was never installed here, so after the order is posted a dialog offers
        // to install it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertTrue(message.getText().toString().contains("未检测到支付宝客户端"));
    }

    @Test
    public void submitNeedsAPayWayAndALogin() {
        // An empty pay way list leaves nothing selected, so submit only shows a toast and posts
        // nothing.
        ActivityController<PaySelectActivity> pay = order(List.of(), 600_000L);
        pay.get().findViewById(R.id.submitBtn).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.contains("POST app/pay/add_order"));

        // Without a login the server refuses the order and the login page opens.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        pay.get().findViewById(R.id.wechatLayout).performClick();
        pay.get().findViewById(R.id.submitBtn).performClick();
        await(() -> {
            // Peeks rather than takes, so that started activities without a url extra don't end
            // the wait; only the login page opened with a url does.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getStringExtra("url") != null;
        });
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), login.getComponent().getClassName());
        // The login page is a WebActivity whose url starts with the login address from H5Config.
        assertTrue(login.getStringExtra("url").startsWith(H5Config.Urls.INSTANCE.getLOGIN()));
    }

    @Test
    public void expiredOrderClosesThePayScreenAndTellsThePage() {
        // An expiration that has already passed closes the screen right away with the expired
        // toast.
        PaySelectActivity gone = order(List.of(400), -1L).get();
        assertTrue(gone.isFinishing());
        assertEquals("该订单已过期", ShadowToast.getTextOfLatestToast());

        // One second of countdown runs out on its timer and closes the screen. When the page
        // resumes, its callback then receives '2', the same value as for a cancelled payment.
        PaySelectActivity pay = order(List.of(400), 1_000L).get();
        await(pay::isFinishing);
        page.pause().resume();
        assertEquals("javascript:payDone('2')", web.getLastEvaluatedJavascript());
    }
}
