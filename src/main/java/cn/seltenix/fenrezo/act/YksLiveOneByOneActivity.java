/*
 * Runs a one-to-one live exam screen. initViews reads the FenreZoConfig from the "paramModel"
 * extra and builds the recorder and main-thread handler. initData then sets up the status bar,
 * question panel, orientation and face-detect controller, and requests camera, audio and storage
 * permission. Once permission is granted, startRecording creates the ExamRoomManager, wires its
 * room and exam callbacks and starts the preview. It then enters the room at once or after the
 * start button is tapped. Room callbacks decide when to publish, show the teacher video, or
 * finish. finish() is guarded by alreadyFinished, so leaving the room, releasing resources and
 * setting the status and queueId result happen once.
 */
package cn.seltenix.fenrezo.act;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import audio.AudioPlayer;
import app.fenrezo.db.FenreZoLogDao;
import app.debug.DebugConfig;
import exam.ExamDetail;
import app.cyvofen.ExamSyncManager;
import app.cyvofen.QueueInfoSender;
import facedetect.FaceDetectController;
import app.mvp.BaseActivity2;
import permission.PermissionRequester;
import app.util.PermissionUtils;
import app.exam.question.ExamQuestionPanel;
import app.exam.room.ExamCallback;
import app.exam.room.ExamRoomManager;
import app.exam.room.RoomListener;
import app.exam.support.ExamSessionHelper;
import app.exam.support.RecordDataStore;
import app.exam.ui.ExamStatusBar;
import app.util.AppContextHelper;
import app.util.FeatureToggle;
import cn.seltenix.caagrade.R;
import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;
import com.tencent.rtmp.ui.TXCloudVideoView;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 直播一对一考试界面
 */
public class YksLiveOneByOneActivity extends BaseActivity2 {
	/**
	 * Stays null if the intent lacks the extra. initData then finishes immediately.
	 */
	public FenreZoConfig examModel;

	/**
	 * May be recreated lazily in startRecording and showQrCode if it is still null there.
	 */
	public FaceDetectController qrCodeHelper;
	public ExamQuestionPanel classPresenter;

	public RecordDataStore examRecorder;

	public ViewGroup questionsRootLayout;
	public Button startRecordButton;

	public ExamRoomManager liveRoomController;
	public TXCloudVideoView localVideoView;
	public TXCloudVideoView teacherVideoView;

	/**
	 * Returned as the "status" result extra. It is set to "-1" by leaveRoom and by exit reason 1,
	 * or set from queue info through exitWithStatus. putResultExtras turns null into "-1".
	 */
	public String resultStatus = null;

	/**
	 * Set in onStop and consumed in onResume, which then rejoins the live session.
	 */
	public boolean stoppedInBackground = false;
	/**
	 * Time of the last accepted video swap, used for a 3000 ms throttle.
	 */
	public long lastSwitchTime = 0;
	/**
	 * Time of the last return from background, used for a 5000 ms warning window.
	 */
	public long lastOffScreenTime = 0;

	/**
	 * Created in initExamModel, so it stays null when no config arrived. On a successful room
	 * entry its pending messages are cleared.
	 */
	public Handler mainHandler = null;

	/**
	 * Passed to both startExamRoom and startPublish.
	 */
	public static final int ROOM_TYPE = 2;
	public ExamStatusBar topTipController;
	/**
	 * Set by finish, so leaving the room, releasing and setting the result happen once.
	 */
	public boolean alreadyFinished = false;

	public boolean isAlreadyFinished() {
		return alreadyFinished;
	}

	public void setFinishing(boolean finishing) {
		alreadyFinished = finishing;
	}

	@Override
	public int getLayoutId() {
		// Applies window flags as part of layout lookup, before the layout is used.
		AppContextHelper.instance.applyWindowFlags(this);
		return R.layout.act_fenrezo_live_one_by_one;
	}

	@Override
	public String getTitleText() {
		return "直播一对一";
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void initData() {
		// Relies on initViews having already read the config.
		if (examModel == null) {
			this.finish();
			return;
		}
		AppContextHelper appHelper = AppContextHelper.instance;

		boolean isSlaveRole = UserSession.getInstance().isSlaveRole();
		examRecorder.configure(isSlaveRole);

		ViewGroup topTipLayout = this.findViewById(R.id.topTipLayout);
		topTipController = new ExamStatusBar(topTipLayout);
		topTipController.setExamInfo(examModel);

		// The same stage value 5 is passed again when showQrCode refreshes the panel.
		int startStage = 5;
		classPresenter = new ExamQuestionPanel(this, examModel, startStage);
		classPresenter.setAudioPlayer(topTipController);
		classPresenter.setHandler(mainHandler);
		classPresenter.setStageListener(null);

		boolean isLandscape = examModel.isLandscape();
		// The orientation is requested only when the current one differs from what the config asks
		// for. The panel margins are set for the wanted orientation either way.
		if (isLandscape) {
			if (appHelper.isPortrait()) {
				int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				this.setRequestedOrientation(orientation);
			}
			classPresenter.updateMargins(true);
		} else {
			if (!appHelper.isPortrait()) {
				int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				this.setRequestedOrientation(orientation);
			}
			classPresenter.updateMargins(false);
		}
		classPresenter.hideRoot();

		qrCodeHelper = new FaceDetectController(this, examModel);
		qrCodeHelper.start();

		// Read/write permissions plus camera and microphone. A grant calls startRecording. A
		// denial logs, shows a dialog and finishes on confirm.
		String[] basePermissions = PermissionUtils.getReadWritePermissionArray();
		ArrayList<String> permissionList = new ArrayList<>(Arrays.asList(basePermissions));
		permissionList.add(Manifest.permission.CAMERA);
		permissionList.add(Manifest.permission.RECORD_AUDIO);

		PermissionRequester.INSTANCE.requestFromActivityWithFallback(permissionList.toArray(new String[0]),
				"相机、录音和文件读写权限", "进行语音及视频录制及文件存储读写", this::startRecording, this::showPermissionDenied);
	}

	@Override
	public void initViews() {
		this.initExamModel();
		questionsRootLayout = this.findViewById(R.id.examQuestionsRootLayout);

		localVideoView = this.findViewById(R.id.video_view);
		teacherVideoView = this.findViewById(R.id.teacher_video_view);
		teacherVideoView.setVisibility(View.GONE);
		teacherVideoView.setClickable(true);
		// Taps on the teacher view swap the two video views.
		teacherVideoView.setOnClickListener(this::onLocalVideoClick);

		boolean isLandscape = examModel.isLandscape();
		if (isLandscape) {
			examRecorder.adjustVideoView(teacherVideoView);
		}

		startRecordButton = this.findViewById(R.id.startRecordBtn);
		startRecordButton.setOnClickListener(this::onStartRecordClick);
	}

	private void onLocalVideoClick(View view) {
		long curTime = System.currentTimeMillis();
		// The window counts from the last accepted tap. Taps at 8000 and then 10000 ms give 2000 <
		// 3000, so the second tap only shows a warning and lastSwitchTime stays 8000.
		if (curTime - lastSwitchTime < 3000) {
			DialogUtils2.instance.showDefaultMessage("请不要频繁操作切换视频");
			return;
		}
		lastSwitchTime = curTime;
		if (liveRoomController != null) {
			liveRoomController.swapVideoViews(localVideoView);
		}
	}

	private void onStartRecordClick(View view) {
		// Does nothing until startLiveSession has created the controller. The button is hidden
		// before entering the room.
		if (liveRoomController != null) {
			startRecordButton.setVisibility(View.GONE);
			liveRoomController.startExamRoom(ROOM_TYPE);
		}
	}

	private void showPermissionDenied() {
		String err = "相机、录音、文件读写权限申请失败";
		this.logWarning(err);
		DialogUtils2.instance.showRogerDialog(err, this::finish);
	}

	/**
	 * Runs after permission is granted. Auto-record configs enter the room at once, while the
	 * others show the start button for the user to tap.
	 */
	public final void startRecording() {
		boolean res = this.startLiveSession();
		if (!res) {
			return;
		}
		if (qrCodeHelper == null) {
			qrCodeHelper = new FaceDetectController(this, null);
		}

		boolean isAutoRecord = examModel.isAutoRecord();
		if (isAutoRecord) {
			startRecordButton.setVisibility(View.GONE);
			if (liveRoomController != null) {
				liveRoomController.startExamRoom(ROOM_TYPE);
			}
		} else {
			startRecordButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The controller is created once, but the teacher view, listener and callback are attached
	 * again on each call. onResume calls this as well. The preview starts with
	 * getVideoOrientation, which is 1 here and 0 in the landscape subclass.
	 */
	public final boolean startLiveSession() {
		if (liveRoomController == null) {
			liveRoomController = new ExamRoomManager(this.getHandler(), examModel);
		}
		liveRoomController.setTeacherView(teacherVideoView);
		RoomListener callback = new RoomListener() {
			@Override
			public void onEnterRoom(long result) {
				// A result of 0 or less counts as failure. The start button is shown again, the
				// code is added to the message only in debug builds, and confirming the dialog
				// finishes the screen.
				if (result <= 0) {
					if (startRecordButton != null) {
						startRecordButton.setVisibility(View.VISIBLE);
					}
					String err = "直播一对一开启失败";
					boolean isEnabled = DebugConfig.enabled;
					if (isEnabled) {
						err += "," + "code[" + result + "]";
					}
					logWarning(err);
					DialogUtils2.instance.showRogerDialog(err, this::finishOnEnterFailed);
					return;
				}
				if (mainHandler != null) {
					try {
						// Drops every pending post on the handler, including any delayed log sync,
						// before queue info is sent.
						mainHandler.removeCallbacksAndMessages(null);
					} catch (Exception e) {
						boolean isEnabled = DebugConfig.enabled;
						if (isEnabled) {
							e.printStackTrace();
						}
					}
				}
				// The sender's status callback stores the result status and finishes on the main
				// thread.
				QueueInfoSender.sendQueueInfo(mainHandler, examModel, this::exitWithStatus);

				boolean isAutoRecord = examModel.isAutoRecord();
				// Auto-record shows the teacher video after 1000 ms. Manual start shows it at
				// once.
				if (isAutoRecord) {
					if (mainHandler == null) {
						return;
					}
					mainHandler.postDelayed(this::showTeacherVideoAfterDelay, 1000);
				} else {
					showTeacherVideo();
				}
			}

			@Override
			public void onExitRoom(int reason) {
				handleExitRoom(reason);
			}

			@Override
			public void onRemoteUserEnterRoom(String userId) {
				if (examModel == null) {
					return;
				}
				if (userId == null) {
					return;
				}
				String teacherId = examModel.getTrtcTeacherUid();
				// The teacher joining only re-attaches the local view. Ids starting with "adm_"
				// are ignored. Any other id starting with "m" finishes this screen, unless this
				// device is in the slave role.
				if (teacherId != null && userId.equals(teacherId)) {
					if (liveRoomController != null) {
						liveRoomController.setLocalView(localVideoView);
					}
				} else {
					if (userId.startsWith("adm_")) {
						return;
					}
					boolean isSlaveRole = UserSession.getInstance().isSlaveRole();
					if (!isSlaveRole && userId.startsWith("m")) {
						YksLiveOneByOneActivity.this.finish();
					}
				}
			}

			@Override
			public void onKicked() {
				// Being kicked finishes the screen only in the slave role.
				boolean isSlaveRole = UserSession.getInstance().isSlaveRole();
				if (isSlaveRole) {
					YksLiveOneByOneActivity.this.finish();
				}
			}

			@Override
			public void onConnectionLost() {
				if (isAlreadyFinished()) {
					stopLive();
					return;
				}
				String uiText = examModel.getTipTrtcConnLost();
				// A missing or empty tip text means no dialog is shown and the screen stays open.
				if (uiText == null || uiText.length() == 0) {
					return;
				}
				DialogUtils2.instance.showRogerDialog(uiText, this::finishOnConfirm);
			}

			private void showTeacherVideoAfterDelay() {
				showTeacherVideo();
			}

			private void finishOnConfirm() {
				YksLiveOneByOneActivity.this.finish();
			}

			private void finishOnEnterFailed() {
				YksLiveOneByOneActivity.this.finish();
			}

			private void exitWithStatus(String status) {
				resultStatus = status;
				AppContextHelper.instance.runOnMainThread(this::finishOnRoomClosed);
			}

			private void finishOnRoomClosed() {
				YksLiveOneByOneActivity.this.finish();
			}

			@Override
			public void onRoomClosed() {
				onRealRoomClosed();
			}

			private void onRealRoomClosed() {
				if (isAlreadyFinished()) {
					stopLive();
				}
			}

			@Override
			public void onError(int errCode, String errMsg, Bundle extraInfo) {
				logInfo("TRTC onError:" + errCode + ",msg:" + errMsg);
				// Only error code -3301 leads to leaving the room. Other errors are only logged.
				if (errCode == -3301) {
					leaveRoom();
				}
			}
		};
		liveRoomController.setListener(callback);

		ExamCallback examCb = new ExamCallback() {
			@Override
			public void onExamDetail(ExamDetail exam) {
				// Exam details may arrive off the main thread, so the panel and QR update are
				// posted to it.
				AppContextHelper.instance.runOnMainThread(() -> showQr(exam));
			}

			private void showQr(ExamDetail exam) {
				showQrCode(exam);
			}

			@Override
			public void onStarted() {
			}

			@Override
			public void onStopped() {
			}
		};
		liveRoomController.setCallback(examCb);

		int orientation = this.getVideoOrientation();
		liveRoomController.startPreview(localVideoView, orientation);
		return true;
	}

	public int getVideoOrientation() {
		return 1;
	}

	/**
	 * Exits the room with false, marks the result "-1", then finish exits again with true.
	 */
	public final void leaveRoom() {
		if (liveRoomController != null) {
			liveRoomController.exitRoom(false);
		}
		resultStatus = "-1";
		this.finish();
	}

	/**
	 * Calls super.finish directly, so resources are not released and no result is set here. The
	 * exit flag comes from the recorder's force-finished state.
	 */
	public final void stopLive() {
		if (this.isAlreadyFinished()) {
			return;
		}
		if (liveRoomController != null) {
			liveRoomController.muteAllRemote();
			boolean isSubmitted = examRecorder.isForceFinished();
			liveRoomController.exitRoom(isSubmitted);
		}
		super.finish();
	}

	/**
	 * Only reason 1 overwrites the status with "-1". Other reasons keep whatever status was
	 * already set.
	 */
	public final void handleExitRoom(int reason) {
		if (this.isAlreadyFinished()) {
			return;
		}
		String msg = "退出房间";
		msg += ",reason:" + reason;
		this.logInfo(msg);

		if (reason == 1) {
			resultStatus = "-1";
		}
		this.finish();
	}

	/**
	 * Refreshes the panel and QR with no exam and starts publishing. The teacher view is shown
	 * only when the config has a non-empty teacher uid.
	 */
	public final void showTeacherVideo() {
		this.showQrCode(null);
		this.startPushStream();
		String teacherId = examModel.getTrtcTeacherUid();
		if (teacherId == null || teacherId.length() == 0) {
			teacherVideoView.setVisibility(View.GONE);
			return;
		}
		// 显示老师端画面
		teacherVideoView.setVisibility(View.VISIBLE);
	}

	public final void startPushStream() {
		if (liveRoomController == null) {
			return;
		}
		String queueId = examModel.getQueueId();
		String msg;
		msg = "直播一对一开始推流";
		msg += ",queueId:" + queueId;
		this.logInfo(msg);
		liveRoomController.startPublish(ROOM_TYPE);

		this.scheduleDelayedStart();
	}

	/**
	 * After 8000 ms the handler runs releaseSession, which only syncs the two student log types.
	 */
	public final void scheduleDelayedStart() {
		if (mainHandler != null) {
			mainHandler.postDelayed(this::releaseSession, 8000);
		}
	}

	/**
	 * Resets the question panel to the exam stage and refreshes it with the given exam, which may
	 * be null. It then resets or creates the face-detect controller and shows the config's login
	 * code inside the questions layout.
	 */
	public void showQrCode(ExamDetail exam) {
		if (classPresenter != null) {
			classPresenter.resetToExamStage();
			classPresenter.refreshExamData(exam, 5);
		}

		if (qrCodeHelper == null) {
			qrCodeHelper = new FaceDetectController(this, examModel);
		} else {
			qrCodeHelper.reset();
		}

		boolean isLogin = examModel.isLoginQrCode();
		String qrCode = examModel.getLoginQrCodeStr();
		qrCodeHelper.showLoginCode(isLogin, qrCode, questionsRootLayout);
	}

	public final void initExamModel() {
		Intent intent = this.getIntent();
		if (intent == null) {
			return;
		}

		Serializable data = intent.getSerializableExtra("paramModel");
		examModel = (FenreZoConfig) data;
		if (examModel == null) {
			return;
		}

		boolean isFenreZo = true;
		// Sets the flag to 1 and the stage to 2 before the recorder is built from the config.
		examModel.setFenreZoFlag(isFenreZo ? 1 : 0);

		int fenreZoStage = 2;
		examModel.setFenreZoStage(fenreZoStage);

		examRecorder = new RecordDataStore(examModel);
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public final void releaseSession() {
		ExamSyncManager.syncStuLogsType1();
		ExamSyncManager.syncStuLogsType2();
	}

	@Override
	public void finish() {
		if (this.isAlreadyFinished()) {
			return;
		}
		this.setFinishing(true);
		if (liveRoomController != null) {
			liveRoomController.muteAllRemote();
			liveRoomController.exitRoom(true);
		}

		this.releaseResources();
		this.putResultExtras(resultStatus);
		super.finish();
	}

	/**
	 * Reports status, re-enables the feature toggle, releases audio and unregisters the recorder
	 * if one was built.
	 */
	public final void releaseResources() {
		ExamSessionHelper.reportInitialStatus(examModel);

		FeatureToggle.getInstance().setEnabled(true);
		AudioPlayer.release();

		if (examRecorder != null) {
			examRecorder.unregister(this);
		}
	}

	public final void putResultExtras(String status) {
		Intent intent = new Intent();
		if (status == null) {
			status = "-1";
			intent.putExtra("status", status);
		} else {
			intent.putExtra("status", status);
		}
		if (examModel != null) {
			intent.putExtra("queueId", examModel.getQueueId());
		}
		this.setResult(Activity.RESULT_OK, intent);
	}

	/**
	 * Covers a destroy that came without finish: it exits the room and releases resources,
	 * ignoring any throwable. No result is set on this path.
	 */
	@Override
	public void onDestroy() {
		boolean isFinished = this.isAlreadyFinished();
		if (!isFinished) {
			if (liveRoomController != null) {
				liveRoomController.muteAllRemote();
				liveRoomController.exitRoom(true);
			}
			try {
				this.releaseResources();
			} catch (Throwable e) {
			}
		}
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		this.logInfo("界面切后台");
		stoppedInBackground = true;
		// Going to background finishes the screen unless the config allows off-screen.
		if (examModel != null && !examModel.isOffScreen()) {
			this.finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Acts only after a prior onStop.
		boolean isExited = stoppedInBackground;
		if (!isExited) {
			return;
		}
		stoppedInBackground = false;

		if (examModel == null) {
			this.finish();
			return;
		}

		if (examModel.isOffScreen()) {
			long now = System.currentTimeMillis();
			// Returning at 12000 ms after a previous return at 9000 gives 3000 < 5000, so a
			// warning shows. The timestamp updates either way.
			if (now - lastOffScreenTime < 5000) {
				String tip = "请勿将屏幕频繁切后台，容易导致直播异常";
				DialogUtils2.instance.showSimpleDialog(tip);
			}
			lastOffScreenTime = now;
		}

		this.startLiveSession();
		if (liveRoomController != null) {
			liveRoomController.setLocalView(localVideoView);
		}
	}

	public void handleLiveException() {
		if (examModel == null) {
			return;
		}
		try {
			// Any exception from showing the dialog is ignored.
			DialogUtils2.instance.showRogerDialog("直播出现异常", this::finish);
		} catch (Exception e) {
		}
	}

	public void logInfo(String text) {
		FenreZoLogDao.saveScopedOperate(text, examModel);
	}

	public void logWarning(String warning) {
		FenreZoLogDao.savePublicScopedOperate(warning, examModel);
	}

	/**
	 * The exception message is appended after a colon. Debug builds show the text in a dialog
	 * instead of logging it, and other builds log it as a warning.
	 */
	public final void logException(Throwable e, String text) {
		if (e != null) {
			text = new StringBuilder(text).append(":").append(e.getMessage()).toString();
		}
		boolean isEnabled = DebugConfig.enabled;
		if (isEnabled) {
			DialogUtils2.instance.showSimpleDialog(text);
		} else {
			this.logWarning(text);
		}
	}

}
