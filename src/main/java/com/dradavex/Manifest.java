/*
 * Holds one custom permission name as a string constant.
 */
package com.dradavex;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dradavex.permission.JPUSH_MESSAGE";
    }
}
