/*
 * Deprecated helpers for building SQL selections: one joins argument arrays and the other joins
 * WHERE clauses with AND.
 */
package database.cursor;

import android.text.TextUtils;


@Deprecated
public final class SqlQueryUtils {
    @Deprecated
    public static String[] concatArrays(String[] array1, String[] array2) {
        // A null or empty first array returns the second array itself, not a copy, and that may be
        // null; a null second array with a non-empty first throws NullPointerException.
        if (array1 == null || array1.length == 0) {
            return array2;
        }
        String[] merged = new String[array1.length + array2.length];
        System.arraycopy(array1, 0, merged, 0, array1.length);
        System.arraycopy(array2, 0, merged, array1.length, array2.length);
        return merged;
    }

    @Deprecated
    public static String joinWhereClauses(String clause1, String clause2) {
        if (TextUtils.isEmpty(clause1)) {
            return clause2;
        }
        if (TextUtils.isEmpty(clause2)) {
            return clause1;
        }
        // Each side is wrapped in parentheses so an OR inside one clause stays grouped: "a=1" and
        // "b=2 OR c=3" give "(a=1) AND (b=2 OR c=3)".
        return "(" + clause1 + ") AND (" + clause2 + ")";
    }
}
