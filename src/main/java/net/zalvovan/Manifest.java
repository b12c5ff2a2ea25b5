/*
 * Holds the custom permission name as a string constant, Manifest.permission.C2D_MESSAGE.
 */
package net.zalvovan;

public final class Manifest {
    public static final class permission {
		public static final String C2D_MESSAGE = "net.zalvovan.permission.C2D_MESSAGE";
    }
}
