/*
 * Runs a candidate's exam live room on TRTC: it enters, previews, publishes, records locally,
 * shares the screen and leaves, and it treats remote users who enter or leave the room as
 * commands. Each remote user id is sorted by its prefix (call_, publish_, kick_, reqQuest_ and
 * others), and matchesPrefix decides whether the rest of the id targets this candidate. Room and
 * call events go to the optional RoomListener, and exam requests go to the optional ExamCallback.
 * The flags isBroadcasting, pendingRepublish and needStartPublish link the handlers; for example,
 * a publish_ command stops publishing and onStopPublishing starts it again. After exitRoom the
 * primary cloud is null, so methods that use it without a null check must not be called after
 * that.
 */
package app.exam.room;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import app.exam.question.ExtractQuestionController;
import app.exam.support.ExamFileUtils;
import app.exam.support.ExamSnapshot;
import app.exam.support.SoundPlayer;
import app.cyvofen.ExamRequests;
import app.cyvofen.ExamSyncManager;
import app.log2.ApiEndpoints;
import cn.seltenix.caagrade.R;


import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import com.tencent.VideoSnapshotHandle;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.ugc.TXRecordCommon;

import exam.ExamDetail;


public class ExamRoomManager extends BaseRoomManager implements VideoSnapshotHandle {

    public static final int DEFAULT_ROLE = 0;
    /**
     * Starts true, so the first swapVideoViews call moves the local video into teacherView and the
     * teacher into the pusher view.
     */
    public boolean viewsSwapped = true;
    public final String userIdPrefix;
    public final String userId;
    /**
     * Copied from the config once at construction; screenshot_ and call_all commands are handled
     * only when this is true, and it widens which exit reasons onExitRoom forwards.
     */
    public boolean isTrtcMode = false;
    /**
     * Set by startLocalRecord and cleared by stopRecording and stopRoomSession; it only controls
     * whether stopRecording writes its log line.
     */
    public boolean isRecording = false;
    public Handler handler;
    /**
     * True until the first startPublish or startScreenShare; after that, each new publish or share
     * first stops the previous one.
     */
    public boolean needStartPublish = true;
    /**
     * Set when a publish_ command stops publishing; onStopPublishing checks it so that only that
     * stop leads to a republish.
     */
    public boolean pendingRepublish = false;
    /**
     * True while an examiner broadcast, call or instruction is live; the mix-audio listener reads
     * it to decide whether to mix remote audio into the published stream.
     */
    public boolean isBroadcasting = false;
    /**
     * Mode from the last startExamRoom or startRoomPreview, reused when onStopPublishing
     * republishes and when onEnterRoom logs the entry.
     */
    public int streamMode = 0;

    /**
     * setupMixAudio runs last because it needs the config that is stored above.
     */
    public ExamRoomManager(Handler handler, FenreZoConfig config) {
        super(config.getTrtcUserId());
        this.handler = handler;
        this.config = config;
        this.isTrtcMode = config.isTrtc();

        if (isSlave) {
            userId = config.getTrtcUserId();
            // userIdPrefix is the user id plus an underscore, so for "u1" it is "u1_";
            // matchesPrefix compares command ids against it.
            userIdPrefix = config.getTrtcUserId() + "_";
        } else {
            userId = config.getTrtcUserId();
            userIdPrefix = config.getTrtcUserId() + "_";
        }
        setupMixAudio();
    }

    /**
     * Null results from the exam-detail fetch are dropped, so the callback only ever receives a
     * real ExamDetail.
     */
    private void forwardQuestion(ExamDetail examDetail) {
        if (examDetail == null) {
            return;
        }
        if (callback != null) {
            callback.onExamDetail(examDetail);
        }
    }

    /**
     * Completion hook for paper collection; it ends the call state that the collectPaper_ handler
     * opened with onCallStart(false).
     */
    private void onCollectFinished() {
        if (listener != null) {
            listener.onCallEnd(false);
        }
    }

    /**
     * Has an effect only when the config enables mixed audio; it pairs with the
     * enableMixExternalAudioFrame call in startPublish.
     */
    public final void setupMixAudio() {
        if (!config.isMixAudio()) {
            return;
        }
        trtcCloud.setAudioFrameListener(new TRTCCloudListener.TRTCAudioFrameListener() {
            @Override
            public void onLocalProcessedAudioFrame(TRTCCloudDef.TRTCAudioFrame audioFrame) {

            }

            // Remote frames are pushed into the published mix only while isBroadcasting is true,
            // so examiner audio is recorded only during a broadcast or call.
            @Override
            public void onRemoteUserAudioFrame(TRTCCloudDef.TRTCAudioFrame audioFrame, String userId) {
                // 广播/连麦期间把远端声音混入推流
                if (isBroadcasting && trtcCloud != null) {
                    trtcCloud.mixExternalAudioFrame(audioFrame);
                }
            }

            @Override
            public void onCapturedRawAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

            }

            @Override
            public void onMixedPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

            }

            @Override
            public void onMixedAllAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

            }
        });
    }

    /**
     * The base id is the configured stream id, or "ss"/"sm" plus roomUserId when none is set; a
     * mode prefix is then added. For example, with no configured id, not slave, roomUserId 42 and
     * mode 1: "sm42" becomes "psm_sm42". A slave always gets "ss_" whatever the mode, and any mode
     * other than 1 to 3 leaves the id unchanged.
     */
    public final String buildStreamId(int mode) {
        String streamId = config.getTrtcStreamId();
        if (streamId == null || streamId.length() == 0) {
            streamId = new StringBuilder(isSlave ? "ss" : "sm").append(roomUserId).toString();
        }
        if (isSlave) {
            streamId = "ss_" + streamId;
        } else if (mode == 1) {
            streamId = "psm_" + streamId;
        } else if (mode == 2) {
            streamId = "sm_" + streamId;
        } else if (mode == 3) {
            streamId = "dsm_" + streamId;
        }
        return streamId;
    }

    /**
     * Returns false without touching the room when buildParams gives null. The stream id is set
     * before enterRoom so that the room publishes under it.
     */
    public boolean startExamRoom(int mode) {
        TRTCCloudDef.TRTCParams trtcParams = buildParams(true);
        if (trtcParams == null) {
            return false;
        }
        this.streamMode = mode;
        prepareRoom();
        trtcParams.streamId = buildStreamId(mode);
        trtcCloud.enterRoom(trtcParams, TRTCCloudDef.TRTCAppSceneLIVE);
        // All remote video and audio are silenced right after entering, so the only remote user
        // heard and seen is the teacher, whom setRemoteVideoVisible unmutes at the end.
        trtcCloud.stopAllRemoteView();
        trtcCloud.muteAllRemoteAudio(true);
        trtcCloud.muteAllRemoteVideoStreams(true);
        onRoomJoined();
        enterExamRoom();
        String teacherId = config.getTrtcTeacherUid();
        setRemoteVideoVisible(teacherId, true);
        return true;
    }

    /**
     * The mute value is inverted before it reaches the secondary cloud: enter handlers pass true,
     * which unmutes the user, and leave handlers pass false, which mutes them. Ids that do not
     * start with prefix always match. Ids that do start with it match only when the suffix equals
     * the schedule id or the exam id; for example, prefix "exam_s_rc", id "exam_s_rc123" and
     * scheduleId 123 give suffix "123", which matches.
     */
    public final void muteMatchingAudio(boolean mute, String userId, String prefix) {
        boolean match = true;
        if (userId.startsWith(prefix)) {
            String userSuffix = userId.substring(prefix.length());
            // With no config the suffix cannot be checked, so nothing is changed, not even for ids
            // that would otherwise match.
            if (config == null) {
                return;
            }
            match = false;
            Long id = config.getScheduleId();
            if (id != null) {
                if (userSuffix.equals("" + id)) {
                    match = true;
                }
            }

            id = config.getExamId();
            if (id != null) {
                if (userSuffix.equals("" + id)) {
                    match = true;
                }
            }
        }
        if (match) {
            if (secondaryCloud != null) {
                secondaryCloud.muteRemoteAudio(userId, !mute);
            }
        }
    }

    /**
     * isPaused only chooses which state is recorded. Either way recording stops, both clouds leave
     * the room, and stopRoomSession(true) stops the preview and sets trtcCloud to null.
     */
    public void exitRoom(boolean isPaused) {
        if (trtcCloud == null) {
            return;
        }
        if (isPaused) {
            setRoomState(BaseRoomManager.statePaused);
        } else {
            setRoomState(stateExited);
        }
        stopRecording();
        logMessage("退出直播房间");
        trtcCloud.exitRoom();
        TRTCCloud cloud = secondaryCloud;
        if (cloud != null) {
            cloud.exitRoom();
        }
        stopRoomSession(true);
    }

    /**
     * Like exitRoom, but stopRoomSession(false) keeps the trtcCloud reference and the local
     * preview.
     */
    public void pauseRoom() {
        if (trtcCloud == null) {
            return;
        }
        stopRecording();
        logMessage("退出直播房间(暂停)");
        setRoomState(BaseRoomManager.statePaused);
        trtcCloud.exitRoom();
        TRTCCloud cloud = secondaryCloud;
        if (cloud != null) {
            cloud.exitRoom();
        }
        stopRoomSession(false);
    }

    /**
     * Returns the text after the last "_e", for example "quest_u1_e77" gives "77". It returns null
     * when there is none, or when the match is at index 0.
     */
    public final String parseExamId(String userIdTail) {
        String examPrefix = "_e";
        int index = userIdTail.lastIndexOf(examPrefix);
        String temp;
        if (index > 0) {
            temp = userIdTail.substring(index + examPrefix.length());
            return temp;
        }
        return null;
    }

    /**
     * Same rule with "_n": "selQuest_u1_n5" gives "5". This value becomes the question count in
     * the selQuest_ handler.
     */
    public final String parseScheduleId(String userIdTail) {
        String examPrefix = "_n";
        int index = userIdTail.lastIndexOf(examPrefix);
        String temp;
        if (index > 0) {
            temp = userIdTail.substring(index + examPrefix.length());
            return temp;
        }
        return null;
    }

    /**
     * Same rule with "_t": "reqQuest_u1_t2" gives "2". A null result marks an untyped question
     * request.
     */
    public final String parseTypePart(String userIdTail) {
        String t = "_t";
        int index = userIdTail.lastIndexOf(t);
        String temp;
        if (index > 0) {
            temp = userIdTail.substring(index + t.length());
            return temp;
        }
        return null;
    }

    /**
     * A typed request (one with _t) is ignored when this device is in the slave role, while an
     * untyped request is fetched whatever the role. The fetch is asynchronous and passes the
     * subject record id and the type, which may be null; the result arrives through
     * forwardQuestion.
     */
    public final void handleQuestionRequest(String prefix, String userIdTail) {
        if (!matchesPrefix(prefix, userIdTail)) {
            return;
        }
        String questType;
        parseExamId(userIdTail);
        questType = parseTypePart(userIdTail);
        if (questType != null) {
            logMessage("通过reqQuest_t[" + questType + "]请求考题");
            UserSession session = UserSession.getInstance();
            if (session.isSlaveRole()) {
                return;
            }
        } else {
            logMessage("通过reqQuest_请求考题");
        }
        ExamRequests.fetchExamDetail(ApiEndpoints.ExamPaths.examDetailUrl(), config.getSubjectRecordId(), questType, examDetail -> forwardQuestion(examDetail));
    }

    /**
     * 判断指令用户是否针对当前考生
     */
    public final boolean matchesPrefix(String prefix, String userIdTail) {
        // Precondition: userIdTail starts with prefix. The substring assumes this, and every
        // caller checks startsWith first.
        if (userIdTail == null || prefix == null) {
            return false;
        }
        String temp = userIdTail.substring(prefix.length());
        // A match on the full user id at the end, or on userIdPrefix after the command prefix,
        // counts as this candidate. For example, "kick_u1_x" with userId "u1" leaves "u1_x", which
        // starts with "u1_". Any match also clears isBroadcasting as a side effect.
        if (userIdTail.endsWith(this.userId) || temp.startsWith(userIdPrefix)) {
            isBroadcasting = false;
            return true;
        }
        // Otherwise the room user id plus "_" is accepted too, so a command can target the room as
        // well as the TRTC user.
        String tId = roomUserId + "_";
        if (temp.startsWith(tId)) {
            isBroadcasting = false;
            return true;
        }
        return false;
    }

    /**
     * Unlike setRemoteVideoVisible, this also hides teacherView, but it does not stop the remote
     * view itself.
     */
    public void muteAllRemote() {
        if (trtcCloud == null) {
            return;
        }
        trtcCloud.muteAllRemoteAudio(true);
        trtcCloud.muteAllRemoteVideoStreams(true);
        if (teacherView != null) {
            teacherView.setVisibility(View.GONE);
        }
    }

    /**
     * Enters with buildParams(false), publishes for the mode, mutes local video and audio, and
     * then stopRoomSession(false) stops publishing and recording. Only the room entry is left in
     * place. It returns false when no params are built.
     */
    public boolean startRoomPreview(int mode) {
        TRTCCloudDef.TRTCParams trtcParams = buildParams(false);
        if (trtcParams == null) {
            return false;
        }
        this.streamMode = mode;
        prepareRoom();
        trtcCloud.enterRoom(trtcParams, TRTCCloudDef.TRTCAppSceneLIVE);
        trtcCloud.muteAllRemoteAudio(true);
        trtcCloud.muteAllRemoteVideoStreams(true);
        startPublish(mode);
        trtcCloud.muteLocalVideo(0, true);
        trtcCloud.muteLocalAudio(true);
        stopRoomSession(false);

        return true;
    }

    /**
     * Keeps the text from the "t" after the last "_t" onward, because it skips only the
     * underscore: "u1_t99" gives "t99". It returns null only when "_t" is absent, so a match at
     * index 0 still counts, unlike the parse methods above.
     */
    public final String parseTeacherToken(String format) {
        String type = "_t";
        int index = format.lastIndexOf(type);
        if (index == -1) {
            return null;
        }
        return format.substring(index + 1);
    }

    /**
     * Does nothing unless a teacher uid is configured and both views exist. The teacher is
     * rendered into teacherView and the local preview is moved into remoteView.
     */
    public void showTeacherView(TXCloudVideoView remoteView) {
        if (config == null || trtcCloud == null) {
            return;
        }
        String teacherUid = config.getTrtcTeacherUid();
        if (teacherUid == null || teacherUid.length() == 0) {
            return;
        }
        if (teacherView != null && remoteView != null) {
            trtcCloud.muteRemoteAudio(teacherUid, false);
            trtcCloud.muteRemoteVideoStream(teacherUid, 0, false);
            teacherView.setVisibility(View.VISIBLE);
            trtcCloud.startRemoteView(teacherUid, 0, teacherView);
            trtcCloud.updateLocalView(remoteView);
        }
    }

    @Override
    public void setVideoResolution(int resolutionModel) {
    }

    /**
     * Requires a live trtcCloud; it starts the front camera into pusherView before
     * ExamStreamHelper applies the mode's encoder settings.
     */
    public void startPreview(TXCloudVideoView pusherView, int mode) {
        trtcCloud.setLocalViewFillMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        trtcCloud.startLocalPreview(true, pusherView);
        ExamStreamHelper.applyVideoConfig(trtcCloud, config, mode);
    }

    /**
     * 开始本地录制
     */
    public void startLocalRecord() {
        // Any recording already running is stopped first, so each call starts a fresh file at the
        // path built from the configured file name. Requires a live trtcCloud.
        isRecording = true;
        trtcCloud.stopLocalRecording();
        String fileName = ExamFileUtils.getResourceFilePath(config.getFileName());
        TRTCCloudDef.TRTCLocalRecordingParams params = new TRTCCloudDef.TRTCLocalRecordingParams();
        params.filePath = fileName;
        params.interval = 1000; //录制时候的间隔
        trtcCloud.startLocalRecording(params);
    }

    /**
     * On the first call nothing is stopped; later calls stop the current publish before starting
     * again with the stream id for this mode. The entry log is written on every call.
     */
    public void startPublish(int mode) {
        if (config == null || trtcCloud == null) {
            return;
        }
        if (!needStartPublish) {
            trtcCloud.stopPublishing();
        }
        needStartPublish = false;
        ExamSyncManager.logEntryExamDefault(config, mode);
        String target = buildStreamId(mode);

        // Mixing is enabled only together with setupMixAudio's listener, which provides the remote
        // frames to mix.
        if (config.isMixAudio()) {
            trtcCloud.enableMixExternalAudioFrame(true, false);
            trtcCloud.setMixExternalAudioVolume(98, 2);
            trtcCloud.enableCustomAudioCapture(false);
        }
        TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
        params.mirrorType = config.getVideoRenderMirrorType();
        trtcCloud.setLocalRenderParams(params);
        trtcCloud.setVideoEncoderMirror(false);
        trtcCloud.startPublishing(target, 0);
    }

    /**
     * Stops the current publish and recording through stopRoomSession(false) unless this is the
     * first publish. It then captures the screen as the sub stream at 10 fps and 1200 kbps in
     * landscape, with automatic resolution adjustment off.
     */
    public void startScreenShare(View vGLSurfaceView) {
        if (config == null || trtcCloud == null) {
            return;
        }
        if (!needStartPublish) {
            stopRoomSession(false);
        }
        needStartPublish = false;
        TRTCCloudDef.TRTCVideoEncParam encParams = new TRTCCloudDef.TRTCVideoEncParam();
        encParams.videoResolution = 62;
        encParams.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE; // 横屏分辨率
        encParams.videoFps = 10;                                                            // 视频采集帧率
        encParams.enableAdjustRes = false;
        encParams.videoBitrate = 1200;
        TRTCCloudDef.TRTCScreenShareParams screenShareParams = new TRTCCloudDef.TRTCScreenShareParams();
        //启动屏幕分享
        trtcCloud.startScreenCapture(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB, encParams, screenShareParams);
    }

    /**
     * The current dialog is dismissed even when trtcCloud is already null.
     */
    public void stopRecording() {
        if (trtcCloud != null) {
            trtcCloud.stopLocalRecording();
            if (isRecording) {
                logMessage("停止本地录制");
            }
            isRecording = false;
        }

        DialogUtils2.instance.dismissCurrentDialog();
    }

    /**
     * Always clears pendingRepublish, so a stop caused here never triggers a republish. With
     * isExit the preview also stops and trtcCloud is set to null, which turns later guarded calls
     * into no-ops.
     */
    public void stopRoomSession(boolean isExit) {
        if (trtcCloud == null) {
            return;
        }
        pendingRepublish = false;
        isRecording = false;
        if (isExit) {
            trtcCloud.stopLocalRecording();
            trtcCloud.stopPublishing();
            trtcCloud.stopLocalPreview();
            trtcCloud = null;
        } else {
            trtcCloud.stopLocalRecording();
            trtcCloud.stopPublishing();
        }
    }

    /**
     * Requires a live trtcCloud; it toggles between the front and rear camera based on the current
     * state.
     */
    public void switchCamera() {
        TXDeviceManager manager = trtcCloud.getDeviceManager();
        manager.switchCamera(!manager.isFrontCamera());
    }


    /**
     * 获取最大的缩放倍数
     */
    @Override
    public int getMaxZoom() {
        // 99 is returned as a fallback when there is no cloud; otherwise the SDK value is
        // truncated to an int.
        if (trtcCloud == null) {
            return 99;
        }
        return (int) trtcCloud.getMaxZoom();
    }

    @Override
    public void onReconnecting() {
        if (listener != null) {
            listener.onReconnecting();
        }
    }

    @Override
    public void onConnectionLost() {
        // The base handler runs before the listener hears about the lost network.
        super.onConnectionLost();
        if (listener != null) {
            listener.onNetworkLost();
        }
    }

    @Override
    public void onEnterRoom(long elapsed) {
        super.onEnterRoom(elapsed);
        // The first entry while entering is true is not reported to the listener, and it clears
        // the flag so that later re-entries are reported.
        if (!entering) {
            if (listener != null) {
                listener.onEnterRoom(elapsed);
            }
        }
        if (entering) {
            entering = false;
        }
        // Only a positive elapsed, meaning a successful entry, logs the exam entry with the
        // current stream mode.
        if (elapsed > 0) {
            ExamSyncManager.logEntryExamDefault(config, this.streamMode);
        }
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        if (listener != null) {
            listener.onError(errCode, errMsg, extraInfo);
        }
    }

    @Override
    public void onExitRoom(int reason) {
        logMessage("退出房间,reason:" + reason);
        // In TRTC mode, reasons 0, 1 and 2 are forwarded, because 1 and 2 fall through to the
        // switch. Otherwise only 1 and 2 reach the listener, and every other reason is only
        // logged.
        if (isTrtcMode && reason == 0) {
            if (listener != null) {
                listener.onExitRoom(reason);
            }
        } else {
            switch (reason) {
                case 1:
                case 2:
                    if (listener != null) {
                        listener.onExitRoom(reason);
                    }
                    break;
            }
        }
    }

    @Override
    public void onLocalRecordBegin(int errCode, String storagePath) {
        if (listener != null) {
            listener.onLocalRecordBegin(errCode, storagePath);
        }
    }

    @Override
    public void onLocalRecording(long duration, String storagePath) {
        if (listener != null) {
            listener.onLocalRecording(duration, storagePath);
        }
    }

    /**
     * Each remote user id acts as a command and is checked in a fixed order: first teacher, then
     * call_, then send_exam_, then the other prefixes, and finally the secondary-cloud rules. Only
     * ids that reach the end are passed to listener.onRemoteUserEnterRoom. Ids arriving after
     * exit, when trtcCloud is null, are ignored, except for the teacher check.
     */
    @Override
    public void onRemoteUserEnterRoom(String userId) {
        if (userId == null || config == null) {
            return;
        }
        boolean entered = isTeacherEnter(userId, true);
        if (entered) {
            if (listener != null) {
                listener.onTeacherEnter();
            }
            return;
        }
        if (trtcCloud == null) {
            return;
        }
        if (userId.startsWith("call_")) {
            // The tail is the id without "call_", whose 5 characters are cut off.
            String userIdTail = userId.substring(5);
            if (userIdTail.startsWith("all")) {
                if (!isTrtcMode) {
                    return;
                }
                boolean isValid = true;
                // all_m targets the master device only and all_s targets the slave only; any other
                // tail starting with "all" is valid for both.
                if (userIdTail.startsWith("all_m")) {
                    if (isSlave) {
                        isValid = false;
                    }
                } else if (userIdTail.startsWith("all_s")) {
                    if (!isSlave) {
                        isValid = false;
                    }
                }
                if (!isValid) {
                    return;
                }
                isBroadcasting = true;
                trtcCloud.muteRemoteAudio(userId, false);
                logMessage("考官广播开始-userId-" + userId);
                if (this.listener != null) {
                    this.listener.onCallStart(true);
                }
                return;
            } else if (userIdTail.equals("dismiss")) {
                logMessage("通过call_dismiss解散房间");
                if (listener != null) {
                    listener.onExitRoom(2);
                }
                return;
            } else {
                // matchesPrefix clears isBroadcasting, which is why the flag is set to true again
                // just below.
                boolean b = matchesPrefix("call_", userId);
                if (b) {
                    //考官连麦
                    isBroadcasting = true;
                    trtcCloud.muteRemoteAudio(userId, false);
                    logMessage("考官连麦开始");
                    if (this.listener != null) {
                        this.listener.onCallStart(false);
                    }

                    if (teacherView != null) {
                        String teacherUid = parseTeacherToken(userIdTail);
                        if (teacherUid == null) {
                            return;
                        }
                        // The video is started under the full call_ user id, while
                        // parseTeacherToken only checks that a "_t" part is present.
                        setRemoteVideoVisible(userId, true);
                    }
                    return;
                }
            }
            // A call_ id that is not a broadcast, dismiss or call for this candidate is muted, and
            // the listener is told that any call has ended.
            trtcCloud.muteRemoteAudio(userId, true);
            if (listener != null) {
                listener.onCallEnd(false);
            }
            return;
        } else if (userId.startsWith("send_exam_")) {
            String userIdTail = userId.substring("send_exam_".length());
            boolean isValid = true;
            if (userIdTail.startsWith("instruct_m")) {
                if (isSlave) {
                    isValid = false;
                }
            } else {
                if (userIdTail.startsWith("instruct_s")) {
                    if (!isSlave) {
                        isValid = false;
                    }
                }
            }
            if (!isValid) {
                return;
            }
            isBroadcasting = true;
            trtcCloud.muteRemoteAudio(userId, false);
            logMessage("考场指令开始-userId-" + userId);
        }


        // Publishing is only stopped here; onStopPublishing sees pendingRepublish and publishes
        // again, then unmutes after a delay.
        if (userId.startsWith("publish_")) {//通知开启直播
            boolean b = matchesPrefix("publish_", userId);
            if (b) {
                logMessage("监考老师要求推流开始");
                if (trtcCloud != null) {
                    pendingRepublish = true;
                    trtcCloud.stopPublishing();
                }
            }
            return;

        }
        if (userId.startsWith("screenshot_")) {
            if (!isTrtcMode) {
                return;
            }
            boolean b = matchesPrefix("screenshot_", userId);
            if (b) {
                logMessage("考官要求辅机截图并上传");
                if (trtcCloud == null) {
                    return;
                }
                // A null user id asks TRTC for a snapshot of the local video; the bitmap is then
                // saved and uploaded, and a null bitmap is skipped.
                trtcCloud.snapshotVideo(null, 0, (bitmap) -> {
                    uploadSnapshot(bitmap);
                });
            }
            return;
        }
        if (userId.startsWith("kick_")) {
            boolean b = matchesPrefix("kick_", userId);
            if (b) {
                logMessage("通过kick_踢出房间");
                if (listener != null) {
                    listener.onExitRoom(2);
                }
            }
            return;
        }

        if (userId.startsWith("reqApi_")) {
            boolean b = matchesPrefix("reqApi_", userId);
            if (b) {
                logMessage("通过reqapi_调用API");
                if (callback != null) {
                    callback.onRequestApi();
                }
            }
            return;
        }
        if (userId.startsWith("reqGiveUp_")) {
            boolean b = matchesPrefix("reqGiveUp_", userId);
            if (b) {
                logMessage("通过reqGiveUp_调用API");
                if (callback != null) {
                    callback.onRequestGiveUp();
                }
            }
            return;
        }

        if (userId.startsWith("reqQuest_")) {
            handleQuestionRequest("reqQuest_", userId);
            return;
        }
        if (userId.startsWith("quest_")) {
            handleQuestionRequest("quest_", userId);
            return;
        }

        if (userId.startsWith("selQuest_")) {
            boolean b = matchesPrefix("selQuest_", userId);
            if (b) {
                // Question selection runs only on the master role; the _n value from the id is
                // handed over as the question count.
                UserSession session = UserSession.getInstance();
                if (session.isSlaveRole()) {
                    return;
                }
                String scheduleId = parseScheduleId(userId);
                if (selectQuestionHelper == null) {
                    // Both helpers are created on first use and then reused, with the config
                    // refreshed on every command.
                    selectQuestionHelper = new ExtractQuestionController();
                }
                selectQuestionHelper.setExam(config);
                selectQuestionHelper.setQuestionCount(scheduleId);
            }
            return;
        }
        if (userId.startsWith("collectPaper_")) {
            boolean b = matchesPrefix("collectPaper_", userId);
            if (b) {
                if (collectPaperHelper == null) {
                    collectPaperHelper = new CollectPaperHelper();
                }
                collectPaperHelper.setExam(config);
                if (listener != null) {
                    listener.onCallStart(false);
                }
                // The call state opened above is closed by onCollectFinished once collection
                // finishes.
                collectPaperHelper.collect(() -> onCollectFinished());
            }
            return;
        }

        if (userId.startsWith("cancelCollectPaper_")) {
            boolean b = matchesPrefix("cancelCollectPaper_", userId);
            if (b) {
                SoundPlayer.playSoundThen(R.raw.audio_video_exam_cancel_collect_paper, null);
            }
            return;
        }

        // The exam_s rules apply only to the slave role and the exam_m rules only to the master.
        // Matching users are unmuted on the secondary cloud, and any other id is muted there
        // before being reported as an ordinary user.
        if (secondaryCloud != null) {
            if (userId.startsWith("exam_s_rc") || userId.startsWith("exam_s_all")) {
                UserSession session = UserSession.getInstance();
                if (!session.isSlaveRole()) {
                    return;
                }
                muteMatchingAudio(true, userId, "exam_s_rc");
                return;
            } else if (userId.startsWith("exam_m_rc") ||
                    userId.startsWith("exam_m_all")) {
                UserSession session = UserSession.getInstance();
                if (session.isSlaveRole()) {
                    return;
                }
                muteMatchingAudio(true, userId, "exam_m_rc");
                return;
            } else {
                secondaryCloud.muteRemoteAudio(userId, true);
            }
        }
        if (listener != null) {
            listener.onRemoteUserEnterRoom(userId);
        }
    }

    /**
     * Mirrors onRemoteUserEnterRoom: it undoes the mutes and flags that the matching enter command
     * set up.
     */
    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        if (userId == null) {
            return;
        }
        boolean left = isTeacherLeave(userId, true);
        if (left) {
            if (listener != null) {
                listener.onTeacherLeave();
            }
            return;
        }
        if (userId.startsWith("call_")) {
            String userIdTail = userId.substring(5);
            // Invalid broadcasts for the other device return before anything is muted, so they
            // leave this device's state untouched.
            boolean isValid = true;
            if (userIdTail.startsWith("all_m")) {
                if (isSlave) {
                    isValid = false;
                }
            } else if (userIdTail.startsWith("all_s")) {
                if (!isSlave) {
                    isValid = false;
                }
            }
            if (!isValid) {
                return;
            }

            if (trtcCloud != null) {
                trtcCloud.muteRemoteAudio(userId, true);
            }
            // A broadcast end always clears isBroadcasting and mutes the user, but the listener is
            // told only in TRTC mode, which matches the enter side.
            if (userIdTail.startsWith("all")) {
                isBroadcasting = false;
                if (!isTrtcMode) {
                    return;
                }
                logMessage("考官广播结束");
                if (listener != null) {
                    listener.onCallEnd(true);
                }
                return;
            } else if (userIdTail.equals("dismiss")) {
                return;
            } else if (userIdTail.startsWith("kick_")) {
                return;
            } else if (userIdTail.startsWith("reqApi_")) {
                return;
            } else {
                boolean b = matchesPrefix("call_", userId);
                if (b) {
                    isBroadcasting = false;
                    logMessage("考官连麦结束");

                    if (teacherView != null) {
                        // Here the parsed token, such as "t99", is what gets hidden, not the full
                        // user id.
                        String teacherUid = parseTeacherToken(userIdTail);
                        if (teacherUid == null) {
                            return;
                        }
                        setRemoteVideoVisible(teacherUid, false);
                    }
                }
            }
            // Reached for every other call_ tail, whether or not it matches, so the listener
            // always gets onCallEnd(false).
            if (listener != null) {
                listener.onCallEnd(false);
            }
            return;
        } else if (userId.startsWith("send_exam_")) {
            // Cleared before the role check, so even an instruction meant for the other device
            // ends the broadcast flag here.
            isBroadcasting = false;
            String userIdTail = userId.substring("send_exam_".length());
            boolean isValid = true;
            if (userIdTail.startsWith("instruct_m")) {
                if (isSlave) {
                    isValid = false;
                }
            } else {
                if (userIdTail.startsWith("instruct_s")) {
                    if (!isSlave) {
                        isValid = false;
                    }
                }
            }
            if (!isValid) {
                return;
            }
            if (trtcCloud != null) {
                trtcCloud.muteRemoteAudio(userId, true);
            }
            logMessage("考官广播-考场指令-结束");
        }

        if (userId.startsWith("publish_")) {
            boolean b = matchesPrefix("publish_", userId);
            if (b) {
                logMessage("监考老师要求推流结束");
                if (trtcCloud != null) {
                    // The end of a publish_ command only mutes the local video; publishing itself
                    // keeps running.
                    trtcCloud.muteLocalVideo(0, true);
                }
            }
            return;
        } else if (userId.startsWith("exam_s_rc") || userId.startsWith("exam_s_all")) {
            UserSession session = UserSession.getInstance();
            if (!session.isSlaveRole()) {
                return;
            }
            // Passing false mutes the matching user on the secondary cloud, which reverses the
            // unmute done on entry.
            muteMatchingAudio(false, userId, "exam_s_rc");
            return;
        } else if (userId.startsWith("exam_m_rc") || userId.startsWith("exam_m_all")) {
            UserSession session = UserSession.getInstance();
            if (session.isSlaveRole()) {
                return;
            }
            muteMatchingAudio(false, userId, "exam_m_rc");
            return;
        }
    }

    @Override
    public void onStopPublishing(int err, String errMsg) {
        // The flag is cleared before startPublish. Its internal stopPublishing can trigger this
        // callback again, and with the flag cleared that second callback does nothing instead of
        // looping.
        if (pendingRepublish) {
            pendingRepublish = false;
            startPublish(this.streamMode);
            if (handler != null) {
                // After 2000 ms local video and audio are unmuted, unless the room was exited in
                // the meantime.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (trtcCloud == null) {
                            return;
                        }
                        trtcCloud.muteLocalVideo(0, false);
                        trtcCloud.muteLocalAudio(false);
                    }
                }, 2000);
            }
        }
    }

    @Override
    public boolean setZoom(int i) {
        if (trtcCloud == null) {
            return false;
        }
        trtcCloud.setZoom(i);
        return true;
    }

    @Override
    public void snapshot(final TXRecordCommon.ITXSnapshotListener snapshotListener) {
        if (trtcCloud == null) {
            snapshotListener.onSnapshot(null);
            return;
        }
        trtcCloud.snapshotVideo(null, 0, new TRTCCloudListener.TRTCSnapshotListener() {
            @Override
            public void onSnapshotComplete(Bitmap bitmap) {
                snapshotListener.onSnapshot(bitmap);
            }
        });
    }

    /**
     * Flips viewsSwapped on each call and swaps which view shows the local camera and which shows
     * the teacher. Nothing happens without a teacher uid or either view, and the flag only changes
     * when both views exist.
     */
    public void swapVideoViews(TXCloudVideoView pusherView) {
        String teacherId = config.getTrtcTeacherUid();
        if (teacherId == null || teacherId.length() <= 0) {
            return;
        }
        if (teacherView == null || pusherView == null) {
            return;
        }
        viewsSwapped = !viewsSwapped;
        if (viewsSwapped) {
            trtcCloud.updateLocalView(pusherView);
            trtcCloud.updateRemoteView(teacherId, 0, teacherView);
        } else {
            trtcCloud.updateLocalView(teacherView);
            trtcCloud.updateRemoteView(teacherId, 0, pusherView);
        }
    }

    /**
     * Hiding mutes the teacher's audio and big stream and sets the view to GONE, but it does not
     * stop the remote view; showing the teacher restarts rendering into teacherView.
     */
    public void setRemoteVideoVisible(String teacherId, boolean exist) {
        if (teacherId == null || teacherId.length() <= 0 || teacherView == null) {
            return;
        }

        if (exist) {
            trtcCloud.muteRemoteAudio(teacherId, false);
            trtcCloud.muteRemoteVideoStream(teacherId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, false);
            teacherView.setVisibility(View.VISIBLE);
            trtcCloud.startRemoteView(teacherId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, teacherView);
        } else {
            trtcCloud.muteRemoteAudio(teacherId, true);
            trtcCloud.muteRemoteVideoStream(teacherId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, true);
            teacherView.setVisibility(View.GONE);
        }
    }

    /**
     * Optional; every event is checked for null before delivery, so with no listener set the
     * events are dropped.
     */
    public RoomListener listener;
    public ExtractQuestionController selectQuestionHelper;
    public CollectPaperHelper collectPaperHelper;
    public ExamCallback callback;

    /**
     * The config and the fixed flags are passed on unchanged; null bitmaps from a failed snapshot
     * are ignored.
     */
    private void uploadSnapshot(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        ExamSnapshot.saveAndUpload(bitmap, config, false, false, true, "指令截图");
    }

    public static boolean isBroadcastingOf(ExamRoomManager manager) {
        return manager.isBroadcasting;
    }

    public void setCallback(ExamCallback examCallback) {
        this.callback = examCallback;
    }

    public TXCloudVideoView teacherView;

    public void setTeacherView(TXCloudVideoView teacherView) {
        this.teacherView = teacherView;
    }

    public void setListener(RoomListener listener) {
        this.listener = listener;
    }

    /**
     * Gives the base class the same listener that setListener stores, so base-class events and
     * this class's events reach a single receiver.
     */
    @Override
    public RoomListener getRoomListener() {
        return listener;
    }
}
