/*
 * Casts each value received through the raw Tencent ValueCallback to String and then discards it.
 */
package app.callback;

import com.tencent.smtt.sdk.ValueCallback;

public final class TbsStringCallback implements com.tencent.smtt.sdk.ValueCallback {

    @Override
    public final void onReceiveValue(Object obj)
    {
        String value = (String)obj;
    }
}
