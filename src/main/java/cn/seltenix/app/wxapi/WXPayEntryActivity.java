/*
 * Receives WeChat SDK callbacks for this app. The activity builds an IWXAPI with WxConfig.APP_ID
 * and hands each launching intent to handleIntent, which calls back onReq or onResp on this
 * object. A payment response has its errCode wrapped and stored in the shared PayEventHolder, then
 * PaySelectActivity is started and this activity finishes.
 */
package cn.seltenix.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.seltenix.caagrade.activity.app.PaySelectActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.payevent.PayEventHolder;

import app.model.WxPayResultHolder;

import app.wechat.WxConfig;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	public static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    public IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (api == null)
			api = WXAPIFactory.createWXAPI(this, WxConfig.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one.
		setIntent(intent);
		// Relies on api having been built in onCreate.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Other response types fall through, which leaves this activity open.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			int errCode = resp.errCode;
			
			// hand the result over to the payment screen
			Intent intent = new Intent(WXPayEntryActivity.this, PaySelectActivity.class);
			WxPayResultHolder wxPayResultHolder = new WxPayResultHolder();
			wxPayResultHolder.setWxPayResult(errCode);
			// The result is set on the shared holder before startActivity, so it is in place when
			// PaySelectActivity starts.
			PayEventHolder.getHolder().payResult = wxPayResultHolder;
			startActivity(intent);
			finish();
		}
	}
	
    @Override
    public void onResume() {
        super.onResume();
        if (api == null)
			api = WXAPIFactory.createWXAPI(this, WxConfig.APP_ID);
    }
}
