/*
 * Shows the video exam records for the userId and idStr from the intent as JSON text, and the
 * title bar's right button saves that text to a new log file. initViews assigns logView and wires
 * the save button. initData reads the intent, queries FenreZoDao and fills logView with either the
 * JSON or a message for a failed query, no records or a failed conversion.
 */
package fenrezo.log;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import app.exam.support.ExamFileUtils;
import app.media.MediaFileUtils;
import app.mvp.BaseActivity2;
import app.util.DateUtils2;
import app.util.ClickGuard;
import app.util.JsonUtilsKt;
import app.util.ListUtils;
import cn.seltenix.caagrade.R;
import app.fenrezo.db.FenreZoDao;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.fenrezo.model.ExamVideoRecord2;

import com.hjq.bar.TitleBar;

import java.io.File;
import java.util.List;

/**
 * 功能：考试日志详情页面，展示指定用户的视频日志记录，并支持将日志导出到手机文件
 * 适用场景：考生日志查看模块
 */
public class LogDetailActivity extends BaseActivity2 {
    /**
     * 日志显示控件
     */
    public TextView logView;
    /**
     * 当前用户ID
     */
    public String userId;
    /**
     * 查询日志用的ID字符串
     */
    public String idStr;

    @Override
    public void initData() {
        // Without an intent there is nothing to query, so the screen closes.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        userId = intent.getStringExtra("userId");
        idStr = intent.getStringExtra("idStr");
        List<ExamVideoRecord2> videoExams = null;
        try {
            // Any throwable from the query is shown as a message instead of ending the screen.
            // This step relies on initViews having already assigned logView.
            videoExams = FenreZoDao.queryVideoExamsByUserAndIdStr(userId, idStr);
        } catch (Throwable e) {
            logView.setText("暂时没有查到日志，请重新扫码");
            return;
        }
        if (ListUtils.isListEmpty(videoExams)) {
            logView.setText("暂无日志");
            return;
        }
        try {
            logView.setText(JsonUtilsKt.INSTANCE.toJsonOrNull(videoExams));
        } catch (Throwable e) {
            logView.setText("日志显示异常");
        }
    }

    @Override
    public void initViews() {
        logView = findViewById(R.id.text);
        TitleBar titleBar = findViewById(R.id.title_bar);
        //将日志保存成文件
        titleBar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logView == null) {
                    return;
                }
                // The saved text is whatever logView shows, whether a message or JSON. Each save
                // uses a new timestamped name such as recordDb_<timestamp>.txt. If creating the
                // file fails, the save stops silently with no dialog.
                String logText = logView.getText().toString();
                String recordDbPath = ExamFileUtils.getLogFilePath("recordDb_" + DateUtils2.currentTimestampNumber() + ".txt");
                try {
                    File file = new File(recordDbPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                } catch (Throwable e) {
                    return;
                }
                MediaFileUtils.writeStringToFile(logText, recordDbPath);
                DialogUtils2.INSTANCE.showSimpleDialog("日志保存成功,路径：文件管理--我的手机/yks/log/recordDb_日期.txt");
            }
        });
        ExamFileUtils.scheduleSyncAfterDelay(getHandler(), 1);
    }

    @Override
    public void onViewClickListener(@NonNull View v) {
        super.onViewClickListener(v);
        // Rapid repeat clicks are dropped before the id is read.
        if (ClickGuard.INSTANCE.isFastClick(v)) {
            return;
        }
        int id = v.getId();
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_fenrezo_log_record_db;
    }

    @Override
    public String getTitleText() {
        return "考生日志详情";
    }
}
