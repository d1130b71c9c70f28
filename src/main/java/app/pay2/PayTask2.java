/*
 * Starts a payment for a PayInfo on one of two channels: each shows a progress message and then
 * hands the info to PayHelper. A null PayInfo makes either method return without doing anything.
 */
package app.pay2;

import android.os.Handler;

import app.pay4.PayInfo;

import cn.seltenix.baselibrary.dialog.DialogUtils2;

import androidx.annotation.Nullable;

public final class PayTask2 {

  private static final int SDK_ALIPAY_FLAG = 2012;
  @Nullable public final HandlerProvider handlerProvider;

  public PayTask2(@Nullable HandlerProvider handlerProvider) {
    this.handlerProvider = handlerProvider;
  }

  public final void payByWechat(@Nullable PayInfo payInfo) {
    if (payInfo == null) {
      return;
    }
    DialogUtils2.INSTANCE.showProgress(false, "正在调用微信...");
    PayHelper.payWithWeChat(payInfo);
  }

  public final void payByAlipay(@Nullable PayInfo payInfo) {
    if (payInfo == null) {
      return;
    }
    // The handler is fetched on every call and is null when no provider was given; PayHelper
    // receives it together with SDK_ALIPAY_FLAG.
    Handler handler = handlerProvider != null ? handlerProvider.getHandler() : null;
    DialogUtils2.INSTANCE.showProgress(false, "正在调用支付宝...");
    PayHelper.INSTANCE.payWithAlipay(handler, SDK_ALIPAY_FLAG, payInfo);
  }

  public interface HandlerProvider {
    @Nullable
    Handler getHandler();
  }
}
