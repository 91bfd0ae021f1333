/*
 * Emptiness checks: collections are handed to CheckUtils, and a null array counts as empty.
 */
package com.lantalio.tools;

import java.util.Collection;

public class ArrayUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return CheckUtils.isEmpty(collection);
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
