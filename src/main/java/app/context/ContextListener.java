/*
 * Single callback that receives the context once it can be used.
 */
package app.context;

import android.content.Context;

/**
 * Told when the context a ContextHolder keeps becomes available.
 */
public interface ContextListener {
    void onContextAvailable(Context context);
}
