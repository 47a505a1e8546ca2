/*
 * Declares the permission name string used for C2D messages.
 */
package com.zalnovio.locker.bootstrapper;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zalnovio.locker.permission.C2D_MESSAGE";
    }
}
