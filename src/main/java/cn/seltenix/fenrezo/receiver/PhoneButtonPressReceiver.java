/*
 * Broadcast receiver that reacts when system dialogs are closed with the reason "globalactions":
 * if the app's current activity, as reported by AppContextHelper, is an ExamRecordActivity, it
 * shows a two-button dialog through DialogUtils2 and passes a Runnable that finishes that
 * activity. A missing intent, reason extra, action or current activity ends handling without any
 * effect.
 */
package cn.seltenix.fenrezo.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import examrecord.ExamRecordActivity;

import cn.seltenix.baselibrary.dialog.DialogUtils2;

import app.util.AppContextHelper;

public class PhoneButtonPressReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) {
            return;
        }
        // Broadcasts without a reason extra are dropped before the action is checked.
        String reason = intent.getStringExtra("reason");
        if(reason == null) {
            return;
        }
        String action = intent.getAction();
        if(action == null) {
            return;
        }
        if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // Compared case-insensitively; any other reason leaves the broadcast without effect.
            if(reason.equalsIgnoreCase("globalactions")) {
                final Activity activity = AppContextHelper.instance.getCurrentActivity();
                if(activity == null) {
                    return;
                }
                // Only the recording activity gets the prompt; the first action slot is passed
                // null, and the second runs the Runnable below.
                if(activity instanceof ExamRecordActivity) {
                    DialogUtils2.instance.showDualRunnableDialog(null, "\u89c6\u9891\u5f55\u5236\u4e2d\u606f\u5c4f\u4f1a\u5bfc\u81f4\u5f55\u5236\u4e2d\u65ad\uff0c\u786e\u5b9a\u606f\u5c4f\u5417\uff1f",
                            "\u53d6\u6d88",
                            "\u7ed3\u675f\u5f55\u5236", null,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Finishes the activity captured when the broadcast arrived,
                                    // which need not still be the current one when the Runnable
                                    // runs.
                                    activity.finish();
                                }
                            });
                }
            }
        }
    }
}
