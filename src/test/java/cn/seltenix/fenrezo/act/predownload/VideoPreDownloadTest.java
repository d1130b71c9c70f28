/*
 * Exercises question material fetched ahead of the exam on a fake server's object storage. The
 * page's preDownloadVideo call starts VideoPreDownloadActivity for a result, and the screen saves
 * the file at the local path that VideoPreloader derives from the URL. The page's status and
 * progress queries report on the same download. Question packs are queued through
 * downloadExamQuestions and polled with queryExamQuestionsDownloadStatus, and the blocking queries
 * run off the main thread. A finished download is also given to the system player as a URI the
 * content resolver can open.
 */
package cn.seltenix.fenrezo.act.predownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.await;
import static testsupport.AppTestSupport.flatAction;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import app.exam.preload.VideoPreloader;
import testsupport.AppTestSupport;

/** Question material fetched before the exam: a question video through its screen, question packs in the background. */
@RunWith(RobolectricTestRunner.class)
public class VideoPreDownloadTest {
    /**
     * JUnit needs a public field for a rule; the rule supplies the server, the opened page and its
     * bridge for each test.
     */
    @Rule
    public final AppTestSupport.ExamPage exam = new AppTestSupport.ExamPage();

    @Before
    public void grantStorage() {
        // Granted before each test, ahead of any download screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void preDownloadFetchesTheVideoShowsAllDoneAndTellsThePage() throws Exception {
        // 614400 bytes of zeros with one byte set, so a byte-for-byte comparison catches a
        // truncated or shifted download.
        byte[] video = new byte[600 * 1024];
        video[12345] = 7;
        exam.server.storage.objects.put("question/5701/q1.mp4", video);
        String url = exam.server.storage.endpoint() + "/question/5701/q1.mp4";

        VideoPreDownloadActivity screen = preDownload(url);
        // Finishing only after the download, the screen shows 100% and the local file matches the
        // object exactly.
        await(screen::isFinishing);
        assertEquals("视频下载中，已完成100%", screen.progressText.getText().toString());
        assertTrue(java.util.Arrays.equals(video, Files.readAllBytes(Paths.get(VideoPreloader.toLocalPath(url)))));
        // Status and progress queries on the same URL report "2" and a progress of 1.0.
        assertEquals("2", exam.bridge.executeMethod(flatAction("checkDownloadVideoStatus", Map.of("url", url))));
        assertEquals("{\"progress\":1.0,\"status\":\"2\"}", exam.bridge.executeMethod(flatAction("checkDownloadVideoProgress", Map.of("url", url))));

        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(2, result.getIntExtra("status", 0));
        // The screen's result is delivered to the page with the intent it was started with, and
        // the page then loads the success JavaScript callback.
        shadowOf(exam.page).receiveResult(shadowOf(exam.page).getNextStartedActivity(), Activity.RESULT_OK, result);
        assertEquals("javascript:videoQuestionDownloadSuccess()", AppTestSupport.webView(exam.page).getLastLoadedUrl());
    }

    @Test
    public void aVideoMissingOnTheServerFailsWithTheRetryShown() throws Exception {
        String url = exam.server.storage.endpoint() + "/question/5702/missing.mp4";
        VideoPreDownloadActivity screen = preDownload(url);
        // A missing object leaves the screen at downloadState 3 with the retry button visible.
        await(() -> screen.downloadState == 3);
        assertEquals(View.VISIBLE, screen.retryButton.getVisibility());
        assertEquals("3", exam.bridge.executeMethod(flatAction("checkDownloadVideoStatus", Map.of("url", url))));
        // The status query answers "3" for that URL and "-1" when no url is given.
        assertEquals("-1", exam.bridge.executeMethod(flatAction("checkDownloadVideoStatus", Map.of())));

        // Once the object exists, a retry completes the download and finishes the screen with
        // status 2.
        exam.server.storage.objects.put("question/5702/missing.mp4", new byte[1024]);
        screen.retryButton.performClick();
        await(screen::isFinishing);
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("status", 0));
    }

    @Test
    public void questionPacksArePreloadedAndTheirStatusAnswered() throws Exception {
        // Two packs: a type 1 image and a type 3 video carrying a leftTime.
        exam.server.storage.objects.put("question/5703/pic.png",
                Files.readAllBytes(Paths.get("src/main/res/drawable-xhdpi/ic_close.png")));
        exam.server.storage.objects.put("question/5703/later.mp4", new byte[2048]);
        String image = "{\"type\":\"1\",\"url\":\"" + exam.server.storage.endpoint() + "/question/5703/pic.png\"}";
        String later = "{\"type\":\"3\",\"url\":\"" + exam.server.storage.endpoint() + "/question/5703/later.mp4\",\"leftTime\":\"60\"}";

        // Before any download has been asked for, the status query on the video pack answers "2".
        assertEquals("2", onBridgeThread(() -> exam.bridge.executeMethod(pack("queryExamQuestionsDownloadStatus", later))));
        // Both requests are accepted with "1"; the polls below wait until each pack's status turns
        // to "1".
        assertEquals("1", exam.bridge.executeMethod(pack("downloadExamQuestions", image)));
        assertEquals("1", exam.bridge.executeMethod(pack("downloadExamQuestions", later)));
        await(() -> "1".equals(onBridgeThread(() -> exam.bridge.executeMethod(pack("queryExamQuestionsDownloadStatus", later)))));
        await(() -> "1".equals(onBridgeThread(() -> exam.bridge.executeMethod(pack("queryExamQuestionsDownloadStatus", image)))));
    }

    @Test
    public void aPreDownloadedVideoGoesToTheSystemPlayerAsItsOwnFile() throws Exception {
        byte[] video = "a downloaded question video".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        exam.server.storage.objects.put("question/5704/q4.mp4", video);
        String url = exam.server.storage.endpoint() + "/question/5704/q4.mp4";
        // The video is downloaded first; clearing the started activities makes the next one the
        // player's.
        await(preDownload(url)::isFinishing);
        shadowOf(exam.page.getApplication()).clearNextStartedActivities();

        // With sys "1" and localCache true, videoPlay answers "1" and starts the player
        // asynchronously.
        assertEquals("1", exam.bridge.executeMethod(flatAction("videoPlay", Map.of("url", url, "sys", "1", "localCache", true))));
        await(() -> shadowOf(exam.page.getApplication()).peekNextStartedActivity() != null);
        Intent view = shadowOf(exam.page.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent's data opens to the downloaded bytes, which shows the player receives
        // the local copy.
        try (java.io.InputStream in = exam.page.getContentResolver().openInputStream(view.getData())) {
            assertTrue(java.util.Arrays.equals(video, in.readAllBytes()));
        }
    }

    /** The page asks for the download; the screen it starts is built as the system would. */
    private VideoPreDownloadActivity preDownload(String url) {
        // preDownloadVideo answers an empty string and starts the screen later, hence the await;
        // peeking leaves the started intent for tests to read again.
        assertEquals("", exam.bridge.executeMethod(flatAction("preDownloadVideo", Map.of("videoUrl", url, "videoLeftTime", "60"))));
        await(() -> shadowOf(exam.page).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(exam.page).peekNextStartedActivityForResult().intent;
        assertEquals(9012, shadowOf(exam.page).peekNextStartedActivityForResult().requestCode);
        return Robolectric.buildActivity(VideoPreDownloadActivity.class, started).setup().get();
    }

    /**
     * Params holds the pack as a JSON string, for example
     * {"action":"downloadExamQuestions","params":"{\"type\":\"1\",...}"}.
     */
    private static String pack(String action, String status) {
        com.google.gson.JsonObject call = new com.google.gson.JsonObject();
        call.addProperty("action", action);
        call.addProperty("params", status);
        return call.toString();
    }

    /** The page's calls arrive on the web view's bridge thread, where blocking work is allowed. */
    private static String onBridgeThread(Callable<String> call) {
        // Runs the call on a new thread while the main thread polls; any exception from the call,
        // wrapped by get, becomes an AssertionError.
        FutureTask<String> task = new FutureTask<>(call);
        new Thread(task).start();
        await(task::isDone);
        try {
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
