/*
 * Exposes one permission name as a string constant under a nested permission class.
 */
package com.brivador.ink.aos;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.brivador.ink.aos.permission.C2D_MESSAGE";
    }
}
