package com.zalnovio.locker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zalnovio.locker.permission.C2D_MESSAGE";
    }
}
