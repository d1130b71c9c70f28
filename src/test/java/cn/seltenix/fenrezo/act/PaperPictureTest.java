/*
 * Covers the answer-sheet photo flow. The page's takePaperPicture action opens
 * YksTakePaperPictureActivity for result, the test fills its two sheets by returning camera
 * results from the picture library, and the screen stores both paths in PaperPictureStore under
 * the subject record. A later uploadPaperPicture action sends both files to the test server's
 * object storage, and each stored URL and its bytes are then checked. The ExamPage rule supplies
 * the page, its bridge and that server.
 */
package cn.seltenix.fenrezo.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.await;
import static testsupport.AppTestSupport.flatAction;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import app.fenrezo.db.PaperPictureStore;
import cn.seltenix.caagrade.R;
import cn.seltenix.fenrezo.model.ExamPhotoInfo;
import testsupport.AppTestSupport;

/** Photos of the blank answer sheets: taken on their screen, stored, and uploaded when the page asks. */
@RunWith(RobolectricTestRunner.class)
public class PaperPictureTest {
    @Rule
    public final AppTestSupport.ExamPage exam = new AppTestSupport.ExamPage();

    @Before
    public void grantStorage() {
        // Camera access and both the newer and the older media permissions are granted together,
        // so whichever the screen asks for on this SDK level is present.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void twoPhotosAreStoredThenUploadedToObjectStorage() throws Exception {
        assertEquals("1", exam.bridge.executeMethod(flatAction("takePaperPicture", Map.of("subjectRecordId", "R5801"))));
        // The screen starts after the bridge call returns, so the test polls for it.
        await(() -> shadowOf(exam.page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(exam.page).getNextStartedActivityForResult();
        assertEquals(9013, started.requestCode);
        YksTakePaperPictureActivity screen = Robolectric.buildActivity(YksTakePaperPictureActivity.class, started.intent).setup().get();

        String first = photo(screen, R.id.img1, "sheet1.png");
        // Next stays disabled with one photo and is enabled only once both sheets have one.
        assertFalse(screen.nextButton.isEnabled());
        String second = photo(screen, R.id.img2, "sheet2.png");
        assertTrue(screen.nextButton.isEnabled());
        screen.findViewById(R.id.nextBtn).performClick();
        assertTrue(screen.isFinishing());
        // Next finishes with result 1, and the pending record holds the paths in sheet order.
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("result", 0));
        ExamPhotoInfo saved = PaperPictureStore.findLatestPending("R5801");
        assertEquals(first + "|" + second, saved.getPic1Path() + "|" + saved.getPic2Path());

        assertEquals("1", exam.bridge.executeMethod(flatAction("uploadPaperPicture", Map.of("subjectRecordId", "R5801"))));
        // The upload completes after the bridge answers, so both OSS URLs are polled until
        // non-empty.
        await(() -> !PaperPictureStore.findLatestPending("R5801").getPic2OssUrl().isEmpty()
                && !PaperPictureStore.findLatestPending("R5801").getPic1OssUrl().isEmpty());
        ExamPhotoInfo uploaded = PaperPictureStore.findLatestPending("R5801");
        for (String[] picture : new String[][]{{uploaded.getPic1OssUrl(), first}, {uploaded.getPic2OssUrl(), second}}) {
            // The key is the URL after the endpoint and one '/', so endpoint + "/paper/a.png"
            // gives "paper/a.png", and its bytes must equal the file taken for that sheet.
            String key = picture[0].substring(exam.server.storage.endpoint().length() + 1);
            assertTrue(key, key.startsWith("paper/"));
            assertArrayEquals(Files.readAllBytes(Paths.get(picture[1])), exam.server.storage.objects.get(key));
        }
    }

    /** Taps a sheet, which opens the camera, and hands back the picture the camera took. */
    private static String photo(YksTakePaperPictureActivity screen, int sheet, String name) throws Exception {
        // The picker ignores an open soon after the last one, wherever that was: tap until it opens.
        for (int tap = 0; tap < 10 && shadowOf(screen).peekNextStartedActivityForResult() == null; tap++) {
            // At most ten taps, each after two seconds of looper time, twenty seconds in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            screen.findViewById(sheet).performClick();
        }
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PictureConfig.REQUEST_CAMERA, opened.requestCode);
        Intent camera = opened.intent;
        File picture = new File(screen.getCacheDir(), name);
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable-xhdpi/ic_close.png"));
        // One middle byte is changed by the sheet digit: "sheet1.png".charAt(5) is '1' and
        // "sheet2.png" gives '2', so the two files differ and a swapped upload fails the byte
        // check.
        png[png.length / 2] ^= name.charAt(5);
        Files.write(picture.toPath(), png);
        ArrayList<LocalMedia> taken = new ArrayList<>();
        taken.add(LocalMedia.generateLocalMedia(screen, picture.getAbsolutePath()));
        // The camera result comes back as a LocalMedia list under EXTRA_RESULT_SELECTION, in the
        // form the picture library delivers.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, taken));
        return picture.getAbsolutePath();
    }
}
