/*
 * Small helpers that concatenate lists and test a list for null or emptiness.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
    /**
     * Zero arguments give null, and a single argument is returned as the same object, even if it
     * is null. Two or more give a new ArrayList holding the non-null lists in argument order, with
     * duplicates kept.
     */
    public static <T> List concatLists(List<T>... lists) {
        if (lists.length == 0) {
            return null;
        } else if (lists.length == 1) {
            return lists[0];
        } else {
            ArrayList result = new ArrayList();
            List[] items = lists;
            int count = lists.length;

            for(int index = 0; index < count; ++index) {
                List item = items[index];
                if (item != null) {
                    result.addAll(item);
                }
            }

            return result;
        }
    }

    public static <T> boolean isListEmpty(List<T> list) {
        return list == null || list.size() == 0;
    }
}
