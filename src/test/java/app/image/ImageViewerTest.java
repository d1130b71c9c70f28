/*
 * Checks the web page's images action and the gallery it opens, against a local AppServer that
 * serves two real PNGs from the app's drawables. Tests call the bridge's executeMethod directly,
 * read the started intent from the WebActivity's shadow, and build the gallery from it. A long
 * press on the pager opens a menu whose save item fetches the current picture and shows a toast on
 * success. The pager's tap handling is also checked on its own.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.action;
import static testsupport.AppTestSupport.await;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import app.jsapi.H5Bridge;
import app.pay3.H5Config;
import appserver.AppServer;
import cn.seltenix.baselibrary.widget.gallery.GalleryViewPager;
import cn.seltenix.caagrade.R;
import cn.seltenix.caagrade.activity.WebActivity;
import cn.seltenix.caagrade.activity.app.ImagesShowActivity;
import cn.seltenix.caagrade.x5webview.IWebView;
import testsupport.AppTestSupport;

/** The page's "images" action opens the gallery, whose long-press menu saves a picture. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
    private AppServer server;
    private WebActivity page;
    private H5Bridge bridge;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // The served bytes are the app's own PNG resources, so the gallery receives valid images.
        server.files.put("a.png", Files.readAllBytes(Paths.get("src/main/res/drawable-xhdpi/ic_close.png")));
        server.files.put("b.png", Files.readAllBytes(Paths.get("src/main/res/drawable-xhdpi/face_recognition_eye.png")));
        AppTestSupport.startHome();
        Intent intent = new Intent().putExtra("url", H5Config.Urls.INSTANCE.getMY_EXAM());
        page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        IWebView web = page.findViewById(R.id.webview);
        // The JavaScript interface registered as artapp on the page's WebView is the bridge the
        // page calls.
        bridge = (H5Bridge) shadowOf((android.webkit.WebView) web.getView()).getJavascriptInterface("artapp");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly. It returns null when
     * nothing matches, so a missing menu item fails with a NullPointerException at the click.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void imagesActionOpensTheGalleryAndLongPressSavesThePicture() {
        String urls = server.baseUrl() + "files/a.png;" + server.baseUrl() + "files/b.png";
        // defaultIdx 1 selects the second of the two semicolon-separated URLs, so the gallery
        // opens on 2/2.
        assertEquals("1", bridge.executeMethod(action("images", Map.of("imageURLs", urls, "defaultIdx", 1))));
        await(() -> true);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(ImagesShowActivity.class.getName(), opened.getComponent().getClassName());

        ImagesShowActivity gallery = Robolectric.buildActivity(ImagesShowActivity.class, opened).setup().get();
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.title)).getText().toString());
        GalleryViewPager pager = gallery.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());

        long now = SystemClock.uptimeMillis();
        // A down event with no up, then 600 ms of idle, long enough for the pager to treat it as a
        // long press and show its menu.
        pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Dialog menu = ShadowDialog.getLatestDialog();
        findText(menu.getWindow().getDecorView(), "保存图片").performClick();

        await(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The save downloads the current picture, so the server's last request is for b.png, the
        // picture at index 1.
        assertEquals("GET files/b.png", server.requests.get(server.requests.size() - 1));
    }

    @Test
    public void aPagerOnAThemedContextReportsATap() {
        // The pager is built on a themed wrapper of the page rather than inside an activity.
        GalleryViewPager pager = new GalleryViewPager(new ContextThemeWrapper(page, R.style.AppTheme));
        // A one-element array, so the anonymous listener can count taps.
        int[] taps = {0};
        pager.setOnItemClickListener(new GalleryViewPager.ItemTouchListener() {
            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onItemClick(View view, int position) {
                taps[0]++;
            }
        });
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point count as one tap and no long click.
        pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(1, taps[0]);
    }

    @Test
    public void imagesActionWithoutPicturesOpensNothing() {
        // An empty imageURLs is refused with "0", and nothing is started.
        assertEquals("0", bridge.executeMethod(action("images", Map.of("imageURLs", ""))));
        await(() -> true);
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
