/*
 * Landscape variant of the video record page: it aligns the progress view right after data setup
 * and has its own title.
 */
package cn.seltenix.fenrezo.act;

import app.exam.support.RecordViewHelper;

/**
 * 横屏视频录制界面
 */
public class YksVideoRecordLandscapeActivity extends YksVideoRecordActivity {
    @Override
    public void initData() {
        super.initData();
        RecordViewHelper.alignRight(progressView);
    }

    @Override
    public String getTitleText() {
        return "网络考试录制页面";
    }
}
