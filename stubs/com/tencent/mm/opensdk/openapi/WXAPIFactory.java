// Stand-in for the WeChat OpenSDK (served, but its classes carry no stack maps and do not load on
// the JVM; a billing service). No WeChat app answers here: a pay request is answered "cancelled by
// the user" (not paid), delivered as WeChat does, to the app's <package>.wxapi.WXPayEntryActivity.
// Only a test's own call to setPaidForTest makes the next answers "paid".
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    /** The requests sent, in order. */
    public static final List<BaseReq> SENT = new CopyOnWriteArrayList<>();
    private static volatile boolean paid;

    private WXAPIFactory() {
    }

    public static void setPaidForTest(boolean paid) {
        WXAPIFactory.paid = paid;
    }

    /**
     * appId is ignored, and sendReq always returns true; the real SDK returns false when WeChat
     * could not be reached.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                SENT.add(req);
                Intent answer = new Intent()
                        .setClassName(app, app.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(EXTRA_TYPE, req.getType())
                        .putExtra(EXTRA_ERR_CODE, paid ? 0 : -2)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Any intent with the type extra becomes a PayResp, and onReq is never called.
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
