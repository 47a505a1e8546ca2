/*
 * Builds a list of recent app tasks for display. It takes the system's recent tasks first and tops
 * up with tasks persisted from earlier sessions. It then writes the list back to preferences for
 * the next session. Each persisted task is a Parcel-marshalled RecentTaskInfo, stored
 * Base64-encoded under SHARED keys "recenttask0", "recenttask1" and so on. init registers a
 * shutdown broadcast receiver and subscribes to lock and enabled-changed events. Each lock then
 * recomputes and re-saves the list, while enabling or disabling registers or unregisters the
 * receiver.
 */
package com.zalnovio.locker.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.util.Base64;

import com.zalnovio.locker.IRecentTasksManager;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.events.IOnEnabledChangedListener;
import com.zalnovio.locker.manager.events.IOnLockListener;
import com.zalnovio.locker.receivers.ShutdownReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This Manager is responsible for getting us the last activities, combining
 * the current recent tasks with tasks saved from older sessions.
 *
 */
public class RecentTasksManager implements IRecentTasksManager, IOnLockListener, IOnEnabledChangedListener {

	/**
	 * Cached result of the last computation; null until updateLastTasks first runs, which
	 * getLastTasks triggers on demand.
	 */
	Collection<TaskInfo> mTasks = null;
	/**
	 * True while shutdownReceiver is registered. It prevents a second registration, and it
	 * prevents unregistering a receiver that is not registered, which Context.unregisterReceiver
	 * rejects with an exception.
	 */
	boolean active = false;
	ShutdownReceiver shutdownReceiver = null;

	@Override
	public void init() {
		registerShutdownReceiver();
		ServiceLocator.getService(IEventManager.class).addEvent(IOnLockListener.class, this, -1);
		ServiceLocator.getService(IEventManager.class).addEvent(IOnEnabledChangedListener.class, this, -1);
	}

	void unregisterShutdownReceiver() {
		if (active) {
			Logger.d("unregisterShutdownReceiver");
			ServiceLocator.getService(IContextProvider.class).getContext().unregisterReceiver(shutdownReceiver);
			active = false;
		}
	}

	void registerShutdownReceiver() {
		if (!active) {
			Logger.d("registerShutdownReceiver");
			try {
				// If registration fails, the error is logged and active stays false, so a later
				// call can try again.
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_SHUTDOWN);
				intentFilter.addAction("android.intent.action.QUICKBOOT_POWEROFF");
				IContextProvider cProv = ServiceLocator.getService(IContextProvider.class);
				Context context = cProv.getContext();
				shutdownReceiver = new ShutdownReceiver();
				context.registerReceiver(shutdownReceiver, intentFilter);
				active = true;
			} catch (Throwable t) {
				Logger.log(LogLevel.ERROR, t);
			}
		}
	}

	private String getSavedTaskKey(int index) {
		final String RECENT_TASK_KEY_BASE = "recenttask";
		// Index 3 gives "recenttask3", which PreferencesManager stores as "SHARED$$recenttask3".
		return new StringBuilder(RECENT_TASK_KEY_BASE).append(String.valueOf(index)).toString();
	}

	private ActivityManager.RecentTaskInfo getTaskFromOlderSession(int index) {
		ActivityManager.RecentTaskInfo info = null;
		IPreferencesManager mPrefManager = ServiceLocator.getService(IPreferencesManager.class);
		if (mPrefManager.contains(IPreferencesManager.Level.SHARED, getSavedTaskKey(index))) {
			try {
				// Reverses saveRecentTask: Base64 text back to bytes, then bytes into a Parcel,
				// with the position reset to 0 so reading starts at the data. Any failure is
				// logged and yields null, which also ends the fill loop in calculateLastTasks.
				byte[] arr = Base64.decode(mPrefManager.getStringSetting(IPreferencesManager.Level.SHARED, getSavedTaskKey(index)), Base64.DEFAULT);
				Parcel parcel = Parcel.obtain();
				parcel.unmarshall(arr, 0, arr.length);
				parcel.setDataPosition(0);
				info = parcel.readParcelable(ActivityManager.RecentTaskInfo.class.getClassLoader());
			} catch (Exception e) {
				Logger.log(LogLevel.INFO, e);
			}
		}
		return info;
	}

	private void saveRecentTask(ActivityManager.RecentTaskInfo task, int index) {
		IPreferencesManager mPrefManager = ServiceLocator.getService(IPreferencesManager.class);
		Parcel parcel = Parcel.obtain();
		// writeParcelable records the class name along with the data, which readParcelable in
		// getTaskFromOlderSession needs to rebuild the object.
		parcel.writeParcelable(task, 0);
		String encodedString = Base64.encodeToString(parcel.marshall(), Base64.DEFAULT);
		mPrefManager.saveString(IPreferencesManager.Level.SHARED, getSavedTaskKey(index), encodedString);
	}

	private void deleteRecentTaskInfo(int index) {
		IPreferencesManager mPrefManager = ServiceLocator.getService(IPreferencesManager.class);
		if (mPrefManager.contains(IPreferencesManager.Level.SHARED, getSavedTaskKey(index))) {
			mPrefManager.clear(IPreferencesManager.Level.SHARED, getSavedTaskKey(index));
		}
	}

	private boolean isIntentCallable(Intent intent) {
		// True when at least one activity resolves with MATCH_DEFAULT_ONLY. It is used to drop
		// saved tasks whose app can no longer be launched.
		List<ResolveInfo> list = ServiceLocator.getService(IContextProvider.class).getContext().getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Generates a {@link TaskInfo} object from
	 * {@link ActivityManager.RecentTaskInfo}, while using the package manager
	 * for details of the app and icon
	 *
	 * @param task The {@link ActivityManager.RecentTaskInfo} we're interested
	 * in.
	 * @return A {@link TaskInfo} object containing data about the application
	 * we found, or null for home tasks, this app's own tasks and unknown
	 * packages.
	 */
	static IRecentTasksManager.TaskInfo generateTaskInfoFromRecentTaskInfo(ActivityManager.RecentTaskInfo task) {
		PackageManager pm = ServiceLocator.getService(IContextProvider.class).getContext().getPackageManager();
		try {
			IRecentTasksManager.TaskInfo info = new IRecentTasksManager.TaskInfo();

			// Home-screen tasks are left out of the list.
			if (task.baseIntent != null) {
				Set<String> categories = task.baseIntent.getCategories();
				if (categories != null && categories.contains(android.content.Intent.CATEGORY_HOME)) {
					return null;
				}
			}


            // The package comes from origActivity when set, otherwise from the base intent's
            // component; with neither there is nothing to look up.
            String packageName = null;
            if (task.origActivity != null) {
                packageName = task.origActivity.getPackageName();
            }
            else if(task.baseIntent != null ) {
                packageName = task.baseIntent.getComponent().getPackageName();
            }
            else {
                return null;
            }

            // This is a substring test, so it excludes this app and any package whose name
            // contains this app's package name.
            if(packageName.contains(ServiceLocator.getService(IDeviceInfo.class).getAppPackage())) {
                return null;
            }

            // Icon and label come from the installed package; a package that is not installed
            // throws NameNotFoundException and the task is skipped.
            PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            info.image = pInfo.applicationInfo.loadIcon(pm);
            info.label = pInfo.applicationInfo.loadLabel(pm).toString();
            info.recentTaskInfo = task;

			return info;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.log(LogLevel.INFO, e);
		}
		return null;
	}

	/**
	 * Calculates the list only if none is cached yet, and returns at most maxItems of it.
	 */
	@Override
	public Collection<TaskInfo> getLastTasks(int maxItems) {
		// Only the first call computes; later calls reuse the cache until updateLastTasks runs
		// again, for example on lock.
		if (mTasks == null) {
			updateLastTasks();
		}
		List<TaskInfo> tasks = new ArrayList<TaskInfo>(mTasks);
		// Works on a copy so edits by callers don't reach mTasks. With 10 cached and maxItems 4
		// this returns the first 4; a negative maxItems makes subList throw.
		return tasks.subList(0, Math.min(maxItems, tasks.size()));
	}

	/**
	 * Gets last tasks, filling up with tasks saved from older sessions.
	 *
	 * @param maxItems - The number of items to return.
	 * @return A list which contains the latest task infos.
	 */
	Collection<TaskInfo> calculateLastTasks(int maxItems) {
		ActivityManager activityManager = (ActivityManager) ServiceLocator.getService(IContextProvider.class).getContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for twice as many tasks as needed, e.g. 20 for 10, because addTaskToList rejects
		// some of them.
		List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(maxItems * 2, 0);
		ArrayList<TaskInfo> tasks = new ArrayList<IRecentTasksManager.TaskInfo>(maxItems);

		for (ActivityManager.RecentTaskInfo task : recentTasks) {
			// The size check runs only after a successful add, so the loop stops as soon as
			// maxItems tasks have been accepted.
			if(addTaskToList(tasks, task) && tasks.size() >= maxItems) {
				break;
			}
		}

		// Saved tasks are read from index 0 upward until the list is full or an index is missing
		// or unreadable.
		int olderIndex = 0;
		Boolean savedTasksRemaining = true;
		while (tasks.size() < maxItems && savedTasksRemaining) {
			ActivityManager.RecentTaskInfo task = getTaskFromOlderSession(olderIndex);
			if (task == null) {
				savedTasksRemaining = false;
				continue;
			}

			// A saved task is added only if its intent still resolves and its component is not
			// already in the list from the live tasks.
			if (isIntentCallable(task.baseIntent)) {
				Boolean taskAlreadyInList = false;
				for (TaskInfo taskInfo : tasks) {
					if (task.baseIntent.getComponent().equals(taskInfo.recentTaskInfo.baseIntent.getComponent())) {
						taskAlreadyInList = true;
						break;
					}
				}
				if (!taskAlreadyInList) {
					addTaskToList(tasks, task);
				}
			}
			// The index advances for every saved task that was read, whether or not it was added.
			olderIndex++;
		}
		Logger.log(LogLevel.DEBUG, "getLastTasks end");
		return tasks;
	}

	private boolean addTaskToList(ArrayList<TaskInfo> tasks, ActivityManager.RecentTaskInfo task) {
		boolean added = false;
		TaskInfo taskInfo = generateTaskInfoFromRecentTaskInfo(task);
		// Accepts only tasks that produced a TaskInfo and whose base intent is absent or carries
		// an action. The result tells the first loop of calculateLastTasks when to count toward
		// maxItems.
		if (taskInfo != null && (taskInfo.recentTaskInfo.baseIntent == null || taskInfo.recentTaskInfo.baseIntent.getAction() != null)) {
			tasks.add(taskInfo);
			added = true;
		}
		return added;
	}

	private void updateRecentTasksStorage(Collection<TaskInfo> tasks) {
		// Writes the tasks to indices 0 to n-1 and then deletes index n, so the next read of saved
		// tasks stops there. With 7 tasks after 10 were saved, indices 0 to 6 are overwritten and
		// 7 is removed, leaving 8 and 9 unread.
		Iterator<TaskInfo> iterator = tasks.iterator();
		int index = 0;
		while (iterator.hasNext()) {
			saveRecentTask(iterator.next().recentTaskInfo, index);
			index++;
		}
		deleteRecentTaskInfo(index);
	}

	@Override
	public void updateLastTasks() {
		Logger.d("updateLastTasks start");
		// Fixed cap, so the cached list holds at most ten tasks.
		int maxItems = 10;
		mTasks = calculateLastTasks(maxItems);
		updateRecentTasksStorage(mTasks);
	}

	@Override
	public void onLock() {
		//When the locker locks, lets refresh the last activities.
		updateLastTasks();
	}

	@Override
	public void onEnabledChanged(boolean isEnabled) {
		if (isEnabled) {
			registerShutdownReceiver();
		} else {
			unregisterShutdownReceiver();
		}
	}
}
