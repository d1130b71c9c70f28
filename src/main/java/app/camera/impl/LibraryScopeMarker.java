package app.camera.impl;

import f.x0_2;

/**
 * Empty interface that declares no methods.
 */
@x0_2(x0_2.a_2.LIBRARY)
public interface LibraryScopeMarker {
}
