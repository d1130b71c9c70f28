/*
 * Interface with no members, restricted to use within its library.
 */
package app.camera.impl;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface LibraryScopeMarker {
}
