/*
 * Shows one AppLog, passed as the serializable "operateDetail" extra, as JSON text. A missing
 * intent or extra closes the screen. The title bar's right view copies the text to the clipboard.
 */
package cn.seltenix.fenrezo.act.log;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.mvp.BaseActivity2;
import app.util.ClickGuard;
import app.util.ClipboardUtils;
import app.util.JsonUtilsKt;
import cn.seltenix.caagrade.R;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import applog.AppLog;

import com.hjq.bar.TitleBar;

public class YXLogRecordDetailActivity extends BaseActivity2 {
    public TitleBar titleBar;
    public TextView detailView;

    @Override
    public int getLayoutId() {
        return R.layout.act_fenrezo_log_record_detail;
    }

    @Override
    public String getTitleText() {
        return "考生日志详情";
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        try {
            // A wrong type in the extra throws on the cast; the catch below swallows it and leaves
            // the screen open with empty text.
            AppLog oprDetail = (AppLog) intent.getSerializableExtra("operateDetail");
            if (oprDetail == null) {
                finish();
                return;
            }
            String detailData = JsonUtilsKt.INSTANCE.toJsonOrNull(oprDetail);
            detailView.setText(detailData);
        } catch (Throwable e) {
        }
    }

    @Override
    public void initViews() {
        titleBar = findViewById(R.id.title_bar);
        detailView = findViewById(R.id.textView);
        setClickListeners(titleBar.getRightView());
    }

    @Override
    public void onViewClickListener(@NonNull View view) {
        super.onViewClickListener(view);
        if (ClickGuard.INSTANCE.isFastClick(view)) return;
        if (view == titleBar.getRightView()) {
            // If detailView were not bound, the click copies nothing instead of throwing.
            if (detailView == null) return;
            ClipboardUtils.INSTANCE.copyToClipboard(detailView.getText().toString());
            DialogUtils2.INSTANCE.showDefaultMessage("复制成功");
            return;
        }
        // Reached only by clicks on other views, and it has no effect.
        view.getId();
    }
}
