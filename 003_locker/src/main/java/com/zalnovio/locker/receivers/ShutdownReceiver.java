/*
 * For any broadcast it receives, asks the recent-tasks manager from ServiceLocator to update its
 * last tasks. The intent is not read, so registration alone decides what triggers it.
 */
package com.zalnovio.locker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalnovio.locker.IRecentTasksManager;
import com.zalnovio.locker.ServiceLocator;

public class ShutdownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        IRecentTasksManager recentTasksManager = ServiceLocator.getService(IRecentTasksManager.class);
        recentTasksManager.updateLastTasks();
    }
}
