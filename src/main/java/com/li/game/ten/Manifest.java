/*
 * Holds the app-specific C2D_MESSAGE permission name as a string constant.
 */
package com.li.game.ten;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.li.game.ten.permission.C2D_MESSAGE";
    }
}
