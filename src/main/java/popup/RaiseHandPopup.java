/*
 * Shows a small menu with raise-hand, abandon and cancel entries inside the shared PopupBuilder
 * window and forwards the user's choice to a PopupActionListener. init must run first: it inflates
 * the layout, finds the three entries and sizes the shared popup, and until then bindClicks, show
 * and the text and enabled setters do nothing. Each click dismisses the shared popup; the abandon
 * entry first opens a dialog whose reason reaches the listener later. The static methods
 * separately post the schedule id to the server and show the message it returns.
 */
package popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;
import fenrezo.dialog.ExamDialogs;
import cn.seltenix.caagrade.R;
import app.exam.room.RaiseHandController;
import app.exam.task.ExamTaskListener;
import app.fenrezo.db.FenreZoLogDao;
import app.http.HttpClientHelper;
import app.log2.ApiEndpoints;
import app.util.AppContextHelper;
import app.util.DensityUtils;
import app.util.JsonUtilsKt;
import cn.seltenix.baselibrary.model.RespDataBase;
import app.util.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class RaiseHandPopup {

    public View rootView;
    public PopupActionListener listener;
    public PopupBuilder popupHelper;
    public TextView raiseHandView;
    public TextView cancelView;
    public TextView abandonView;


    public RaiseHandPopup() {

    }

    /**
     * Does nothing for a blank message or when test is true; otherwise the server message is shown
     * in a dialog, and runnable runs from the dialog's callback only when the returned code is 1.
     * No request is made at all if config has no room arrangement id, because buildScheduleParams
     * returns early.
     */
    public static void requestAbandon(boolean test,  FenreZoConfig config, RaiseHandController raiseHandController, Runnable runnable){
        buildScheduleParams(config,(integer,s) -> {
            if(StringUtils.isBlank(s)) return;
            if(test) return;
            DialogUtils2.INSTANCE.showRogerDialog(s,()->{
                if (integer == 1) {
                    if (runnable != null) runnable.run();
                }
            });
        });

    }

    public void init(Activity activity, ViewGroup rootContainer) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.pop_view, rootContainer);
        raiseHandView = rootView.findViewById(R.id.pop_raise_hand);
        abandonView = rootView.findViewById(R.id.pop_abandon);
        cancelView = rootView.findViewById(R.id.pop_cancel);
        // The 115 × 136 dp size is converted to pixels for this activity's density and stored in
        // the shared builder, replacing whatever content and settings another screen had
        // configured.
        popupHelper = PopupBuilder.getInstance()
                .configure(rootView, DensityUtils.INSTANCE.dpToPx(activity, 115.0F),
                        DensityUtils.INSTANCE.dpToPx(activity, 136.0F));
    }

    public void setListener(PopupActionListener listener) {
        this.listener = listener;
    }

    public void setRaiseHandEnabled(boolean enabled) {
        if (null != raiseHandView) {
            raiseHandView.setEnabled(enabled);
        }
    }

    public void setAbandonEnabled(boolean enabled) {
        if (null != abandonView) {
            abandonView.setEnabled(enabled);
        }
    }

    public void setRaiseHandText(CharSequence text) {
        if (null != raiseHandView) {
            raiseHandView.setText(text);
        }
    }

    public void setAbandonText(CharSequence text) {
        if (null != abandonView) {
            abandonView.setText(text);
        }
    }

    public void bindClicks() {
        // Clicks are bound only after init has found all three views; one missing view leaves
        // every entry unbound.
        if (null == cancelView || null == raiseHandView || null == abandonView) {
            return;
        }
        raiseHandView.setOnClickListener(this::onRaiseHandClick);
        abandonView.setOnClickListener(this::onAbandonClick);
        cancelView.setOnClickListener(RaiseHandPopup::dismissOnClick);
    }

    public void show(View anchorView) {
        if (null == popupHelper) {
            return;
        }
        // Every show sets the shared window's dismiss listener again, replacing any earlier one;
        // that listener delivers onDismiss2 whether the popup closes from a click, an outside
        // touch or a dismiss call.
        popupHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (null != listener) {
                            listener.onDismiss2();
                        }
                        PopupBuilder.getInstance().dismiss();
                    }
                })
                .showAsDropDownGravity(anchorView, 0, 0, Gravity.START | Gravity.BOTTOM);
    }

    public static void buildScheduleParams(FenreZoConfig config, ResultCallback callback) {
        // Without a room arrangement id the method returns before any request, so the callback is
        // never called.
        if (null == config.getRoomArrangeId()) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("scheduleId", config.getScheduleId());
        // The request's state (its code) and the server's message reach the callback on the main
        // thread.
        HttpClientHelper.INSTANCE.post(ApiEndpoints.ExamPaths.abandonStatusUrl(), map, new ExamTaskListener() {
            @Override
            public void onResult(int code, String message, int tag) {
                // Logs the message together with the config under a fixed prefix; the parsing
                // below also routes here, with code 500 and the raw text, when the response cannot
                // be parsed or reports failure.
                FenreZoLogDao.saveScopedOperate("弃考状态请求失败:" + message, config);
            }

            @Override
            public void onFailure(String result) {
                // The string passed in is parsed as a response envelope carrying an Integer, and
                // only a parsed, successful response continues to the callback.
                RespDataBase<Integer> resp = JsonUtilsKt.INSTANCE.fromJsonResponse(result,
                        new TypeToken<RespDataBase<Integer>>() {}.getType());
                if (resp == null || !resp.isSuccess()) {
                    onResult(500, result, 0);
                    return;
                }
                AppContextHelper.INSTANCE.runOnMainThread(() -> callback.onResult(resp.getData(), resp.getMessage()));
            }
        });
    }

    public void buildAbandonParams(FenreZoConfig config, String reason) {
        if (null == config.getRoomArrangeId()) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("anPaiId", config.getRoomArrangeId());
        String trtcRoomIdStr = config.getTrtcRoomIdStr();
        // roomId is put into the map only for a non-empty string, so the key is left out rather
        // than left empty.
        if (null != trtcRoomIdStr && trtcRoomIdStr.length() > 0) {
            map.put("roomId", trtcRoomIdStr);
        }
        map.put("scheduleId", config.getScheduleId());
        map.put("applyId", config.getApplyId());
        map.put("esId", config.getEsId());
        map.put("abandonReason", reason);
    }

    // ------------------------------------------------------------------
    // Click handlers
    // ------------------------------------------------------------------

    private void onRaiseHandClick(View v) {
        if (listener != null) {
            listener.onRaiseHand();
        }
        // The listener is notified before the shared popup is dismissed; if the popup was opened
        // through show, the dismissal then also triggers onDismiss2.
        PopupBuilder.getInstance().dismiss();
    }


    private void onAbandonConfirmed(String reason) {
        if (listener != null) {
            listener.onAbandon(reason);
        }
    }

    private void onAbandonClick(View v) {
        // The popup closes right after the dialog opens, so the abandon reason reaches the
        // listener only later, through onAbandonConfirmed when the dialog calls back.
        ExamDialogs.showAbandonDialog(this::onAbandonConfirmed);
        PopupBuilder.getInstance().dismiss();
    }

    /**
     * Static because it needs nothing but the shared builder.
     */
    private static void dismissOnClick(View v) {
        PopupBuilder.getInstance().dismiss();
    }

    public interface PopupActionListener {
        void onRaiseHand();

        void onAbandon(String reason);

        /**
         * Called from the dismiss listener that show installs.
         */
        void onDismiss2();
    }

    public interface ResultCallback {
        /**
         * Receives the server's Integer data and its message on the main thread.
         */
        void onResult(Integer code, String message);
    }

}
