/*
 * Holds the app's custom permission name as a string constant.
 */
package com.galbevel.gamelife;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.galbevel.gamelife.permission.JPUSH_MESSAGE";
    }
}
