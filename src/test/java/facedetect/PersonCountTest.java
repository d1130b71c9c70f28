/*
 * A Robolectric test of the people count during an exam recording: the exam page's "videoRecord"
 * bridge call starts YksVideoRecordActivity, the test fakes how many faces the detector sees with
 * LivenessDetector.seeFacesForTest and feeds record ticks, then reads what ExamBodyCheckDao logged
 * under the recording's file name. setUp grants the recording permissions and gives the activity
 * manager free memory, and tearDown sets the face count back to 0, since it is held by
 * LivenessDetector rather than by a test.
 */
package facedetect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Map;

import app.db.CacheDbHelper;
import app.fenrezo.db.ExamBodyCheckDao;
import appserver.AppServer;
import cn.seltenix.caagrade.activity.WebActivity;
import cn.seltenix.fenrezo.act.YksVideoRecordActivity;
import liveness.LivenessDetector;
import testsupport.AppTestSupport;

/** The people count while an exam records: frames the face SDK finds another person in are logged with how long they lasted. */
@RunWith(RobolectricTestRunner.class)
public class PersonCountTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.grantRecordPermissions();
        // frames are taken only with memory to spare
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2048L << 20 is 2048 MiB, 2,147,483,648 bytes of available memory.
        memory.availMem = 2048L << 20;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
    }

    @After
    public void tearDown() {
        server.stop();
        // Without this, the fake face count would carry into the next test.
        LivenessDetector.seeFacesForTest(0);
    }

    @Test
    public void aSecondPersonInTheFrameIsLoggedWithHowLongTheyStayed() {
        WebActivity web = AppTestSupport.openExamPage();
        assertEquals("1", AppTestSupport.examBridge(web).executeMethod(AppTestSupport.action("videoRecord",
                Map.of("id", "6101", "videoCode", "q1", "examName", "素描", "stuExamTime", 60, "shootDirection", 1,
                        "demo", false, "scheduleId", 77, "esId", "es6101"))));
        AppTestSupport.await(() -> true);
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        YksVideoRecordActivity screen = Robolectric.buildActivity(YksVideoRecordActivity.class, started.intent)
                .setup().get();
        // The recording's file name keys its body-check rows below.
        String file = screen.examConfig.getFileName();
        // the camera preview starts once the screen has checked its permissions
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Before any extra face is seen, the action record text is empty.
        assertEquals("", ExamBodyCheckDao.queryActionRecords(file));

        LivenessDetector.seeFacesForTest(2);
        // Two faces at second 5 open an entry; the row is written off the main thread, hence the
        // await on its count.
        screen.onRecordTick(5, true);
        AppTestSupport.await(() -> DatabaseUtils.longForQuery(CacheDbHelper.Companion.getInstance().getReadableDatabase(),
                "select count(*) from " + ExamBodyCheckDao.tableName + " where fileName = ? and userCount = 2", new String[]{file}) == 1);
        LivenessDetector.seeFacesForTest(1);
        // One face again at second 9 closes the entry: 9 - 5 = 4 seconds, read back as
        // "第5秒2人进入了4秒;".
        screen.onRecordTick(9, true);
        AppTestSupport.await(() -> "第5秒2人进入了4秒;".equals(ExamBodyCheckDao.queryActionRecords(file)));
    }
}
