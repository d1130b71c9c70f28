package paint;

import androidx.annotation.RestrictTo;

/**
 * 标记接口，限定在库内部使用
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface LibraryMarker {
}
