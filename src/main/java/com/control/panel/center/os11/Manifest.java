/*
 * Holds the app's own C2D_MESSAGE permission name as a string constant.
 */
package com.control.panel.center.os11;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.control.panel.center.os11.permission.C2D_MESSAGE";
    }
}
