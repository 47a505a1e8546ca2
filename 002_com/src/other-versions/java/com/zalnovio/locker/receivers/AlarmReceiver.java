/*
 * Handles alarm wake-ups by logging, then passing the UUID read from the AlarmAction extra to
 * Scheduler.callback.
 */
package com.zalnovio.locker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger$LogLevel;
import com.zalnovio.locker.components.Scheduler;

import java.util.UUID;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String EXTRA_ALARM_ACTION = "AlarmAction";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(Logger$LogLevel.INFO, "Received wake-up");
        String scheduledActionId = intent.getStringExtra(EXTRA_ALARM_ACTION);
        // UUID.fromString throws when the extra is absent or not a UUID, so the callback is then
        // not reached.
        Scheduler.callback(UUID.fromString(scheduledActionId));
    }
}
