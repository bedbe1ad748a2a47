/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.jalneno.global;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.jalneno.ru.permission.C2D_MESSAGE";
    }
}
