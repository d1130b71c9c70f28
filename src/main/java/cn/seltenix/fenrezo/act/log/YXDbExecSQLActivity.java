/*
 * Runs a database statement taken from intent extras and shows the outcome. When both video code
 * extras are set, it rewrites that video code in yks_video_exam_data through FenreZoDao2 and shows
 * success or failure text. Otherwise the "sql" extra runs only as a raw query of ExamVideoRecord2
 * rows, and the rows are shown as JSON. The title bar's right view copies the shown text to the
 * clipboard.
 */
package cn.seltenix.fenrezo.act.log;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.mvp.BaseActivity2;
import app.util.ClickGuard;
import app.util.ClipboardUtils;
import app.util.JsonUtilsKt;
import cn.seltenix.caagrade.R;
import app.fenrezo.db.FenreZoDao;
import app.fenrezo.db.FenreZoDao2;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.fenrezo.model.ExamVideoRecord2;

import com.hjq.bar.TitleBar;

import java.util.List;

public class YXDbExecSQLActivity extends BaseActivity2 {
    public TitleBar titleBar;
    public TextView resultView;

    @Override
    public int getLayoutId() {
        return R.layout.act_fenrezo_db_exec_sql;
    }

    @Override
    @NonNull
    public String getTitleText() {
        return "数据库处理页面";
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String sql = intent.getStringExtra("sql");
        String oldVideoCode = intent.getStringExtra("oldVideoCode");
        String newVideoCode = intent.getStringExtra("newVideoCode");
        if (!TextUtils.isEmpty(oldVideoCode) && !TextUtils.isEmpty(newVideoCode)) {
            // quotes are doubled so the codes stay SQL string literals
            sql = "update yks_video_exam_data set videoCode = '" + newVideoCode.replace("'", "''")
                    + "' where videoCode = '" + oldVideoCode.replace("'", "''") + "'";
            // The early return below means the "sql" extra is ignored whenever both codes are
            // given.
            boolean result = FenreZoDao2.execSql(sql);
            if (result) resultView.setText("执行成功！！！");
            else resultView.setText("执行失败");
            return;
        }
        // The check is case-sensitive: "SELECT ..." closes the screen, while an empty or null sql
        // passes and goes to queryVideoExamsRaw unchanged.
        boolean isQuerySql = TextUtils.isEmpty(sql) || sql.startsWith("select");
        if (!isQuerySql) {
            finish();
            return;
        }
        List<ExamVideoRecord2> listData = FenreZoDao.queryVideoExamsRaw(sql, null);
        String jsonData = JsonUtilsKt.INSTANCE.toJsonOrNull(listData);
        resultView.setText(jsonData);
    }

    @Override
    public void initViews() {
        titleBar = findViewById(R.id.title_bar);
        resultView = findViewById(R.id.result);
        setClickListeners(titleBar.getRightView());
    }

    @Override
    public void onViewClickListener(@NonNull View view) {
        super.onViewClickListener(view);
        // Clicks that ClickGuard reports as too fast are dropped, so one tap copies and shows the
        // dialog only once.
        if (ClickGuard.INSTANCE.isFastClick(view)) return;
        view.getId();
        if (view == titleBar.getRightView()) {
            ClipboardUtils.INSTANCE.copyToClipboard(resultView.getText().toString());
            DialogUtils2.INSTANCE.showDefaultMessage("复制成功");
            return;
        }
    }
}
