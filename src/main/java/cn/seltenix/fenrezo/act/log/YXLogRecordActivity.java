/*
 * Lists the stored operation logs for the user given in the intent, filtered by viewPermission,
 * under the app's last install time read from shared preferences. initData uses the views bound in
 * initViews, so initViews must run first. The title bar's right view writes the loaded list as
 * JSON to a new timestamped text file in the log directory and tells the user where it went.
 */
package cn.seltenix.fenrezo.act.log;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.seltenix.caagrade.R;
import app.cache.AppSharedPreferences;
import app.exam.support.ExamFileUtils;
import app.media.MediaFileUtils;
import app.mvp.BaseActivity2;
import app.util.ClickGuard;
import app.util.DateUtils2;
import app.util.JsonUtilsKt;
import app.fenrezo.db.FenreZoLogDao;
import app.widget.DividerItemDecoration;

import applog.AppLog;

import cn.seltenix.baselibrary.dialog.DialogUtils2;

import com.hjq.bar.TitleBar;

import cyvofen.CyvoFenAdapter;

import java.io.File;
import java.util.List;

public class YXLogRecordActivity extends BaseActivity2 {
    public TitleBar titleBar;
    public TextView appInstallView;
    public RecyclerView recyclerView;
    public CyvoFenAdapter adapter;
    public List<AppLog> logList;
    public String userId;
    /**
     * Stays 0 when the extra is absent; it is passed straight to FenreZoLogDao.queryLogs as the
     * filter.
     */
    public int viewPermission = 0;

    @Override
    public int getLayoutId() {
        return R.layout.act_fenrezo_log_record;
    }

    @Override
    public String getTitleText() {
        return "考生日志列表";
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        userId = intent.getStringExtra("userId");
        viewPermission = intent.getIntExtra("viewPermission", 0);
        String appLastInstallTime = AppSharedPreferences.INSTANCE.getString("app_last_install_time");
        // A missing preference shows the label with nothing after it instead of "null".
        if (appLastInstallTime == null) appLastInstallTime = "";
        appInstallView.setText("App最近安装时间：" + appLastInstallTime);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The divider height is taken from the list divider drawable's intrinsic height, with the
        // color painted over it.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                ContextCompat.getDrawable(this, R.drawable.default_list_item_divider).getIntrinsicHeight(),
                0, 0, ContextCompat.getColor(this, R.color.color_F7F8F9), true);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Loaded once; the export later writes this same list, not a fresh query.
        logList = FenreZoLogDao.queryLogs(userId, viewPermission);
        adapter = new CyvoFenAdapter();
        adapter.setList(logList);
        // The empty view is set only when the query returned null or no rows.
        if (logList == null || logList.isEmpty()) {
            adapter.setEmptyView(R.layout.layout_list_empty);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initViews() {
        titleBar = findViewById(R.id.title_bar);
        appInstallView = findViewById(R.id.appInstall);
        recyclerView = findViewById(R.id.recyclerView);
        setClickListeners(titleBar.getRightView());
        // A sync is scheduled on the activity handler with no delay every time the views are set
        // up.
        ExamFileUtils.scheduleSyncAfterDelay(getHandler(), 0);
    }

    @Override
    public void onViewClickListener(@NonNull View view) {
        super.onViewClickListener(view);
        if (ClickGuard.INSTANCE.isFastClick(view)) return;
        if (view == titleBar.getRightView()) {
            String operateData = JsonUtilsKt.INSTANCE.toJsonOrNull(logList);
            // Example name: "operateLog_" + timestamp + ".txt", so each export gets its own file.
            String chickFileName = "operateLog_" + DateUtils2.currentTimestampNumber() + ".txt";
            String filePath = ExamFileUtils.getLogFilePath(chickFileName);
            // With no log path the click does nothing and shows no message.
            if (filePath == null) return;
            try {
                File file = new File(filePath);
                // Any file with the same name is deleted and recreated empty; a failure here ends
                // the click without writing or showing the dialog.
                if (file.exists()) file.delete();
                file.createNewFile();
            } catch (Throwable e) {
                return;
            }
            MediaFileUtils.writeStringToFile(operateData, filePath);
            // The dialog text is fixed and does not show the actual filePath.
            DialogUtils2.INSTANCE.showSimpleDialog("日志保存成功,路径：文件管理--我的手机/yks/log/operateLog_日期.txt");
        }
        view.getId();
    }
}
