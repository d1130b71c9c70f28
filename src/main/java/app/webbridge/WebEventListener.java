/*
 * Receives string events and is handed a VideoEventCallback to attach.
 */
package app.webbridge;

import androidx.annotation.Nullable;

public interface WebEventListener {
    void onEvent(@Nullable String event);
    void onAttach(@Nullable VideoEventCallback callback);
}
