/*
 * Turns the "params" entry of a call map into a FenreZoConfig for recording, validating it and
 * filling in derived settings. extractParams and normalizeParams first rewrite the raw JSON text.
 * buildExamRecordParams then parses it, rejects inline data-URI images, clears placeholder values,
 * chooses the stage and flag, applies role-, action- and simulation-specific overrides, and
 * assigns the recording file name. Each rejection shows a dialog and returns null. The device
 * calls partway through (memory collection, pausing music) run even when a later check fails.
 */
package exam.params;

import android.util.Log;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.exam.ExamInfo;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import app.exam.video.ExamVideoFiles;

import app.util.JsonUtilsKt;

import app.fenrezo.db.FenreZoLogDao;

import app.device.DeviceInfo;

import app.debug.DebugConfig;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 录制参数解析与校验
 */
public class ExamRecordParams {

    /**
     * isTRTC makes a usable user signature mandatory. The action selects the preview-video and
     * one-to-one behaviour.
     */
    public static FenreZoConfig buildExamRecordParams(Map<String, Object> obj, String action, boolean isTRTC) {
        String paramsStr = extractParams(obj);
        if (paramsStr == null) {
            DialogUtils2.instance.showSimpleDialog("参数不正确");
            reportError("调用action:" + action + "参数异常,参数为空", null);
            return null;
        }
        final TypeToken<FenreZoConfig> typeToken = new TypeToken<FenreZoConfig>() {
        };
        // A null parse result is logged through reportError and rejected.
        final FenreZoConfig params = (FenreZoConfig) JsonUtilsKt.INSTANCE.fromJson(paramsStr, typeToken.getType());
        Log.d("paramsStr==", paramsStr);
        if (params == null) {
            DialogUtils2.instance.showSimpleDialog("参数不正确");
            reportError("调用录制" + action + "参数异常:" + paramsStr, null);
            return null;
        }
        String webExamUrl = params.getWebExamUrl();
        // A web exam URL longer than five characters clears the detail before it is read below, so
        // the detail image check cannot fail for web exams.
        if (webExamUrl != null && webExamUrl.length() > 5) {
            params.setDetail(null);//网页考试不用下考题
            params.setExamPic(null);
            params.setOnlineExamQuestionTypes(1);
        }
        DeviceInfo.gcMemory();
        DeviceInfo.pauseMusic(true);
        String watchDetail = params.getWatchDetail();
        // watchDetail is captured here and reused for the "<br />" cleanup below.
        if (watchDetail != null && watchDetail.contains("<img src=\"data:image")) {
            DialogUtils2.instance.showSimpleDialog("考题中图片信息维护不正确");
            reportError("调用录制失败,图片考题维护不正确", params);
            return null;
        }
        String readyStageRemark = params.getReadyStageRemark();
        if (readyStageRemark != null && readyStageRemark.contains("<img src=\"data:image")) {
            DialogUtils2.instance.showSimpleDialog("准备说明中图片信息维护不正确");
            reportError("调用录制失败,准备说明中图片维护不正确", params);
            return null;
        }
        String detail = params.getDetail();
        if (detail != null && detail.contains("<img src=\"data:image")) {
            DialogUtils2.instance.showSimpleDialog("考题中图片信息维护不正确");
            reportError("调用录制失败,考题中图片维护不正确", params);
            return null;
        }
        // A lone "<br />" counts as empty content and becomes null.
        if (watchDetail != null && "<br />".equals(watchDetail)) {
            params.setWatchDetail(null);
        }
        if (detail != null && "<br />".equals(detail)) {
            params.setDetail(null);
        }
        Long recordLength = params.getRecordLength();
        // Non-positive lengths become null; for example, 0 becomes null, while 30 is kept.
        if (recordLength != null && recordLength < 1) {
            params.setRecordLength(null);
        }
        if ("preVideoRecord".equals(action) || "preTrtcRecord".equals(action)) {
            params.setJumpPreVideo(true);
            Integer waitCountDown = params.getWaitStageCountDownTime();
            Integer readyCountDown = params.getReadyStageCountDownTime();
            Integer watchCountDown = params.getWatchStageCountDownTime();
            // Preview stays on only if at least one countdown is positive. With wait = 0, ready =
            // null and watch = 0, it is turned off.
            if (!((waitCountDown != null && waitCountDown > 0) || (readyCountDown != null && readyCountDown > 0)
                    || (watchCountDown != null && watchCountDown > 0))) {
                params.setJumpPreVideo(false);
            }
        }

        String trtcUserSig = params.getTrtcUserSig();
        // A signature under five characters is fatal for TRTC. Otherwise the signature is cleared
        // and trtcRound is set to 2.
        if (trtcUserSig == null || trtcUserSig.length() < 5) {
            if (isTRTC) {
                DialogUtils2.instance.showSimpleDialog("参数不正确");
                reportError("调用TRTC参数异常:" + trtcUserSig, params);
                return null;
            }
            params.setTrtcRound(2);
            params.setTrtcUserSig(null);
        }
        params.setTrtc(isTRTC);
        // The flag and stage depend on jumpPreVideo before the slave override below. A slave that
        // had preview on therefore keeps flag 2 and stage 1.
        if (params.isJumpPreVideo() || params.isOpenExamGuide()) {
            params.setFenreZoFlag(2);
            params.setFenreZoStage(1);
        } else {
            params.setFenreZoFlag(1);
            params.setFenreZoStage(2);
            params.setWatchExamVideoUrl(null);
            params.setWaitStageAudios(null);
            params.setExaminationAudios(null);
            params.setReadyStageAudios(null);
        }
        UserSession userSession = UserSession.getInstance();
        // This runs after the stage choice but before the file name, so a slave always gets a
        // sub-video name.
        if (userSession.isSlaveRole()) {
            params.setAutoRecord(true);
            params.setShootLimitNum(99);
            params.setJumpPreVideo(false);
            params.setMasterVideoType(null);
        }
        if ("live1v1Exam".equals(action)) {
            //直播1v1
            params.setOneByOne(true);
        } else {
            params.setOneByOne(false);
            String fileName;
            if (params.isJumpPreVideo()) {//计算录制文件名
                fileName = ExamVideoFiles.nextPreMp4Name(params);
            } else {
                fileName = ExamVideoFiles.nextSubVideoName(params);
            }
            // A null name is not reported through reportError; only the dialog text differs when
            // debugging is enabled.
            if (fileName == null) {
                if (DebugConfig.enabled) {
                    DialogUtils2.instance.showSimpleDialog("录制视频文件名生成为空了！！");
                } else {
                    DialogUtils2.instance.showSimpleDialog("录制次数已用完");
                }
                return null;
            }
            params.setFileName(fileName);
        }
        // Integer.valueOf(1).equals treats a null flag as not simulated. In simulation, local
        // record 1 disables TRTC. Any other value forces TRTC with fixed room and user values,
        // overriding isTRTC and the earlier signature clearing.
        if (Integer.valueOf(1).equals(params.getSimulationExamFlag())) {
            Integer trtcLocalRecord = params.getTrtcLocalRecord();
            if (trtcLocalRecord != null && trtcLocalRecord == 1) {
                //使用本地录制替代trtc
                params.setTrtcLocalRecord(1);
                params.setTrtc(false);
                params.setTrtcUserSig(null);
            } else {
                //使用trtc替代本地录制
                params.setTrtcLocalRecord(2);
                params.setTrtc(true);
                params.setTrtcPublishing(2);
                params.setTrtcRoomIdStr("1");
                params.setTrtcUserId("simulation_user");
                params.setTrtcUserSig("simulation_sig");
            }
        }

        if (DebugConfig.enabled) {
            DeviceInfo.printMemoryInfo();
        }
        return params;
    }

    /**
     * params may be null when no parsed config exists yet.
     */
    public static void reportError(String title, ExamInfo params) {
        FenreZoLogDao.saveScopedOperate(title, params);
    }

    /**
     * A missing "params" key returns null, and a null map throws. Any value is turned into text
     * with toString before normalization.
     */
    public static String extractParams(Map<String, Object> obj) {
        final Object paramsObj = obj.get("params");
        if (paramsObj == null) {
            return null;
        }
        String paramsStr = paramsObj.toString();
        Log.d("paramsStr==", paramsStr+"");
        return normalizeParams(paramsStr);
    }

    public static String normalizeParams(String paramsStr) {
        // This is plain text replacement, not JSON editing. Every "undefined" string, keys
        // included, becomes empty, and only spacing-free demo booleans match. For example,
        // {"demo":true,"a":"undefined"} becomes {"demo":1,"a":""}.
        final String defaultExamInfoJson = paramsStr.replace("\"undefined\"", "\"\"");
        return defaultExamInfoJson
                .replace("\"demo\":false", "\"demo\":2")
                .replace("\"demo\":true", "\"demo\":1");
    }


}
