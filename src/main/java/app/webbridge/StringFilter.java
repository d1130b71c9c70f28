/*
 * Predicate that decides whether a URL string, which may be null, is accepted.
 */
package app.webbridge;

import androidx.annotation.Nullable;

public interface StringFilter {
    boolean accept(@Nullable String url);
}
