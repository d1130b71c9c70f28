package cn.seltenix.fenrezo.act.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import app.exam.support.ExamFileUtils;
import app.fenrezo.db.FenreZoLogDao;
import app.fenrezo.db.OperateLogDao;
import app.jsapi.VideoWebViewJsObject;
import appserver.AppServer;
import cn.seltenix.caagrade.R;
import cn.seltenix.caagrade.activity.WebActivity;
import cn.seltenix.fenrezo.model.OperateLog;
import cn.seltenix.fenrezo.model.exam.ExamInfo;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;
import com.hjq.bar.TitleBar;
import fenrezo.log.LogDetailActivity;
import testsupport.AppTestSupport;

/** The exam's logs: the page's own log, the operation log and its screens, the recordings' log and the SQL screen. */
@RunWith(RobolectricTestRunner.class)
public class ExamLogTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.openExamPage();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static TextView rightOf(android.app.Activity screen) {
        return ((TitleBar) screen.findViewById(R.id.title_bar)).getRightView();
    }

    private static String clipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static void saveTwoRecordings() {
        AppTestSupport.saveRecording("exam-7", "v1", ".vid_u1001_a.mp4");
        AppTestSupport.saveRecording("exam-7", "v1", ".vid_u1001_b.mp4");
    }

    @Test
    public void thePagesOwnLogLandsInItsTableAndAnEmptyOneIsRefused() {
        WebActivity web = (WebActivity) AppTestSupport.current();
        VideoWebViewJsObject bridge = AppTestSupport.examBridge(web);
        assertEquals("1", bridge.executeMethod(AppTestSupport.action("addLog",
                Map.of("msg", "考生进入候考页面", "subjectRecordId", "sr-31", "schoolId", "s-2"))));
        List<OperateLog> logs = OperateLogDao.queryByUser();
        assertEquals("考生进入候考页面", logs.get(0).getOperateLog());
        assertEquals("sr-31", logs.get(0).getSubjectRecordId());
        assertEquals("1001", logs.get(0).getUserId());

        assertEquals("0", bridge.executeMethod(AppTestSupport.action("addLog", Map.of("msg", ""))));
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("参数不正确", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        assertEquals(1, OperateLogDao.queryByUser().size());
        assertEquals("0", bridge.executeMethod("{\"action\":\"addLog\"}"));
        assertEquals("0", bridge.executeMethod("{\"action\":\"scaleImage\",\"url\":\"http://img.example/a.jpg\"}"));
    }

    @Test
    public void operationLogRowsShowInTheLogScreenMaskedAndOpenTheirDetail() throws Exception {
        // As installed: no operation log yet (the database outlives each test's app).
        app.db.CacheDbHelper.Companion.getInstance().getWritableDatabase()
                .execSQL("delete from " + FenreZoLogDao.fenreZoLogTable);
        ExamInfo exam = new FenreZoConfig();
        exam.setDemo(2);
        exam.setExamName("钢琴演奏");
        FenreZoLogDao.saveExamOperate("开始录制视频", exam);
        FenreZoLogDao.saveExamOperate("上传视频 http://oss.example/v/a.mp4 成功", exam);

        YXLogRecordActivity screen = Robolectric.buildActivity(YXLogRecordActivity.class,
                new Intent().putExtra("userId", "1001").putExtra("viewPermission", 0)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("上传视频 ***视频地址信息*** 成功", ((TextView) list.getChildAt(0).findViewById(R.id.operateStr)).getText().toString());
        assertEquals("开始录制视频", ((TextView) list.getChildAt(1).findViewById(R.id.operateStr)).getText().toString());

        rightOf(screen).performClick();
        File[] exported = new File(ExamFileUtils.getLogDirectory()).listFiles((dir, name) -> name.startsWith("operateLog_"));
        assertEquals(1, exported.length);
        assertTrue(new String(Files.readAllBytes(exported[0].toPath()), StandardCharsets.UTF_8).contains("开始录制视频"));

        list.getChildAt(1).performClick();
        Intent detail = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertNotNull(detail);
        YXLogRecordDetailActivity shown = Robolectric.buildActivity(YXLogRecordDetailActivity.class, detail).setup().get();
        assertTrue(text(shown, R.id.textView).contains("\"content\":\"开始录制视频\""));
        assertTrue(text(shown, R.id.textView).contains("钢琴演奏"));
        rightOf(shown).performClick();
        assertEquals(text(shown, R.id.textView), clipboard(shown));

        FenreZoLogDao.saveSecondaryOperate("机位二检测完成");
        YXLogRecordActivity second = Robolectric.buildActivity(YXLogRecordActivity.class,
                new Intent().putExtra("userId", "1001").putExtra("viewPermission", 2)).setup().get();
        assertEquals(1, ((RecyclerView) second.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("机位二检测完成", second.logList.get(0).getContent());
    }

    @Test
    public void theRecordingsLogShowsAnExamsRowsAndSavesThem() throws Exception {
        saveTwoRecordings();
        LogDetailActivity screen = Robolectric.buildActivity(LogDetailActivity.class,
                new Intent().putExtra("userId", "1001").putExtra("idStr", "exam-7")).setup().get();
        String shown = text(screen, R.id.text);
        assertTrue(shown.contains(".vid_u1001_a.mp4") && shown.contains(".vid_u1001_b.mp4"));
        rightOf(screen).performClick();
        File[] saved = new File(ExamFileUtils.getLogDirectory()).listFiles((dir, name) -> name.startsWith("recordDb_"));
        assertEquals(shown, new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8));

        LogDetailActivity other = Robolectric.buildActivity(LogDetailActivity.class,
                new Intent().putExtra("userId", "1001").putExtra("idStr", "exam-8")).setup().get();
        assertEquals("暂无日志", text(other, R.id.text));
    }

    @Test
    public void theSqlScreenShowsTheRowsOfASelectAndRunsACodeChange() {
        saveTwoRecordings();
        YXDbExecSQLActivity screen = Robolectric.buildActivity(YXDbExecSQLActivity.class,
                new Intent().putExtra("sql", "select * from yks_video_exam_data where idStr = 'exam-7'")).setup().get();
        String shown = text(screen, R.id.result);
        assertTrue(shown.contains(".vid_u1001_a.mp4") && shown.contains(".vid_u1001_b.mp4"));
        rightOf(screen).performClick();
        assertEquals(shown, clipboard(screen));

        YXDbExecSQLActivity change = Robolectric.buildActivity(YXDbExecSQLActivity.class,
                new Intent().putExtra("oldVideoCode", "v1").putExtra("newVideoCode", "v2")).setup().get();
        assertEquals("执行成功！！！", text(change, R.id.result));
        YXDbExecSQLActivity moved = Robolectric.buildActivity(YXDbExecSQLActivity.class,
                new Intent().putExtra("sql", "select * from yks_video_exam_data where videoCode = 'v2'")).setup().get();
        assertTrue(text(moved, R.id.result).contains(".vid_u1001_b.mp4"));
    }

    @Test
    public void aBadStatementShowsNoRowsAndAnUpdateStatementClosesTheScreen() {
        YXDbExecSQLActivity bad = Robolectric.buildActivity(YXDbExecSQLActivity.class,
                new Intent().putExtra("sql", "select * from no_such_table")).setup().get();
        assertEquals("", text(bad, R.id.result));
        assertFalse(bad.isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());

        YXDbExecSQLActivity write = Robolectric.buildActivity(YXDbExecSQLActivity.class,
                new Intent().putExtra("sql", "delete from yks_video_exam_data")).setup().get();
        assertTrue(write.isFinishing());
    }
}
