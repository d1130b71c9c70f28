/*
 * Requests a candidate's exam queue status and forwards it to a CopyErrorListener. sendQueueInfo
 * needs a config with non-blank queue and school ids. It sends both, along with a master value of
 * 2 for the slave role and 1 otherwise. postQueueInfoDelayed schedules the same call on an Android
 * Handler after a given number of seconds.
 */
package app.cyvofen;

import android.os.Handler;

import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import app.util.StringUtils;

import app.callback.CopyErrorListener;
import app.exam.task.ExamTaskListener;
import app.fenrezo.db.FenreZoLogDao;
import app.http.HttpClientHelper;
import app.log2.ApiEndpoints;
import app.util.JsonUtilsKt;
import cn.seltenix.baselibrary.model.RespDataBase;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class QueueInfoSender {

    public static void sendQueueInfo(Handler handler, FenreZoConfig conf, CopyErrorListener<String> listener) {
        // A null config, or a blank queue or school id, returns without any request or callback.
        if (conf == null) return;
        String queueId = conf.getQueueId();
        String schoolId = conf.getSchoolId();
        if (StringUtils.isBlank(queueId) || StringUtils.isBlank(schoolId)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("queueId", queueId);
        map.put("schoolId", schoolId);
        if ((UserSession.getInstance().isSlaveRole())) {
            map.put("master", 2);
        } else {
            map.put("master", 1);
        }
        // The queue's status for this candidate reaches the listener when the server gives one.
        HttpClientHelper.INSTANCE.post(ApiEndpoints.ExamPaths.queueInfoUrl(), map, new ExamTaskListener() {
            @Override
            public void onResult(int code, String message, int tag) {
                // In this listener onResult only logs the message against the config.
                FenreZoLogDao.saveScopedOperate("排队信息请求失败:" + message, conf);
            }

            @Override
            public void onFailure(String result) {
                RespDataBase<String> resp = JsonUtilsKt.INSTANCE.fromJsonResponse(result,
                        new TypeToken<RespDataBase<String>>() {}.getType());
                // The listener receives data only for a successful response with non-blank data; a
                // null listener is allowed and simply receives nothing.
                if (resp != null && resp.isSuccess() && !StringUtils.isBlank(resp.getData()) && listener != null) {
                    listener.onResult(resp.getData());
                }
            }
        });
    }

    public static void postQueueInfoDelayed(Handler handler, FenreZoConfig conf, int seconds, CopyErrorListener<String> listener) {
        // Without a handler, nothing is scheduled.
        if (handler == null) return;
        // The delay is seconds times 1000 milliseconds, so 5 gives 5000. The config and listener
        // are used when the task runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendQueueInfo(handler, conf, listener);
            }
        }, seconds * 1000);
    }
}
