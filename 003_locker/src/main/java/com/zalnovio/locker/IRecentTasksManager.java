package com.zalnovio.locker;

import android.app.ActivityManager;
import android.graphics.drawable.Drawable;

import java.util.Collection;

/**
 * Keeps the recent tasks of other apps, also across a reboot.
 */
public interface IRecentTasksManager {
	void init();

	Collection<TaskInfo> getLastTasks(int maxItems);

	void updateLastTasks();

	/**
	 * A recent task with its app's label and icon.
	 */
	class TaskInfo {
		public ActivityManager.RecentTaskInfo recentTaskInfo;
		public String label;
		public Drawable image;
	}
}
