/*
 * Declares the C2D_MESSAGE permission name as a constant for code to reference.
 */
package com.lanmetia.hotradio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lanmetia.hotradio.permission.C2D_MESSAGE";
    }
}
