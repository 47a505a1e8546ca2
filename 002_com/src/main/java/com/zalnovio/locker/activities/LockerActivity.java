/*
 * LayoutActivity backed by the ILockerActivity delegate; it logs creation and destruction at INFO
 * with the instance's identity.
 */
package com.zalnovio.locker.activities;

import android.os.Bundle;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;

public class LockerActivity extends LayoutActivity {


    @Override
    protected IActivity createActivity() {
        return ServiceLocator.getService(ILockerActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logged before super.onCreate, so this line precedes anything the delegate logs during
        // creation.
        Logger.log(Logger.LogLevel.INFO, "LockerActivity onCreate " + this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        Logger.log(Logger.LogLevel.INFO, "LockerActivity onDestroy " + this);
        super.onDestroy();
    }
}
