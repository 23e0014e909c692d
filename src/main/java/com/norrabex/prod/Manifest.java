/*
 * Holds the app's C2D_MESSAGE permission name; because this class is also called Manifest, this
 * package writes android.Manifest in full.
 */
package com.norrabex.prod;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norrabex.prod.permission.C2D_MESSAGE";
    }
}
