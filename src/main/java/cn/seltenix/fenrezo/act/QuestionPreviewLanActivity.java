/*
 * Landscape preview: after the parent's setup, the progress view is aligned to the right.
 */
package cn.seltenix.fenrezo.act;

import app.exam.support.RecordViewHelper;

/**
 * 题目预览 横版
 */
public class QuestionPreviewLanActivity extends QuestionPreviewActivity {

	@Override
	public void initData() {
		super.initData();
		RecordViewHelper.alignRight(progressView);
	}

}
