package paint;

import annotation.ApiAnnotation;

/**
 * 标记接口，限定在库内部使用
 */
@ApiAnnotation(ApiAnnotation.Scope.LIBRARY)
public interface LibraryMarker {
}
