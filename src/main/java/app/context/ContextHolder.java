/*
 * Holds one shared Context and notifies registered listeners each time it is set; a listener added
 * while a context is present is called at once.
 */
package app.context;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextHolder {
    /**
     * Copy-on-write, so setContext iterates over a snapshot and duplicate listeners are dropped.
     */
    public final Set<ContextListener> listeners = new CopyOnWriteArraySet<>();
    public volatile Context context;

    public void addListener(@NonNull final ContextListener listener) {
        if (this.context != null) {
            listener.onContextAvailable(this.context);
        }
        this.listeners.add(listener);
    }

    public void setContext(@NonNull final Context context) {
        this.context = context;
        for (final ContextListener listener : this.listeners) {
            listener.onContextAvailable(context);
        }
    }

    /**
     * Listeners get no call when the context is cleared.
     */
    public void clearContext() {
        this.context = null;
    }

    @Nullable
    public Context getContext() {
        return this.context;
    }

    public void removeListener(@NonNull final ContextListener listener) {
        this.listeners.remove(listener);
    }
}
