package app.annotation;

import f.x0_2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept only in source; the compiler drops it, so nothing can read it at runtime.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
@x0_2(x0_2.a_2.LIBRARY_GROUP_PREFIX)
public @interface LibraryGroup {
}
