package cn.seltenix.fenrezo.act.log;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import annotation.BarConfigAnnotation;

import app.mvp.BaseActivity;
import app.util.ClickGuard;
import app.util.ClipboardUtils;
import app.util.JsonUtilsKt;
import app.fenrezo.AppResources;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.fenrezo.model.ExamOperateRecord;

import com.hjq.bar.TitleBar;

public class YXLogRecordDetailActivity extends BaseActivity {
    public TitleBar titleBar;
    public TextView detailView;

    @Override
    public int getLayoutId() {
        return AppResources.Layout.act_fenrezo_log_record_detail;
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
            ExamOperateRecord oprDetail = (ExamOperateRecord) intent.getSerializableExtra("operateDetail");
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
        titleBar = findViewById(AppResources.Id.title_bar);
        detailView = findViewById(AppResources.Id.textView);
        bindRightView(titleBar.getRightView());
    }

    @Override
    public void onViewClickListener(@BarConfigAnnotation View view) {
        super.onViewClickListener(view);
        if (ClickGuard.INSTANCE.isRapidClick(view)) return;
        if (view == titleBar.getRightView()) {
            if (detailView == null) return;
            ClipboardUtils.INSTANCE.copyToClipboard(detailView.getText().toString());
            DialogUtils2.INSTANCE.showDefaultMessage("复制成功");
            return;
        }
        view.getId();
    }
}
