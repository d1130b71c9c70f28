/*
 * Tests the videoPlay bridge action and the player screen it opens, using small MP4 files served
 * by a local AppServer or written where the app keeps recordings. The videoPlay helper checks that
 * the action is accepted and takes the started intent from the application's shadow. The tests
 * build BMVideoPlayerActivity from that intent and advance the main looper to play, pause, seek
 * and run to the end. The public mp4 builder also gives ExamQuestionsTest's embedded video a known
 * length.
 */
package cn.seltenix.aliyunplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import appserver.AppServer;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.caagrade.activity.WebActivity;
import cn.seltenix.caagrade.activity.video.BMVideoPlayerActivity;
import testsupport.AppTestSupport;

/** videoPlay from the exam page: the player screen on the player stand-in, and deleting a local video from it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
    private AppServer server;
    private WebActivity web;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        web = AppTestSupport.openExamPage();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A minimal MP4: an ftyp box and a moov box whose movie header gives the duration. */
    public static byte[] mp4(int millis) {
        // 132 bytes: a 16-byte ftyp box, then a moov box with an 8-byte header wrapping a 108-byte
        // mvhd box. Bytes that are not written stay zero.
        ByteBuffer box = ByteBuffer.allocate(16 + 8 + 108);
        // ftyp holds its size 16, its type, the major brand isom and a minor version.
        box.putInt(16).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200);
        box.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII));
        // mvhd holds version and flags, creation and modification times, a timescale of 600 units
        // a second and the duration in those units. mp4(3000) therefore writes 1800, which is
        // three seconds.
        box.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0).putInt(600).putInt(millis * 6 / 10);
        return box.array();
    }

    /** The page's videoPlay call: the action with its fields beside it. */
    private String callVideoPlay(Map<String, ?> fields) {
        // flatAction puts the fields beside the action name. The bridge's answer is returned
        // unchecked, for tests that expect "0".
        return AppTestSupport.examBridge(web).executeMethod(AppTestSupport.flatAction("videoPlay", fields));
    }

    private Intent videoPlay(Map<String, ?> fields) {
        assertEquals("1", callVideoPlay(fields));
        // The player is started from the application context, so its intent is found on the
        // application's shadow, not the page's.
        AppTestSupport.await(() -> shadowOf(web.getApplication()).peekNextStartedActivity() != null);
        Intent player = shadowOf(web.getApplication()).getNextStartedActivity();
        assertEquals(BMVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        return player;
    }

    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aServerVideoPlaysPausesSeeksAndRunsToItsEnd() {
        server.files.put("clip.mp4", mp4(3000));
        Intent intent = videoPlay(Map.of("url", server.baseUrl() + "files/clip.mp4", "id", "e-1"));
        BMVideoPlayerActivity player = Robolectric.buildActivity(BMVideoPlayerActivity.class, intent).setup().get();
        // The screen loads the server clip and reaches state 2 before anything is clicked.
        AppTestSupport.await(() -> player.playState == 2);

        // A click moves to state 3, and 1500 ms of idle advance the seek bar to 1500 of 3000.
        player.playImg.performClick();
        assertEquals(3, player.playState);
        play(1500);
        assertEquals(3000, player.seekBar.getMax());
        assertEquals(1500, player.seekBar.getProgress());
        // A second click gives state 4, and another 1000 ms leave the progress at 1500.
        player.playImg.performClick();
        assertEquals(4, player.playState);
        play(1000);
        assertEquals(1500, player.seekBar.getProgress());

        // A user seek to 2500 and a resume leave 500 ms, so after 500 ms of play the state is 6
        // with progress at the 3000 maximum.
        shadowOf(player.seekBar).getOnSeekBarChangeListener().onProgressChanged(player.seekBar, 2500, true);
        player.playImg.performClick();
        assertEquals(3, player.playState);
        play(500);
        assertEquals(6, player.playState);
        assertEquals(3000, player.seekBar.getProgress());

        // The full-screen button requests landscape orientation.
        player.fullScreenImg.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void withoutASourceOrWhileADialogShowsNothingPlays() {
        // A url of "ab" is refused with "0", and a dialog opens.
        assertEquals("0", callVideoPlay(Map.of("url", "ab")));
        AppTestSupport.await(() -> DialogUtils2.INSTANCE.isCurrentDialogShowing());
        server.files.put("clip.mp4", mp4(3000));
        // While that dialog shows, even a served clip is refused, and no player is started.
        assertEquals("0", callVideoPlay(Map.of("url", server.baseUrl() + "files/clip.mp4")));
        AppTestSupport.await(() -> true);
        assertEquals(null, shadowOf(web.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aMissingSourceOrAFileThatIsNoVideoFailsAndDoesNotPlay() throws Exception {
        // gone.mp4 is not on the server. The player ends in state 7, and clicking play does not
        // move it.
        Intent intent = videoPlay(Map.of("url", server.baseUrl() + "files/gone.mp4"));
        BMVideoPlayerActivity player = Robolectric.buildActivity(BMVideoPlayerActivity.class, intent).setup().get();
        AppTestSupport.await(() -> player.playState == 7);
        play(600);
        player.playImg.performClick();
        play(1000);
        assertEquals(7, player.playState);
        assertEquals(0, player.seekBar.getProgress());

        File notVideo = new File(web.getCacheDir(), "notes.mp4");
        Files.write(notVideo.toPath(), "just text".getBytes(StandardCharsets.UTF_8));
        // A local path with no file behind it and a text file named .mp4 also end in state 7.
        for (String source : new String[]{new File(web.getCacheDir(), "none.mp4").getPath(), notVideo.getPath()}) {
            BMVideoPlayerActivity local = Robolectric.buildActivity(BMVideoPlayerActivity.class,
                    new Intent().putExtra("url", source)).setup().get();
            AppTestSupport.await(() -> local.playState == 7);
        }
    }

    @Test
    public void anExamsLocalRecordingsPlayOneAfterTheOther() throws Exception {
        // Two recordings of 1000 and 2000 ms, saved for exam-7 and video code v1, make up the
        // player's list.
        Files.write(new File(AppTestSupport.saveRecording("exam-7", "v1", ".vid_u1001_a.mp4")).toPath(), mp4(1000));
        Files.write(new File(AppTestSupport.saveRecording("exam-7", "v1", ".vid_u1001_b.mp4")).toPath(), mp4(2000));
        Intent intent = videoPlay(Map.of("id", "exam-7", "videoCode", "v1", "delete", true));
        // getBooleanExtra defaults to true, so this proves the intent carries delete as false even
        // though the page asked for true.
        assertFalse(intent.getBooleanExtra("delete", true));
        BMVideoPlayerActivity player = Robolectric.buildActivity(BMVideoPlayerActivity.class, intent).setup().get();
        assertEquals("1/2", player.title.getText().toString());
        AppTestSupport.await(() -> player.playState == 2);

        // After the first clip's 1000 ms the player moves to index 1 and shows 2/2. 2000 ms later
        // it is in state 6 at progress 2000.
        player.playImg.performClick();
        play(1000);
        AppTestSupport.await(() -> player.playState == 3 && player.urlIndex == 1);
        assertEquals("2/2", player.title.getText().toString());
        play(2000);
        assertEquals(6, player.playState);
        assertEquals(2000, player.seekBar.getProgress());
    }

    @Test
    public void aNewIntentPlaysItsOwnVideoAndTheOldPlayerStops() throws Exception {
        // Two 60-second recordings, long enough to still be playing when the new intent arrives.
        Files.write(new File(AppTestSupport.saveRecording("exam-8", "v1", ".vid_u1001_a.mp4")).toPath(), mp4(60000));
        Files.write(new File(AppTestSupport.saveRecording("exam-8", "v1", ".vid_u1001_b.mp4")).toPath(), mp4(60000));
        ActivityController<BMVideoPlayerActivity> screen = Robolectric.buildActivity(BMVideoPlayerActivity.class,
                videoPlay(Map.of("id", "exam-8", "videoCode", "v1"))).setup();
        BMVideoPlayerActivity player = screen.get();
        AppTestSupport.await(() -> player.playState == 2);
        player.playImg.performClick();
        play(500);

        server.files.put("clip.mp4", mp4(3000));
        // The new intent loads the server clip: the state returns to 2 and the maximum becomes
        // 3000. The progress does not move over 1500 ms.
        screen.newIntent(new Intent().putExtra("url", server.baseUrl() + "files/clip.mp4"));
        AppTestSupport.await(() -> player.playState == 2);
        int shown = player.seekBar.getProgress();
        play(1500);
        assertEquals(3000, player.seekBar.getMax());
        assertEquals(shown, player.seekBar.getProgress());
    }

    @Test
    public void aLocalVideoDeletedFromThePlayerIsReportedToThePage() throws Exception {
        // Saved with an empty video code. The path goes in as url with delete true, and the page
        // starts the player for result with request code 9003.
        String path = AppTestSupport.saveRecording("exam-9", "", ".vid_u1001_c.mp4");
        Files.write(new File(path).toPath(), mp4(1000));
        assertEquals("1", callVideoPlay(Map.of("url", path, "id", "exam-9", "delete", true)));
        AppTestSupport.await(() -> shadowOf(web).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult opened = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(9003, opened.requestCode);

        BMVideoPlayerActivity player = Robolectric.buildActivity(BMVideoPlayerActivity.class, opened.intent).setup().get();
        AppTestSupport.await(() -> player.playState == 2);
        // Delete asks for confirmation. Clicking the dialog's negativeButton removes the file and
        // finishes the screen with deleteSuccess 1.
        player.deleteButton.performClick();
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.seltenix.caagrade.R.id.negativeButton)).performClick();
        assertTrue(player.isFinishing());
        assertFalse(new File(path).exists());
        assertEquals(1, shadowOf(player).getResultIntent().getIntExtra("deleteSuccess", 0));

        // Passing the result back to the page makes it load its videoDeleteSuccess JavaScript.
        shadowOf(web).receiveResult(opened.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        AppTestSupport.await(() -> true);
        assertTrue(AppTestSupport.webView(web).getLastLoadedUrl().startsWith("javascript:videoDeleteSuccess('"));
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
    }
}
