/*
 * Opens the payment selection screen for an order, passing the order and whether the request came
 * from an H5 page as intent extras. A null order shows an error dialog instead.
 */
package app.pay;

import android.content.Intent;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.caagrade.activity.app.PaySelectActivity;

import app.activity.ActivityHolder;

import app.pay4.PayOrder;

import app.check.Navigator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PayRouter {
    @NotNull
    public static final PayRouter INSTANCE = new PayRouter();

    public final void openPaySelect(@Nullable PayOrder order, boolean isH5) {
        if (order == null) {
            DialogUtils2.showRogerDefaultStatic("当前订单数据有误");
            return;
        }
        Intent intent = new Intent(ActivityHolder.instance.getCurrentActivity(), PaySelectActivity.class);
        intent.putExtra("h5PayInfo", order);
        intent.putExtra("fromH5", isH5);
        Navigator.INSTANCE.startActivity(intent);
    }

    public static void openPaySelectDefault(PayRouter payRouter, PayOrder payOrder, boolean z, int i, Object obj) {
        // Bit 2 of the mask forces isH5 to false, and obj is ignored: mask 2 opens the screen with
        // false, while mask 0 keeps z.
        payRouter.openPaySelect(payOrder, (i & 2) != 0 ? false : z);
    }
}
