/*
 * Declares the same C2D message permission name for this package.
 */
package com.zalnovio.locker.common.bootstrap;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zalnovio.locker.permission.C2D_MESSAGE";
    }
}
