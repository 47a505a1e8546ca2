package com.zalnovio.locker.logic;

/**
 * Defines the value of the DEBUG flag
 */
public final class BuildConfig
{
        public static final boolean DEBUG = false;
}
