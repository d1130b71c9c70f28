/*
 * Landscape variant of the live page: it previews with orientation 0 and aligns the progress view
 * right after the parent's data setup.
 */
package cn.seltenix.fenrezo.act;

import app.exam.support.RecordViewHelper;

/**
 * 横屏直播录制界面
 */
public class YksLiveRecordLandscapeActivity extends YksLiveRecordActivity {
    @Override
    public void initData() {
        super.initData();
        RecordViewHelper.alignRight(progressView);
    }

    @Override
    public int getRecordOrientation() {
        return 0;
    }

    @Override
    public String getTitleText() {
        return "直播考试";
    }
}
