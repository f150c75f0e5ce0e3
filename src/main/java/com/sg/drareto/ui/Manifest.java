/*
 * Holds the name of the app's custom JPush message permission as a string constant.
 */
package com.sg.drareto.ui;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.sg.drareto.ui.permission.JPUSH_MESSAGE";
    }
}
