/*
 * Moves through several subjects in one session by counting countdown ticks in static state. When
 * the count reaches nextCountdownTime, the config is switched to the next subject's es fields, and
 * a stage request is posted through DelayedTaskRunner with a delay of 3. runStageWithRetry wraps
 * requestStage in a callback that runs onDone on success and re-requests on each retry. Once
 * maxRetries is reached, it resets stageIndex instead.
 */
package app.exam.support;

import android.util.Log;

import app.task.DelayedTaskRunner;

import cn.seltenix.fenrezo.model.exam.ExamSubjectInfo;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import java.util.HashMap;
import java.util.Map;

public class SlaveSubjectStageUtils {
    public static Long countdownTicks = 0L;
    public static Long nextCountdownTime;
    public static Integer totalSubjects = 1;
    public static Integer currentSubjectIndex = 1;
    public static int stageIndex = 0;
    public static final int maxRetries = 5;

    public interface StageCallback {
        void onStageResult(Boolean success);
        void onStageRetry(int retryCount);
    }

    /**
     * tick is not read; each call adds one to countdownTicks. Long.equals means a null
     * nextCountdownTime never matches. With totalSubjects 2 and currentSubjectIndex 1, a match
     * reads list element 0 and moves the index to 2, so any later match only logs.
     */
    public static void onSubjectCountdown(long tick, FenreZoConfig config, Runnable onDone) {
        countdownTicks++;
        if (countdownTicks.equals(nextCountdownTime)) {
            if (currentSubjectIndex < totalSubjects) {
                ExamSubjectInfo subject = (ExamSubjectInfo)
                        config.getStuSubjectRecordBaseVOS().get(currentSubjectIndex - 1);
                nextCountdownTime = subject.getSlaveSubjectCountdownTime();
                config.setEsName(subject.getEsName());
                config.setEsId(subject.getEsId());
                config.setEsSettingId(subject.getEsSettingId());
                // The counter is reset so the count toward the new nextCountdownTime starts from
                // zero.
                countdownTicks = 0L;
                currentSubjectIndex++;
                DelayedTaskRunner.postDelayed(3, () -> runStageWithRetry(config, onDone));
            } else {
                Log.d("SlaveAllSubjectStageUtils", "说明没有下一场科目考试");
            }
        }
    }

    public static int setStageIndex(int value) {
        stageIndex = value;
        return value;
    }

    public static void checkStage(FenreZoConfig config, StageCallback callback) {
        requestStage(config, callback);
    }

    public static void startStage(FenreZoConfig config, Runnable onDone) {
        runStageWithRetry(config, onDone);
    }

    public static void requestStage(FenreZoConfig config, final StageCallback callback) {
        Map<String, Object> params = new HashMap<>();
    }

    public static void runStageWithRetry(FenreZoConfig config, final Runnable onDone) {
        requestStage(config, new StageCallback() {
            @Override
            public void onStageResult(Boolean success) {
                // success is unboxed, so it must not be null.
                if (success && onDone != null) {
                    onDone.run();
                }
            }

            @Override
            public void onStageRetry(int retryCount) {
                // From the fifth retry count onward, stageIndex is reset to 0. Below that,
                // checkStage is called again with this same callback, so every retry reports back
                // through one callback.
                if (retryCount >= maxRetries) {
                    setStageIndex(0);
                } else {
                    checkStage(config, this);
                }
            }
        });
    }
}
