// Stand-in for androidx.annotation.DoNotInline (androidx.annotation:annotation 1.2.0 and later; the
// class path has 1.1.0, which lacks it): marks a method the optimiser must not inline. Drop this file
// once androidx.annotation 1.2+ is on the class path.
package androidx.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD})
public @interface DoNotInline {
}
