/*
 * Drives a candidate's live room on the TRTC cloud. The constructor attaches this object as the
 * cloud's listener. enterRoom stores the exam config, builds anchor parameters from it and enters
 * the room. enterExamRoom needs that config and adds an audience entry into a second room on a sub
 * cloud. The cloud callbacks move roomState to entered and keep remoteUsers up to date for
 * isRoomCreated, checkRound and the record-rate checks. exitRoom leaves both rooms. The room
 * listener and exam callback hooks are empty here, for a subclass to fill.
 */
package app.exam.room;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.HashSet;
import java.util.Set;

import app.fenrezo.db.FenreZoLogDao;
import app.util.AppContextHelper;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;
import exam.ExamDetail;

/**
 * A candidate's TRTC room: the cloud, the entry parameters built from the exam config, the room
 * state and the remote users seen in the room. ExamRoomManager adds the exam commands on top; the
 * web page's enterTrtcRoom uses this class directly.
 */
public class BaseRoomManager extends TRTCCloudListener {
    public static final int stateIdle = 0;
    public static final int stateEntered = 1;
    public static final int statePaused = 2;
    public static final int stateExited = 3;

    public FenreZoConfig config;
    public final boolean isSlave;
    public final String roomUserId;
    public TRTCCloud trtcCloud;
    /** A second cloud in the exam-wide room (config trtcExamRoomId), for the examiners' audio channels. */
    public TRTCCloud secondaryCloud;
    /** While set, the next onEnterRoom is not passed to the room listener. */
    public boolean entering = false;
    public int roomState = stateIdle;
    /**
     * Both clouds report to this manager, so the set holds users seen in either room until they
     * leave or prepareRoom or exitRoom runs.
     */
    public final Set<String> remoteUsers = new HashSet<>();

    public BaseRoomManager(String trtcUserId) {
        this.roomUserId = trtcUserId;
        this.isSlave = UserSession.getInstance().isSlaveRole();
        prepareCloud();
    }

    private void prepareCloud() {
        // The shared cloud is fetched only once; later calls keep it and only attach this listener
        // again, which happens on every call.
        if (trtcCloud == null) {
            Context context = AppContextHelper.INSTANCE.getAppContext();
            trtcCloud = TRTCCloud.sharedInstance(context);
        }
        trtcCloud.setListener(this);
    }

    /**
     * Entry parameters from the config: app id, room, user and signature. Null when the config
     * lacks the app id or the signature. anchor selects the anchor role (publishing).
     */
    public TRTCCloudDef.TRTCParams buildParams(boolean anchor) {
        // A missing config returns null without a log entry, while a missing app id or signature
        // is logged.
        if (config == null) return null;
        String appId = config.getTrtcSdkAppId();
        String userSig = config.getTrtcUserSig();
        if (appId == null || appId.length() == 0 || userSig == null || userSig.length() == 0) {
            logMessage("进入房间参数不全");
            return null;
        }
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        try {
            // Surrounding spaces are trimmed, so " 1400 " parses to 1400, while "14a0" is logged
            // and yields null.
            params.sdkAppId = Integer.parseInt(appId.trim());
        } catch (NumberFormatException e) {
            logMessage("sdkAppId异常:" + appId);
            return null;
        }
        params.userId = roomUserId;
        params.userSig = userSig;
        params.strRoomId = config.getTrtcRoomIdStr();
        params.role = anchor ? TRTCCloudDef.TRTCRoleAnchor : TRTCCloudDef.TRTCRoleAudience;
        return params;
    }

    /** Before an entry: a cloud (a new one after an exit) that reports to this manager. */
    public void prepareRoom() {
        prepareCloud();
        // Users from an earlier entry are dropped, so they cannot count as another device in this
        // one.
        remoteUsers.clear();
    }

    /**
     * Enters the exam-wide room as audience on the second cloud, which reports to this manager too;
     * its entry is not passed to the room listener (entering).
     */
    public void enterExamRoom() {
        String examRoomId = config == null ? null : config.getTrtcExamRoomId();
        // Does nothing without an exam-room id or a cloud; buildParams also stops it when the
        // config lacks the app id or the signature.
        if (examRoomId == null || examRoomId.length() == 0 || trtcCloud == null) return;
        TRTCCloudDef.TRTCParams params = buildParams(false);
        if (params == null) return;
        params.strRoomId = examRoomId;
        // The sub cloud is created once and reused on later entries.
        if (secondaryCloud == null) secondaryCloud = trtcCloud.createSubCloud();
        secondaryCloud.setListener(this);
        entering = true;
        secondaryCloud.enterRoom(params, TRTCCloudDef.TRTCAppSceneLIVE);
    }

    public void onRoomJoined() {
        setRoomState(stateEntered);
        logMessage("进入直播房间");
    }

    public void setRoomState(int state) {
        this.roomState = state;
    }

    public boolean isRoomCreated() {
        return trtcCloud != null && roomState == stateEntered;
    }

    /** Enters the room of config as anchor (the web page's enterTrtcRoom). */
    public boolean enterRoom(FenreZoConfig config) {
        // The config is kept even when the parameters turn out incomplete and false is returned.
        this.config = config;
        TRTCCloudDef.TRTCParams params = buildParams(true);
        if (params == null) return false;
        prepareRoom();
        entering = true;
        // True here means the entry was requested; whether it succeeded is reported later in
        // onEnterRoom.
        trtcCloud.enterRoom(params, TRTCCloudDef.TRTCAppSceneLIVE);
        return true;
    }

    public void exitRoom() {
        if (trtcCloud == null) return;
        // The state changes first, so isRoomCreated is false from here on; the sub cloud object is
        // kept for a later enterExamRoom.
        setRoomState(stateExited);
        logMessage("退出直播房间");
        trtcCloud.exitRoom();
        if (secondaryCloud != null) secondaryCloud.exitRoom();
        remoteUsers.clear();
    }

    /** True while another user than this candidate is in the room. */
    public boolean isAnotherInRoom() {
        return !remoteUsers.isEmpty();
    }

    public void setLocalView(TXCloudVideoView view) {
        if (trtcCloud != null) trtcCloud.updateLocalView(view);
    }

    /** Reports the room connection to the listener: onRoundConnected or onRoundFailed. */
    public void checkRound() {
        RoomListener roomListener = getRoomListener();
        if (roomListener == null) return;
        // In this class getRoomListener returns null, so checkRound does nothing.
        if (isRoomCreated()) roomListener.onRoundConnected();
        else roomListener.onRoundFailed();
    }

    /** Overridden by ExamRoomManager, which holds the listener. */
    public RoomListener getRoomListener() {
        return null;
    }

    /** Overridden by ExamRoomManager, which holds the exam callback. */
    public void setCallback(ExamCallback examCallback) {
    }

    /** The record screens' exam commands, delivered through the exam callback. */
    public void setEventCallback(final RoomEventCallback eventCallback) {
        // Adapter: a question goes to onEvent, an API request goes to onCheckNetwork and a give-up
        // request goes to onRoomChanged. Start and stop keep their empty defaults, and a null
        // eventCallback passes null on.
        setCallback(eventCallback == null ? null : new ExamCallback() {
            @Override
            public void onExamDetail(ExamDetail examDetail) {
                eventCallback.onEvent(examDetail);
            }

            @Override
            public void onRequestApi() {
                eventCallback.onCheckNetwork();
            }

            @Override
            public void onRequestGiveUp() {
                eventCallback.onRoomChanged();
            }
        });
    }

    /** Record-rate checks apply when the config sets a positive rate and the room is entered. */
    public boolean isRecordRateValid(Integer rate) {
        return rate != null && rate > 0 && isRoomCreated();
    }

    /** With record-rate checks on, another device still in the room blocks this one. */
    public boolean isRecordingBlocked(Integer rate) {
        // Example: rate 5, with the room entered and the teacher present, gives true, because
        // every remote user is in remoteUsers, the teacher included; a rate of null or 0 never
        // blocks.
        return isRecordRateValid(rate) && isAnotherInRoom();
    }

    public void notifyRecordState(int state) {
        logMessage("录制状态:" + state);
    }

    /** Whether userId is the configured teacher; every other entering user is also recorded. */
    public boolean isTeacherEnter(String userId, boolean log) {
        if (userId == null) return false;
        // The user is recorded before the teacher test, so with a null config the user is still
        // tracked but never reported as the teacher.
        remoteUsers.add(userId);
        boolean teacher = config != null && userId.equals(config.getTrtcTeacherUid());
        if (teacher && log) logMessage("监考老师进入房间");
        return teacher;
    }

    public boolean isTeacherLeave(String userId, boolean log) {
        if (userId == null) return false;
        remoteUsers.remove(userId);
        boolean teacher = config != null && userId.equals(config.getTrtcTeacherUid());
        if (teacher && log) logMessage("监考老师离开房间");
        return teacher;
    }

    public void logMessage(String msg) {
        FenreZoLogDao.saveScopedOperate("TRTC:" + msg, config);
    }

    @Override
    public void onEnterRoom(long elapsed) {
        if (elapsed > 0) {
            // Only the first success changes the state and logs. A later success, such as a second
            // cloud's entry, is ignored while the room is already entered. Zero or a negative
            // value is logged as a failure and leaves the state as it was.
            if (roomState != stateEntered) onRoomJoined();
        } else logMessage("进入房间失败:" + elapsed);
    }

    @Override
    public void onConnectionLost() {
        // Only logged: roomState stays entered, so isRoomCreated still reports true.
        logMessage("网络连接断开");
    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        isTeacherEnter(userId, true);
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        isTeacherLeave(userId, true);
    }
}
