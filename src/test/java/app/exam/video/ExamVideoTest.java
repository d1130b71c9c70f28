/*
 * Robolectric tests of the page's video actions, sent as JSON through the bridge of the ExamPage
 * rule. record builds a recording's config from page-style params, writes a small fake MP4 under
 * the config's file name and saves its row through ExamVideoFiles, as the recording screen does.
 * The tests then read the bridge's answers, the files, the yks_video_exam_data rows, the rule
 * server's storage and requests, and the javascript: urls the app loads into the page.
 */
package app.exam.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.action;
import static testsupport.AppTestSupport.await;
import static testsupport.AppTestSupport.flatAction;

import android.app.Dialog;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.db.CacheDbHelper;
import app.exam.support.ExamFileUtils;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.caagrade.R;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;
import exam.params.ExamRecordParams;
import testsupport.AppTestSupport;

/** The exam videos a recording leaves on the device: the page lists, checks, removes and uploads them. */
@RunWith(RobolectricTestRunner.class)
public class ExamVideoTest {
    /**
     * A fresh page, bridge and server for each test, read as exam.bridge, exam.page and
     * exam.server.
     */
    @Rule
    public final AppTestSupport.ExamPage exam = new AppTestSupport.ExamPage();

    @Test
    public void localListShowsTheRecordingsAndRemovingOneSoftDeletesIt() throws Exception {
        FenreZoConfig first = record("5101", 4);
        // Two segments of one exam are listed in the order they were saved.
        FenreZoConfig second = record("5101", 4);

        JsonArray rows = list("5101");
        assertEquals(2, rows.size());
        assertEquals(first.getFileName(), rows.get(0).getAsJsonObject().get("fileName").getAsString());
        assertEquals(second.getFileName(), rows.get(1).getAsJsonObject().get("fileName").getAsString());

        String path = ExamFileUtils.getResourceFilePath(second.getFileName());
        // Removal by file path deletes the file and drops the recording from the list, while its
        // row stays with isDeleted 1.
        assertEquals("1", exam.bridge.executeMethod(flatAction("removeLocalFile", Map.of("url", path))));
        assertFalse(new File(path).exists());
        assertEquals(1, list("5101").size());
        assertEquals(1, deletedFlag(second.getFileName()));
    }

    @Test
    public void videoValidReportsARecordingWhoseFileIsGone() throws Exception {
        FenreZoConfig first = record("5301", 4);
        FenreZoConfig second = record("5301", 4);
        // Both files carry video and audio metadata, so the first check answers "1".
        playable(first);
        playable(second);
        Map<String, String> check = Map.of("idStr", "5301", "videoCode", "VC5301");
        assertEquals("1", exam.bridge.executeMethod(flatAction("videoValid", check)));

        // With one file deleted, the same check answers "2".
        assertTrue(new File(ExamFileUtils.getResourceFilePath(second.getFileName())).delete());
        assertEquals("2", exam.bridge.executeMethod(flatAction("videoValid", check)));
    }

    @Test
    public void cleaningAnExamOrASimulationRemovesItsFilesAndRows() throws Exception {
        FenreZoConfig regular = record("5401", 4);
        FenreZoConfig simulation = record("5402", 4, "simulationType", 1, "scheduleId", 78);

        // Cleaning by id and videoCode touches only exam 5401. The simulation recording is cleaned
        // by its scheduleId 78 and is soft-deleted as well.
        assertEquals("1", exam.bridge.executeMethod(flatAction("videoListClean", Map.of("id", "5401", "videoCode", "VC5401"))));
        assertEquals(0, list("5401").size());
        assertFalse(new File(ExamFileUtils.getResourceFilePath(regular.getFileName())).exists());
        assertEquals(1, list("5402").size());

        assertEquals("1", exam.bridge.executeMethod(flatAction("removeSimulationVideo", Map.of("scheduleId", "78"))));
        assertEquals(0, list("5402").size());
        assertFalse(new File(ExamFileUtils.getResourceFilePath(simulation.getFileName())).exists());
        assertEquals(1, deletedFlag(simulation.getFileName()));
    }

    @Test
    public void orgVideoListIsForTheOrganisationRoleOnly() throws Exception {
        record("6901", 4);
        record("6902", 4);
        String call = flatAction("orgVideoList", Map.of("idPrefix", "690"));
        // Without role id 212 the list is empty. With it, both recordings whose id starts with 690
        // are returned, 6902 second.
        assertEquals("[]", exam.bridge.executeMethod(call));

        UserSession.Companion.getInstance().setRoleId(212L);
        JsonArray rows = JsonParser.parseString(exam.bridge.executeMethod(call)).getAsJsonArray();
        assertEquals(2, rows.size());
        assertEquals("6902", rows.get(1).getAsJsonObject().get("idStr").getAsString());
    }

    @Test
    public void thePageSetsThePaperUrlAndStateOfARecording() throws Exception {
        record("5601", 4);
        assertEquals("1", exam.bridge.executeMethod(action("updateFenreZoPaperUrl",
                Map.of("videoCode", "VC5601", "examPaperUrl", "http://exam.example/paper/5601.pdf"))));
        assertEquals("1", exam.bridge.executeMethod(action("updateFenreZoPaperState", Map.of("videoCode", "VC5601", "examPaperState", 1))));
        // Without a videoCode the update answers "0" and changes no row, so the first url remains.
        assertEquals("0", exam.bridge.executeMethod(action("updateFenreZoPaperUrl", Map.of("examPaperUrl", "http://exam.example/x.pdf"))));

        JsonObject row = list("5601").get(0).getAsJsonObject();
        assertEquals("http://exam.example/paper/5601.pdf", row.get("examPaperUrl").getAsString());
        assertEquals(1, row.get("examPaperState").getAsInt());
    }

    @Test
    public void uploadPutsTheVideoInObjectStorageAndThePageHearsItWasSubmitted() throws Exception {
        FenreZoConfig recorded = record("5201", 300);
        String path = ExamFileUtils.getResourceFilePath(recorded.getFileName());

        byte[] video = Files.readAllBytes(new File(path).toPath());
        Map<String, Object> params = new HashMap<>(upload("5201", path));
        params.put("deleteVideo", true);
        assertEquals("1", exam.bridge.executeMethod(action("uploadFile", params)));
        // recordCheck answers "2" while the upload runs and "1" once it is over; it also answers
        // "1" while the too-small warning waits.
        assertEquals("2", exam.bridge.executeMethod(flatAction("recordCheck", Map.of())));
        await(() -> lastJs().startsWith("javascript:appVideoUploadResult"));

        assertEquals(1, exam.server.storage.objects.size());
        String key = exam.server.storage.objects.keySet().iterator().next();
        // The object key begins with video/andr/, followed by the subjectId S1 and recordId R9
        // from upload.
        assertTrue(key.startsWith("video/andr/S1/R9/"));
        assertArrayEquals(video, exam.server.storage.objects.get(key));
        String url = exam.server.storage.endpoint() + "/" + key;
        // The page callback carries the state, the exam id and the object's url, which is the
        // endpoint plus / plus the key. The same url reaches the server's submission and the row's
        // ossUrl.
        assertTrue(lastJs(), lastJs().startsWith("javascript:appVideoUploadResult('submitSuccess','5201','" + url + "'"));
        assertEquals(url, exam.server.submissions.get(0).get("videoUrl"));
        assertEquals("submitSuccess|" + url, column(recorded.getFileName(), "videoStateStr") + "|" + column(recorded.getFileName(), "ossUrl"));
        assertEquals("1", exam.bridge.executeMethod(flatAction("recordCheck", Map.of())));
        // Asked to, the app drops the submitted recording from the device.
        assertFalse(new File(path).exists());
    }

    @Test
    public void aRefusedUploadIsRetriedThenFailsAndThePageCanUploadAgain() throws Exception {
        FenreZoConfig recorded = record("5202", 300);
        String path = ExamFileUtils.getResourceFilePath(recorded.getFileName());
        // With refuseParts(100) every try in this test fails, as the empty storage shows;
        // refuseParts(0) below lets the next upload through.
        exam.server.storage.refuseParts(100);

        assertEquals("1", exam.bridge.executeMethod(action("uploadFile", upload("5202", path))));
        await(() -> lastJs().startsWith("javascript:appVideoUploadResult"));
        assertTrue(lastJs(), lastJs().startsWith("javascript:appVideoUploadResult('uploadFail','5202'"));
        // The first try and three retries, each with a new token.
        assertEquals(4, exam.server.requests.stream().filter(r -> r.endsWith("get_security_token")).count());
        TextView progress = ShadowDialog.getLatestDialog().findViewById(R.id.progressText);
        // The last dialog's progress text and the row's state both record the failure.
        assertEquals("上传失败", progress.getText().toString());
        assertEquals("uploadFail", column(recorded.getFileName(), "videoStateStr"));
        assertTrue(exam.server.storage.objects.isEmpty());

        exam.server.storage.refuseParts(0);
        assertEquals("1", exam.bridge.executeMethod(action("uploadFile", upload("5202", path))));
        await(() -> lastJs().startsWith("javascript:appVideoUploadResult('submitSuccess'"));
        assertEquals(1, exam.server.storage.objects.size());
    }

    @Test
    public void aTooSmallRecordingIsUploadedOnlyWhenTheUserGoesOn() throws Exception {
        FenreZoConfig recorded = record("5203", 4);
        Map<String, Object> params = new HashMap<>(upload("5203", ExamFileUtils.getResourceFilePath(recorded.getFileName())));
        // With minFileSize 1 this 4 KB recording counts as too small, and the warning appears
        // before any upload.
        params.put("minFileSize", 1);

        assertEquals("1", exam.bridge.executeMethod(action("uploadFile", params)));
        await(() -> true);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("请注意，所上传的视频文件过小，是否继续上传？", ((TextView) warning.findViewById(R.id.message)).getText().toString());
        assertEquals("1", exam.bridge.executeMethod(flatAction("recordCheck", Map.of())));

        // The negative button is the one that goes on with the upload, as the submitSuccess
        // callback after its click shows.
        warning.findViewById(R.id.negativeButton).performClick();
        await(() -> lastJs().startsWith("javascript:appVideoUploadResult('submitSuccess','5203'"));
    }

    @Test
    public void elevenPreRecordingsGetDistinctNamesAndKeepTheTenth() throws Exception {
        Set<String> names = new HashSet<>();
        for (int kb = 1; kb <= 11; kb++) {
            // An empty videoCode with jumpPreVideo marks pre-recordings; sizes of 1 to 11 KB tell
            // the files apart.
            names.add(record("7401", kb, "videoCode", "", "jumpPreVideo", true).getFileName());
        }
        assertEquals(11, names.size());
        // The tenth file keeps its own 10 KB, 10240 bytes, so the eleventh did not overwrite it.
        File tenth = new File(ExamFileUtils.getResourceFilePath(".vid_u1001_obj7401_i0_pre10.mp4"));
        assertEquals(10 * 1024, tenth.length());
    }

    private static Map<String, Object> upload(String examId, String path) {
        // subjectId and recordId reappear in the storage key; album and camera are passed on as
        // given.
        return Map.of("id", examId, "file", path, "videoCode", "VC" + examId, "subjectId", "S1", "recordId", "R9",
                "album", true, "camera", false);
    }

    private String lastJs() {
        // String.valueOf turns a missing url into "null", which never matches, so await keeps
        // polling.
        return String.valueOf(AppTestSupport.webView(exam.page).getLastLoadedUrl());
    }

    /** Lets the media framework read the recording as video with sound. */
    private static void playable(FenreZoConfig recorded) {
        // Registers yes for has-video and has-audio on this file's data source in the shadow
        // retriever.
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(new File(ExamFileUtils.getResourceFilePath(recorded.getFileName()))));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
    }

    /** Records one segment as the recording screen saves it: the page's config, the file, the row. */
    private static FenreZoConfig record(String examId, int kb, Object... more) throws Exception {
        // Defaults for one exam; more is key, value pairs added over them.
        Map<String, Object> values = new HashMap<>(Map.of("id", examId, "videoCode", "VC" + examId, "subjectId", "S1", "scheduleId", 77));
        for (int i = 0; i < more.length; i += 2) {
            values.put((String) more[i], more[i + 1]);
        }
        // The params travel as a JSON string under params, as the page sends them, and are read as
        // a videoRecord action.
        FenreZoConfig config = ExamRecordParams.buildExamRecordParams(Map.of("params", new Gson().toJson(values)), "videoRecord", false);
        File file = new File(ExamFileUtils.getResourceFilePath(config.getFileName()));
        // The directory may not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), mp4(kb * 1024, 5));
        // saveExamVideo must report true, and it is given the file's real length.
        assertTrue(ExamVideoFiles.saveExamVideo(config, null, 2, 1, false, System.currentTimeMillis(), 5, file.length()));
        return config;
    }

    /** An MP4 whose movie header gives the duration, filled up to size. */
    private static byte[] mp4(int size, int seconds) {
        ByteBuffer mp4 = ByteBuffer.allocate(size);
        // A 36-byte moov box holds a 28-byte mvhd: size, type, version and flags, two zero times,
        // timescale 1000 and a duration of seconds*1000, so 5 seconds read as 5000 units.
        mp4.putInt(36).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(28).put("mvhd".getBytes(StandardCharsets.US_ASCII))
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        // An mdat box covers the rest, so the boxes add up to size; for 4096 bytes that is 36 plus
        // 4060.
        mp4.putInt(size - 36).put("mdat".getBytes(StandardCharsets.US_ASCII));
        while (mp4.hasRemaining()) {
            // The filler is the low byte of position*31, so the content is not constant.
            mp4.put((byte) (mp4.position() * 31));
        }
        return mp4.array();
    }

    private JsonArray list(String examId) {
        return JsonParser.parseString(exam.bridge.executeMethod(flatAction("videoLocalList", Map.of("id", examId)))).getAsJsonArray();
    }

    private static int deletedFlag(String fileName) {
        // The row's isDeleted value as an int, 1 after a soft delete.
        return Integer.parseInt(column(fileName, "isDeleted"));
    }

    /** A column of the recording's row, deleted or not. */
    private static String column(String fileName, String name) {
        // The column name is placed into the SQL text and only the file name is bound; the cursor
        // closes with the try block.
        try (Cursor row = CacheDbHelper.Companion.getInstance().getReadableDatabase()
                .rawQuery("select " + name + " from yks_video_exam_data where fileName=?", new String[]{fileName})) {
            // A missing row fails the test instead of returning null.
            assertTrue(row.moveToNext());
            return row.getString(0);
        }
    }
}
