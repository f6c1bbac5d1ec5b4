/*
 * Holds one permission name string as a constant nested under permission.
 */
package com.dranonix.capucino;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dranonix.capucino.permission.JPUSH_MESSAGE";
    }
}
