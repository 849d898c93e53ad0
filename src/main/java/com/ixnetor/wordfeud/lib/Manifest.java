/*
 * Holds the C2D_MESSAGE permission name as a constant string.
 */
package com.ixnetor.wordfeud.lib;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixnetor.wordfeud.full.permission.C2D_MESSAGE";
    }
}
