/*
 * Holds the app's custom permission name as a string constant that code can refer to.
 */
package com.galveto.key;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.galveto.key.permission.C2D_MESSAGE";
    }
}
