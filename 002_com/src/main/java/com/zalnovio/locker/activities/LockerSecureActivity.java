/*
 * LockerActivity subclass adding its own INFO log lines; each logs before calling super, so its
 * lines come before LockerActivity's.
 */
package com.zalnovio.locker.activities;

import android.os.Bundle;

import com.zalnovio.locker.Logger;

public class LockerSecureActivity extends LockerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log(Logger.LogLevel.INFO, "LockerSecureActivity onCreate " + this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        Logger.log(Logger.LogLevel.INFO, "LockerSecureActivity onDestroy " + this);
        super.onDestroy();
    }
}
