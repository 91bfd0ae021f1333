/*
 * Emptiness checks that accept null: null, an empty collection and zero-length text all count as
 * empty, and isExist is the negation.
 */
package com.lantalio.tools;

import java.util.Collection;

public class CheckUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isExist(CharSequence text) {
        return !isEmpty(text);
    }
}
