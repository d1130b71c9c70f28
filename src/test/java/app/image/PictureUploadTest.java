/*
 * Follows the photo action end to end: open the sign-up page, call the bridge, answer the picker
 * it starts with a real file, and wait for the page's JavaScript callback. Robolectric only
 * records started activities, so the picker's reply is delivered with receiveResult. The upload is
 * found by looking at what the local test server now stores, because the name it is stored under
 * is not known in advance.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.action;
import static testsupport.AppTestSupport.await;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;

import app.jsapi.H5Bridge;
import app.pay3.H5Config;
import appserver.AppServer;
import cn.seltenix.caagrade.R;
import cn.seltenix.caagrade.activity.WebActivity;
import cn.seltenix.caagrade.x5webview.IWebView;
import testsupport.AppTestSupport;

/** The page's "photo" action: pick a picture, upload it, and hand its URL to the page. */
@RunWith(RobolectricTestRunner.class)
public class PictureUploadTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickedPictureIsUploadedAndThePageGetsItsUrl() throws Exception {
        AppTestSupport.startHome();
        // Both READ_MEDIA_IMAGES and the older storage permissions are granted, along with CAMERA,
        // so the flow does not stop on whichever of them the code checks.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent().putExtra("url", H5Config.Urls.INSTANCE.getMY_SIGN_UP());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        IWebView web = page.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf((android.webkit.WebView) web.getView());
        H5Bridge bridge = (H5Bridge) shadow.getJavascriptInterface("artapp");

        // PictureSelector ignores a second open within a moment of the clock's start.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // updateCallbackUrl names the JavaScript function that gets the result; the await below
        // matches it as javascript:onPhoto.
        assertEquals("1", bridge.executeMethod(action("photo", Map.of("isCamera", 0, "updateCallbackUrl", "onPhoto"))));
        await(() -> true);
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertNotNull(picker);

        // The picked file is a real PNG written into the activity's cache directory, so
        // generateLocalMedia has an actual file at that path.
        File photo = new File(page.getCacheDir(), "exam_photo.png");
        Files.write(photo.toPath(), Files.readAllBytes(Paths.get("src/main/res/drawable-xhdpi/ic_close.png")));
        LocalMedia media = LocalMedia.generateLocalMedia(page, photo.getAbsolutePath());
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        chosen.add(media);
        // receiveResult feeds the selection back to the page under
        // PictureConfig.EXTRA_RESULT_SELECTION with RESULT_OK, the form a picker reply takes.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, chosen));

        await(() -> shadow.getLastLoadedUrl().startsWith("javascript:onPhoto"));
        // The first stored name not ending in .apk is taken as the upload; orElseThrow fails the
        // test if no such name was stored.
        String served = server.files.keySet().stream().filter(n -> !n.endsWith(".apk")).findFirst().orElseThrow();
        assertTrue(server.files.get(served).length > 0);
        // The callback URL must point at that same stored file, which ties the page's result to
        // the upload.
        assertTrue(shadow.getLastLoadedUrl().contains("files/" + served));
    }
}
