package app.callback;

import android.webkit.ValueCallback;

public final class WebStringCallback implements ValueCallback<String> {

    /**
     * The value is not used afterwards.
     */
    @Override
    public final void onReceiveValue(String obj)
    {
        String value = obj;
    }
}
