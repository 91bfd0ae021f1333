/*
 * Holds one custom permission name as a string constant.
 */
package com.nb.zyt;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.nb.zyt.permission.JPUSH_MESSAGE";
    }
}
