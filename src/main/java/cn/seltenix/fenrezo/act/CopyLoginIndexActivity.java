/*
 * Shows the secondary-device home screen. initData fills the views bound in initViews with the app
 * version and with values read from ExamBridge, and loads the auth image if ExamBridge gives one,
 * so initViews has to run first. onResume refreshes those values while this activity is current,
 * schedules a file sync and turns the loading indicator on. Clicks can unlock the screen, open the
 * equipment check, or confirm a logout that clears the slave role, device id and session.
 */
package cn.seltenix.fenrezo.act;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import app.log2.ExamBridge;
import app.image.ImageUtils;
import app.mvp.BaseActivity2;
import app.exam.support.ExamFileUtils;
import app.util.AppContextHelper;
import app.util.ClickGuard;
import app.util.DensityUtils;
import app.util.DeviceInfo;
import app.util.StringUtils;
import cn.seltenix.caagrade.R;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.act.check.EquipmentCheckActivity;

/**
 * 辅机设备首页
 */
public class CopyLoginIndexActivity extends BaseActivity2 {
	/**
	 * Bound in initViews; initData writes the login account into it, prefixed with a label.
	 */
	public TextView loginNameView;
	public ImageView authImageView;
	public TextView studentNameView;
	public TextView studentIdView;
	public TextView appVersionView;

	@Override
	public int getLayoutId() {
		return R.layout.act_copy_login_index;
	}

	@Override
	public String getTitleText() {
		return this.getString(R.string.copy_login_title);
	}

	@Override
	public void initData() {
		String version = "版本号：" + AppContextHelper.instance.getVersionName();
		appVersionView.setText(version);

		String loginAccount = "登录账号：" + ExamBridge.getInstance().getPageTitle();
		loginNameView.setText(loginAccount);

		// The student name view shows ExamBridge's upload path as returned, with no label.
		studentNameView.setText(ExamBridge.getInstance().getUploadPath());

		String sessionid = ExamBridge.getInstance().getSessionId();
		studentIdView.setText(this.formartSessionid(sessionid));

		String authImage = ExamBridge.getInstance().getVideoId();
		// A blank image value shows the bundled default drawable and skips the image load.
		if (StringUtils.isBlank(authImage)) {
			authImageView.setImageResource(R.drawable.ic_copy_login_default_image);
			return;
		}
		// Corner radius passed to loadImage for the auth image.
		int radio = DensityUtils.instance.dpToPx(this, this.getResources().getDimension(R.dimen.dp_4));
		ImageUtils.instance.loadImage(authImageView, authImage, radio);
	}

	@Override
	public void initViews() {
		loginNameView = (TextView) this.findViewById(R.id.loginName);
		appVersionView = (TextView) this.findViewById(R.id.app_version);

		studentNameView = (TextView) this.findViewById(R.id.studentName);
		studentIdView = (TextView) this.findViewById(R.id.studentId);
		authImageView = (ImageView) this.findViewById(R.id.renZhengImage);

		// Routes these three button ids to onViewClickListener.
		this.setClickIds(R.id.testBtn, R.id.equipCheck, R.id.logoutBtn);
	}

	// 遮挡证件号中间部分
	public final String formartSessionid(String sessionid) {
		if (sessionid == null || sessionid.length() < 15) {
			return sessionid;
		}
		String target = "$1*****$2";
		String regex = "(\\d{4})\\d{10}(\\w{4})";
		sessionid = sessionid.replaceAll(regex, target);
		return sessionid;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the shown values only while this activity is current.
		if (AppContextHelper.instance.isCurrentActivity(this)) {
			this.initData();
		}

		ExamFileUtils.scheduleSyncAfterDelay(this.getHandler(), 3);

		ExamBridge.getInstance().setLoadingVisible(true);
	}

	/**
	 * The back key is ignored. The logout confirmation is the path here that finishes this screen.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onViewClickListener(@NonNull View view) {
		super.onViewClickListener(view);
		// Repeated fast clicks on the same view are dropped before any id is checked.
		if (ClickGuard.instance.isFastClick(view)) {
			return;
		}
		int id = view.getId();
		if (id == R.id.testBtn) {
			// The screen is unlocked only while ExamBridge reports an upload in progress.
			// Otherwise the tap does nothing.
			boolean isUploading = ExamBridge.getInstance().isUploading();
			if (!isUploading) {
				return;
			}
			ExamBridge.getInstance().setScreenLocked(false);
			return;
		}
		if (id == R.id.equipCheck) {
			Intent intent = new Intent(this, EquipmentCheckActivity.class);
			this.startActivity(intent);
			return;
		}
		if (id == R.id.logoutBtn) {
			// The exit runs only from the dialog's confirm action. The cancel action has no
			// callback.
			DialogUtils2.instance.showMessageDialog("操作提示", "确定要退出辅机状态吗?\n\n退出需要重新扫主机上二维码才可进入辅机状态", "确定退出", "暂不退出", () -> this.exitSlaveMode(),
					null, false, this);
			return;
		}
	}

	/**
	 * Clears the slave-role flag, the device udid and the stored session, then closes the screen.
	 */
	private void exitSlaveMode() {
		UserSession.getInstance().saveSlaveRole(false);
		DeviceInfo.setUdid(null);
		UserSession.Companion.clearSession();
		this.finish();
	}

}
