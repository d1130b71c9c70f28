package app.callback;

import android.webkit.ValueCallback;

public final class WebStringCallback implements ValueCallback {

    /**
     * The cast throws ClassCastException for a value that is not a String and not null; the value
     * is not used afterwards.
     */
    @Override
    public final void onReceiveValue(Object obj)
    {
        String value = (String)obj;
    }
}
