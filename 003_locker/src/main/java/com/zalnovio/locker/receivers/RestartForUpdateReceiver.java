/*
 * Calls restart on the bootstrapper passed to the constructor for every broadcast it receives. The
 * intent is never inspected, so the filter it is registered with alone decides when a restart
 * happens.
 */
package com.zalnovio.locker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalnovio.locker.manager.IBootStrapper;

public class RestartForUpdateReceiver extends BroadcastReceiver {
    IBootStrapper mBootStrapper;
    public RestartForUpdateReceiver(IBootStrapper bootStrapper)
    {
        mBootStrapper = bootStrapper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mBootStrapper.restart();
    }
}
