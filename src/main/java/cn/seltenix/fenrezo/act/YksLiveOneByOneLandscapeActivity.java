/*
 * Landscape variant: passes 0 instead of 1 as the preview orientation value.
 */
package cn.seltenix.fenrezo.act;

/**
 * 直播一对一考试界面 横版
 */
public class YksLiveOneByOneLandscapeActivity extends YksLiveOneByOneActivity {

	@Override
	public int getVideoOrientation() {
		return 0;
	}

}
