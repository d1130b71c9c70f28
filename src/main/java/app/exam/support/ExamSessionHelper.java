/*
 * Static helpers that build request parameters from an exam's FenreZoConfig and, for break checks
 * and monitor polling, post them and return the answer on the main thread through small callback
 * interfaces. Break checks run handleBreakRequest, then buildBreakParams, then onBreakResult.
 * Monitor polling runs queryMonitorAudio, then reportMachinePosition, then ExamMonitorCallback.
 * Shared static state carries over between calls: breakCount, machinePosition, lastCallTime and
 * isSaving.
 */
package app.exam.support;

import app.debug.BackgroundExecutor;
import app.exam.task.ExamTaskListener;
import app.http.HttpClientHelper;
import app.log2.ApiEndpoints;
import app.util.JsonUtilsKt;
import app.exam.ui.ExamStatusBar;
import app.util.AppContextHelper;
import app.fenrezo.db.FenreZoLogDao;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;
import cn.seltenix.baselibrary.model.RespDataBase;
import cn.seltenix.fenrezo.model.MonitorAudioData;
import cn.seltenix.fenrezo.model.RecordingState;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ExamSessionHelper {

    public static final int MAX_RETRY_COUNT = 5;
    /**
     * This flag is set only while reportExamSetting builds its params. A call that finds it true
     * returns without notifying its callback.
     */
    public static boolean isSaving = false;
    /**
     * Counts break results in a row in which the other position was not recording. onBreakResult
     * resets it on a recording result and after the second miss under the default statuses.
     */
    public static int breakCount = 0;
    /**
     * Despite its name, this holds the number of failed reportMachinePosition requests in a row. A
     * successful poll resets it, and so does ExamMonitorCallback once it reaches 5.
     */
    public static int machinePosition = 0;

    /**
     * The time in milliseconds of the last rate-limited buildBreakParams call that was let
     * through. Its start value of 0 lets the first call pass.
     */
    public static long lastCallTime = 0;

    public static int pendingRetries = 0;

    public static void handleBreakRequest(int position,
                                          boolean enforceRateLimit,
                                          final FenreZoConfig exam,
                                          final ExamStatusBar statusBar,
                                          final boolean useRecordBreak,
                                          final ExamCallback listener) {
        // A null exam ends here without any callback to the listener.
        if (exam == null) {
            return;
        }

        int mirror = resolvePositionType(exam);
        buildBreakParams(position, mirror, enforceRateLimit, exam, new ExamFlowCallback() {
            // A failed request lands in onIdle, which does nothing, so the listener is not told.
            @Override
            public void onIdle() {
            }

            @Override
            public void onResult(boolean sendFinish, boolean goHome) {
                // Position 2 becomes quitPosition. The other position's recording flag arrives as
                // didAction, and its not-open flag as onBreakResult's sendFinish.
                onBreakResult(position == 2, exam, statusBar, useRecordBreak, sendFinish, goHome, listener);
            }
        });
    }

    public static Integer resolvePositionType(FenreZoConfig exam) {
        // The equals call tolerates null. Position mode 3 maps to 1, and any other mode, null
        // included, maps to 2.
        return Integer.valueOf(3).equals(exam.getPositionMode()) ? 1 : 2;
    }

    public static void onBreakResult(boolean quitPosition,
                                      FenreZoConfig exam,
                                      ExamStatusBar statusBar,
                                      boolean useRecordBreak,
                                      boolean didAction,
                                      boolean sendFinish,
                                      ExamCallback listener) {
        // The checks run in a fixed order: record-break mode first, then a recording result, then
        // the quit position, and only then the break counter.
        if (useRecordBreak) {
            if (listener != null) {
                listener.onDone(didAction, false);
            }
            return;
        }
        if (didAction) {
            breakCount = 0;
            if (statusBar != null) {
                statusBar.dismissOfflineText();
            }
            if (listener != null) {
                listener.onDone(didAction, false);
            }
            return;
        }
        if (quitPosition) {
            if (sendFinish && statusBar != null) {
                Integer tipWhenMasterBreak = exam.getTipWhenMasterBreak();
                // On the quit position, the offline status appears only if the other side is not
                // open and the config leaves the master-break tip unset or at 0.
                if (tipWhenMasterBreak == null || tipWhenMasterBreak == 0) {
                    statusBar.showOfflineStatus(quitPosition);
                }
            }
            if (listener != null) {
                listener.onDone(didAction, false);
            }
            return;
        }

        // Only the main-position, not-recording path reaches this point. Status 0 means breaks are
        // not counted at all.
        Integer recordBreakStatus = exam.getRecordBreakStatus();
        if (recordBreakStatus == 0) {
            return;
        }

        breakCount++;
        if (recordBreakStatus == 4) {
            // Status 4 shows the offline status on the first miss only, when breakCount is 1.
            // Later misses return silently.
            if (breakCount < 2 && statusBar != null) {
                statusBar.showOfflineStatus(quitPosition);
            }
            return;
        }

        if (recordBreakStatus == 3) {
            if (statusBar != null) {
                statusBar.showOfflineStatus(quitPosition);
            }
            return;
        }

        // With status 1, the first miss sets breakCount to 1 and shows the offline status, and
        // status 2 shows the tip instead. The second miss sets breakCount to 2 and falls through.
        if (breakCount < 2) {
            if (recordBreakStatus == 2) {
                if (statusBar != null) {
                    statusBar.showOfflineTip(quitPosition);
                }
            } else if (statusBar != null) {
                statusBar.showOfflineStatus(quitPosition);
            }
            return;
        }

        // The count resets before the listener gets onDone(false, true), so the next cycle starts
        // from zero. Statuses 3 and 4 return earlier and never reach this call.
        breakCount = 0;
        if (listener != null) {
            listener.onDone(false, true);
        }
    }

    /**
     * 记录接口请求异常log
     */
    public static void logRequestError(String action, String rawResult, FenreZoConfig exam) {

        // The log line names this device's role from UserSession and includes the raw response, so
        // a failure from either position can be told apart.
        FenreZoLogDao.saveScopedOperate(new StringBuilder("当前机位是:").append(
                UserSession.getInstance().isSlaveRole()? "辅机" : "主机").append(
                ",接口 + ").append(
                action).append(
                " + 请求异常,返回内容:")
                .append(rawResult)
                .toString(),exam);
    }

    public static void reportExamSetting(final FenreZoConfig fenreZoConfig,
                                         final ExamCompletionCallback callback) {
        if (fenreZoConfig == null) {
            return;
        }
        // A null config or a busy flag returns before notifyCompletion, so the callback is not
        // called on these paths.
        if (isSaving) {
            return;
        }
        isSaving = true;
        Map<String, Object> params = new HashMap<>();
        params.put("esSettingId", fenreZoConfig.getEsSettingId());
        isSaving = false;
        // The completion is posted to the main thread, and notifyCompletion skips a null callback.
        AppContextHelper.INSTANCE.runOnMainThread(() -> notifyCompletion(callback));
    }

    public static void reportMachinePosition(FenreZoConfig exam, boolean slaveMode, MonitorCallback callback) {
        Map<String, Object> params = new HashMap<>();

        params.put("esId", exam.getEsId());
        // The machinePosition parameter sent is 2 in slave mode and 1 otherwise. This is separate
        // from the static failure counter of the same name.
        if (slaveMode) {
            params.put("machinePosition", 2);
        } else {
            params.put("machinePosition", 1);
        }
        params.put("scheduleId", exam.getScheduleId());
        // The examiners' next command reaches the callback on the main thread; each failed request
        // in a row counts up in machinePosition, which the callback reads as its progress.
        HttpClientHelper.INSTANCE.post(ApiEndpoints.ExamPaths.monitorAudioUrl(), params, new ExamTaskListener() {
            @Override
            public void onResult(int code, String message, int tag) {
                logRequestError("reportMachinePosition", message, exam);
                // setMachinePosition returns the new count, so three earlier failures make this
                // one report progress 4.
                AppContextHelper.INSTANCE.runOnMainThread(() -> callback.onProgressUpdate(setMachinePosition(machinePosition + 1)));
            }

            @Override
            public void onFailure(String result) {
                Type type = new TypeToken<RespDataBase<MonitorAudioData>>() {
                }.getType();
                RespDataBase<MonitorAudioData> resp = JsonUtilsKt.INSTANCE.fromJsonResponse(result, type);
                if (resp == null || !resp.isSuccess()) {
                    // A response that cannot be parsed or is not successful goes through the error
                    // path, so it also counts as a failed poll.
                    onResult(500, result, 0);
                    return;
                }
                // The counter resets before the audio is delivered. The data may still be null,
                // which ExamMonitorCallback ignores.
                setMachinePosition(0);
                AppContextHelper.INSTANCE.runOnMainThread(() -> callback.onMonitorAudio(resp.getData()));
            }
        });
    }

    public static void buildBreakParams(int positionType,
                                         int mirror,
                                         boolean enforceRateLimit,
                                         FenreZoConfig exam,
                                         ExamFlowCallback callback) {
        if (enforceRateLimit) {
            long now = System.currentTimeMillis();
            // With the limit on, a call at 10000 ms passes, one at 12000 ms is dropped with no
            // callback, and one at 13000 ms passes, since 3000 is not under 3000. Only calls that
            // pass move lastCallTime.
            if (now - lastCallTime < 3000L) {
                return;
            }
            lastCallTime = now;
        }

        String applyId = exam.getApplyId();
        String esId = exam.getEsId();
        boolean isDemo = exam.isDemoExam();
        Integer simulationFlag = exam.getSimulationExamFlag();
        // Simulation flag 1 wins over the demo flag. For example, a demo exam with flag 1 is type
        // 3, a demo without it is 2, and any other exam is 1.
        int examType = Integer.valueOf(1).equals(simulationFlag) ? 3 : (isDemo ? 2 : 1);

        Map<String, Object> params = new HashMap<>();
        params.put("scheduleId", exam.getScheduleId());
        params.put("esId", esId);
        params.put("positionType", positionType);
        params.put("examType", examType);
        params.put("mirror", mirror);
        // needHeart is 1 when record checking is open and 0 otherwise.
        params.put("needHeart", exam.isOpenCheckRecord() ? 1 : 0);
        // The server answers with the other position's state: (recording, not open) reach the
        // callback on the main thread; a failed request gives onIdle.
        HttpClientHelper.INSTANCE.post(ApiEndpoints.ExamPaths.recordBreakUrl(), params, new ExamTaskListener() {
            @Override
            public void onResult(int code, String message, int tag) {
                logRequestError("buildBreakParams", message, exam);
                AppContextHelper.INSTANCE.runOnMainThread(callback::onIdle);
            }

            @Override
            public void onFailure(String result) {
                Type type = new TypeToken<RespDataBase<RecordingState>>() {
                }.getType();
                RespDataBase<RecordingState> resp = JsonUtilsKt.INSTANCE.fromJsonResponse(result, type);
                // A success with no data is also treated as a failure, so onResult is never given
                // a null state.
                if (resp == null || !resp.isSuccess() || resp.getData() == null) {
                    onResult(500, result, 0);
                    return;
                }
                RecordingState other = resp.getData();
                AppContextHelper.INSTANCE.runOnMainThread(() -> callback.onResult(
                        Boolean.TRUE.equals(other.getRecording()), !Boolean.TRUE.equals(other.getOpen())));
            }
        });
    }

    public static void reportRoundStatus(FenreZoConfig exam) {
        if (exam == null) {
            return;
        }
        // Round status is skipped for TRTC rounds and exams that have the enter-record flag.
        if (exam.trtcRound() || exam.isEnterRecordFlag()) {
            return;
        }
        reportExamStatusAsync(exam, resolvePositionType(exam), 0);
    }

    /**
     * 在后台线程组装考试状态上报参数
     */
    public static void reportExamStatusAsync(final FenreZoConfig exam,
                                              final int position,
                                              final int statusCode) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // The null check runs on the background thread, so a null exam just ends the task.
                FenreZoConfig examInfo = exam;
                if (examInfo == null) {
                    return;
                }
                String applyId = examInfo.getApplyId();
                String esId = examInfo.getEsId();

                boolean isDemo = examInfo.isDemoExam();
                Integer simulationFlag = examInfo.getSimulationExamFlag();
                // This is the same exam-type rule as in buildBreakParams, written in two steps:
                // simulation flag 1 gives 3, else a demo gives 2, else 1.
                int examType = isDemo ? 2 : 1;
                if (Integer.valueOf(1).equals(simulationFlag)) {
                    examType = 3;
                }

                boolean isSlaveInCache = UserSession.getInstance().isSlaveRole();

                Map<String, Object> params = new HashMap<>();
                params.put("scheduleId", examInfo.getScheduleId());
                params.put("esId", esId);

                // positionType comes from the cached session role, not from the position argument,
                // which is sent as mirror.
                if (isSlaveInCache) {
                    params.put("positionType", 2);
                } else {
                    params.put("positionType", 1);
                }
                params.put("examType", examType);
                params.put("mirror", position);
                params.put("needHeart", examInfo.isOpenCheckRecord() ? 1 : 0);

            }
        });
    }

    public static void readUserId(FenreZoConfig exam, String apiName) {
        UserSession.getInstance().getUserId();
    }

    public static void reportInitialStatus(FenreZoConfig exam) {
        if (exam == null) {
            return;
        }
        // The master position is 2 for the slave role and 1 otherwise, and mirror follows
        // resolvePositionType.
        int masterPosition = UserSession.getInstance().isSlaveRole() ? 2 : 1;
        int mirrorPosition = resolvePositionType(exam);
        buildStatusParams(exam, masterPosition, mirrorPosition);

    }

    public static void buildStatusParams(final FenreZoConfig examInfo,
                                   int master,
                                   int mirror) {
        String applyId = examInfo.getApplyId();
        if (applyId == null) {
            return;
        }
        String esId = examInfo.getEsId();
        boolean isDemo = examInfo.isDemoExam();
        // The encoding here differs from examType: a demo gives 1 and anything else gives 2.
        int isSimulation = isDemo ? 1 : 2;

        Map<String, Object> params = new HashMap<>();
        params.put("applyId", applyId);
        params.put("master", master);
        params.put("mirror", mirror);
        params.put("esId", esId);
        params.put("simulation", isSimulation);
        // Unlike the 1/0 used elsewhere, needHeart here is 1 when record checking is open and 2
        // when it is not.
        params.put("needHeart", !examInfo.isOpenCheckRecord() ? 2 : 1);

    }

    public static void queryMonitorAudio(final long startTime,
                                         boolean enableMonitor,
                                         final FenreZoConfig exam,
                                         boolean slaveMode,
                                         final ExamStatusCallback statusCallback) {
        if (exam == null) {
            return;
        }

        // startTime and statusCallback travel inside the ExamMonitorCallback, where
        // ExamAudioCallback later reads them to play a clip.
        reportMachinePosition(exam, slaveMode, new ExamMonitorCallback(statusCallback, exam, startTime));
    }

    public static int setMachinePosition(int value) {
        // The assignment expression returns the stored value, so callers can store and forward the
        // count in one call.
        return machinePosition = value;
    }

    public static void notifyCompletion(final ExamCompletionCallback completionCallback) {
        if (completionCallback != null) {
            completionCallback.onDone();
        }
    }

    /**
     * onIdle reports a failed break check. onResult receives whether the other position is
     * recording and whether it is not open, in that order.
     */
    public interface ExamFlowCallback {
        void onIdle();

        void onResult(boolean p1, boolean p2);
    }

    /**
     * Progress is the number of failed monitor polls in a row, and audio data is the parsed reply,
     * which may be null.
     */
    public interface MonitorCallback {
        void onProgressUpdate(int progress);

        void onMonitorAudio(MonitorAudioData audioData);
    }


    public interface ExamCompletionCallback {
        void onDone();

        void onUpdate(boolean success);
    }

    public interface ExamStatusCallback {
        void onStatus(int status);

        void onReceived(String text, Long offset);
    }
}
