package com.zalnovio.locker;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
