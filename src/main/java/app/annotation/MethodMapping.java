/*
 * Source-only method marker that pairs a required string value with optional int mappings; each
 * mapping holds a value, a name and a mask that defaults to zero.
 */
package app.annotation;

import androidx.annotation.NonNull;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.SOURCE)
public @interface MethodMapping {
    @NonNull
    String value();
    @NonNull
    Mapping[] intMapping() default {};

    @Retention(RetentionPolicy.SOURCE)
    @Target({})
    @interface Mapping {
        int value();
        int mask() default 0;
        @NonNull
        String name();
    }
}
