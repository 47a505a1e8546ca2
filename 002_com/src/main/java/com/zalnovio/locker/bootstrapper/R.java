package com.zalnovio.locker.bootstrapper;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int launch_icon=0x7f020000;
    }
}
