package com.zalnovio.locker.components;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IContextProvider;
import com.zalnovio.locker.receivers.AlarmReceiver;

import java.util.HashMap;
import java.util.UUID;

public class Scheduler implements IScheduler {

    public static final String ALARM_ACTION = Scheduler.class.getName() + ".ALARM";

    private static final Object lock = new Object();
    private static final HashMap scheduledTasks = new HashMap();

    private int requestCode = 100;
    private Context context ;
    private final AlarmManager alarmManager;
    private final AlarmReceiver alarmReceiver;

    public Scheduler() {
        IContextProvider icp = ServiceLocator.getService(IContextProvider.class);
        context = icp.getContext().getApplicationContext();

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmReceiver = new AlarmReceiver();
        context.registerReceiver(alarmReceiver, new IntentFilter(ALARM_ACTION));
    }

    @Override
    protected void finalize() throws Throwable {
        // unregister broadcastreceiver
        context.unregisterReceiver(alarmReceiver);
        super.finalize();
    }
    
    /**
     * Call the scheduled callback.
     */
    public static void callback(UUID uuid) {
        ScheduledTask toExecute = null;

        synchronized (lock) {
            if (scheduledTasks.containsKey(uuid)) {
                toExecute = (ScheduledTask) scheduledTasks.get(uuid);
                scheduledTasks.remove(uuid);
            }
        }
        if (toExecute != null) {
            try {
                toExecute.callback.callback(toExecute.argument);
            } catch (Throwable e) {
                Logger.log(LogLevel.ERROR, e);
                if (e instanceof Exception) {
                    toExecute.callback.error((Exception) e);
                }
            }
        } else {
            Logger.log(LogLevel.DEBUG, "unable to find id " + uuid);
        }
    }

    @Override
    public UUID schedule(IScheduler.Level level, long milis, Object argument, ICallback callback) {
        if (level != IScheduler.Level.No_Schedule) {
            try {
                ScheduledTask task = new ScheduledTask();
                task.callback = callback;
                task.level = level;
                task.argument = argument;
                task.id = UUID.randomUUID();
                
                synchronized (lock) {
                    scheduledTasks.put(task.id, task);
                }

                Intent i = new Intent(ALARM_ACTION);
                i.putExtra("AlarmAction", task.id.toString());

                task.pendingIntent = PendingIntent.getBroadcast(context,
                        ++requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);

                int tt = AlarmManager.RTC;
                if (level == IScheduler.Level.Critical) {
                    // wakes up the phone to call the callback.
                    tt = AlarmManager.RTC_WAKEUP;
                }
                milis = Math.max((long) 1, milis); // 1 ms is lowest period possible.
                alarmManager.set(tt, System.currentTimeMillis() + milis, task.pendingIntent);

                return task.id;
            } catch (Exception ex) {
                Logger.log(LogLevel.ERROR, ex);
                callback.error(ex);
            }
        }

        return null;
    }

    @Override
    public void cancel(UUID scheduleHandle) {
        synchronized (lock) {
            ScheduledTask scheduledTask = (ScheduledTask) scheduledTasks.get(scheduleHandle);
            scheduledTasks.remove(scheduleHandle);

            if (scheduledTask != null) {
                alarmManager.cancel(scheduledTask.pendingIntent);
            }
        }
    }
}
