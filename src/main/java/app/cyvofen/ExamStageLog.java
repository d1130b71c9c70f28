/*
 * Assembles a stage map for an exam subject record: machine position 2 for the slave role and 1
 * otherwise, the subject record id, and a stage code such as the TYPE constants. logStageAsync
 * builds the same map inside a task given to DelayedTaskRunner.postDelayed with a delay argument
 * of 5, so the role is read when the task runs.
 */
package app.cyvofen;

import cn.seltenix.baselibrary.model.UserSession;

import java.util.HashMap;
import java.util.Map;

import app.task.DelayedTaskRunner;

public class ExamStageLog {

    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;

    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;

    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;

    public static void logStage(String subjectId, int type) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("machinePosition", (UserSession.getInstance().isSlaveRole()) ? 2 : 1);
        reqMap.put("subjectRecordId", subjectId);
        reqMap.put("subjectStage", type);
    }

    /**
     * The stage comes first and the id second here, the reverse of logStage's argument order.
     */
    public static void logStageAsync(int subjectStage, String subjectId) {
        DelayedTaskRunner.postDelayed(5, () -> {
            Map<String, Object> map = new HashMap<>();
            map.put("machinePosition", (UserSession.getInstance().isSlaveRole()) ? 2 : 1);
            map.put("subjectRecordId", subjectId);
            map.put("subjectStage", subjectStage);
        });
    }

}
