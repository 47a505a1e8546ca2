/*
 * Runs callbacks after a delay by way of AlarmManager broadcasts. schedule() records each request
 * in a static map under a random UUID. It then sets an alarm whose intent has the ALARM_ACTION
 * action and carries that id in the "AlarmAction" extra; the AlarmReceiver registered in the
 * constructor listens for that action. The static callback(id) takes the entry out of the map and
 * runs its callback, while cancel() removes the entry and its alarm. A second receiver reacts to
 * clock and timezone changes by setting every pending alarm again.
 */
package com.zalnovio.locker.components;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IScheduler;
import com.zalnovio.locker.receivers.AlarmReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class Scheduler implements IScheduler {

	/**
	 * Action set on every alarm intent and also used as the AlarmReceiver filter, so the two must
	 * stay equal.
	 */
	public static final String ALARM_ACTION = Scheduler.class.getName() + ".ALARM";

	private final AlarmManager mAlarmMgr;
	private final AlarmReceiver mReceiver;
	private Context mContext;
	private static final Object locker = new Object();
	/**
	 * Pending schedules keyed by id. The map is static and guarded by locker, so the static
	 * callback() can reach entries made by any instance.
	 */
	private static final HashMap<UUID, Schedule> mSchedules = new HashMap<UUID, Schedule>();
	/**
	 * Grows by one on each schedule() call, so the first request code used is 101 and each
	 * PendingIntent gets its own.
	 */
	private int mRequestCode = 100;

	public Scheduler() {
		IContextProvider ctxProvider = ServiceLocator.getService(
				IContextProvider.class);
		// The application context is kept so the receivers registered below are not tied to a
		// short-lived component.
		mContext = ctxProvider.getContext().getApplicationContext();
		mAlarmMgr = (AlarmManager) mContext.getSystemService(
				Context.ALARM_SERVICE);
		mReceiver = new AlarmReceiver();

		{
			IntentFilter intent = new IntentFilter(ALARM_ACTION);
			mContext.registerReceiver(mReceiver, intent);
		}

		{
			IntentFilter intent = new IntentFilter();
			intent.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			intent.addAction(Intent.ACTION_TIME_CHANGED);
			mContext.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					rescheduleAll();
				}
			}, intent);
		}
	}

	/**
	 * Called after a clock or timezone change. It sets each pending alarm again for the time left
	 * until its due time, so nothing fires early.
	 */
	void rescheduleAll() {
		Logger.i("Clock change, need to reschedule all");
		// The ids are copied under the lock, and each entry is looked up again before its alarm
		// is set, since it may have fired or been cancelled in between.
		ArrayList<UUID> schedules = new ArrayList<UUID>(mSchedules.size());
		synchronized (locker) {
			for (UUID k : mSchedules.keySet())
				schedules.add(k);
		}

		// Remaining time comes from elapsedRealtime, which a clock change does not move. An alarm
		// set for 60000 ms at elapsed 1000000 has dueElapsed 1060000; if the clock changes at
		// 1020000, it is set for 40000 ms from the new wall time, and an overdue one is set for 1
		// ms.
		long now = SystemClock.elapsedRealtime();
		for (UUID id : schedules)
			try {
				synchronized (locker) {
					Schedule s = mSchedules.get(id);
					// Setting the same PendingIntent again replaces its earlier alarm rather than
					// adding a second one. Entries with no PendingIntent yet are still inside
					// schedule() and are skipped.
					if (s != null && s.pendingIntent != null)
						mAlarmMgr.set(s.level == Level.Critical ? AlarmManager.RTC_WAKEUP
								: AlarmManager.RTC, System.currentTimeMillis()
								+ Math.max(1, s.dueElapsed - now), s.pendingIntent);
				}
			} catch (Exception e) {
				Logger.log(LogLevel.ERROR, e);
			}
		Logger.i("Clock change, all items rescheduled");
	}

	@Override
	protected void finalize() throws Throwable {
		mContext.unregisterReceiver(mReceiver);
		super.finalize();
	}

	/**
	 * Entry point for a fired alarm. The entry is removed under the lock, so a repeated or
	 * cancelled id only logs, and the callback runs after the lock is released.
	 */
	public static void callback(UUID id) {
		Schedule s = null;
		synchronized (locker) {
			if (mSchedules.containsKey(id)) {
				s = mSchedules.get(id);
				mSchedules.remove(id);
			}
		}
		if (s != null) {
			Logger.log(LogLevel.DEBUG, "found id " + id);

			ICallback<Object, Exception> callback = s.callback;
			try {

				if (callback != null) {
					callback.callback(s.state);
				} else {
					Logger.w("callback does not exist");
				}
			} catch (Throwable e) {
				Logger.log(LogLevel.ERROR, e);
				Logger.log(LogLevel.DEBUG, "Scheduler error " + e);
				if (e instanceof Exception) {
					if (callback != null) {
						callback.error((Exception) e);
					}
				}
			}
		} else {
			Logger.log(LogLevel.DEBUG, "unable to find id " + id);
		}

	}

	public UUID schedule(Level level, long milliseconds, Object state,
			ICallback<Object, Exception> callback) {
		// The tag only appears in the log; callback must not be null because toString() is called
		// on it.
		String scheduleTag = callback.toString();
		return schedule(level, milliseconds, state, scheduleTag, callback);
	}

	@Override
	public UUID schedule(Level level, long milliseconds, Object state,
			String scheduleTag, ICallback<Object, Exception> callback) {
		UUID result = null;
		// No_Schedule sets no alarm, returns null and does not call the callback.
		if (level == Level.No_Schedule)
			return null;
		try {
			Schedule s = new Schedule();
			s.callback = callback;
			s.level = level;
			s.state = state;
			// Delays below 1 ms, including zero and negatives, become 1 ms. The entry goes into
			// the map before its PendingIntent exists, which is why rescheduleAll checks for null.
			s.dueElapsed = SystemClock.elapsedRealtime() + Math.max(1, milliseconds);
			s.id = UUID.randomUUID();
			synchronized (locker) {
				mSchedules.put(s.id, s);
			}

			Intent i = new Intent(ALARM_ACTION);
			i.putExtra("AlarmAction", s.id.toString());
			// every request code is unique, otherwise the pending intents
			// alias onto each other and one of them gets replaced
			s.pendingIntent = PendingIntent.getBroadcast(mContext, ++mRequestCode,
					i, PendingIntent.FLAG_UPDATE_CURRENT);

			// convert level to alarm type
			int lvl = level == Level.Critical ? AlarmManager.RTC_WAKEUP
					: AlarmManager.RTC;
            long triggerTime = System.currentTimeMillis() + Math.max(1, milliseconds);
			// RTC_WAKEUP wakes the device at the trigger time; an RTC alarm is delivered only once
			// the device is next awake.
			mAlarmMgr.set(lvl, triggerTime, s.pendingIntent);
			Logger.d("schedules count is " + mSchedules.size()
					+ ". adding id:  " + s.id + " by " + scheduleTag
					+ ". timer: " + String.valueOf(milliseconds) + "ms");
			result = s.id;
		} catch (Exception e) {
			Logger.log(LogLevel.ERROR, e);
			// On failure null is returned and the callback learns of the error through error().
			callback.error(e);
		}
		return result;
	}

	@Override
	public void cancel(UUID token) {
		// An unknown or already fired token changes nothing.
		synchronized (locker) {
			Schedule s = mSchedules.get(token);
			mSchedules.remove(token);
			if (s != null)
				mAlarmMgr.cancel(s.pendingIntent);
		}
	}

	/**
	 * One pending request; dueElapsed is its due time on the elapsedRealtime clock.
	 */
	static class Schedule {
		public Level level;
		public UUID id;
		public PendingIntent pendingIntent;
		public ICallback<Object, Exception> callback;
		public Object state;
		public long dueElapsed;
	}
}
