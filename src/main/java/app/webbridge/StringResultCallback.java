/*
 * Receives a single string result, which may be null.
 */
package app.webbridge;

import androidx.annotation.Nullable;

public interface StringResultCallback {
    void onResult(@Nullable String result);
}
