/*
 * Builds drop items from recently used apps. getDropItems reads the "itemTemplates" array, asks
 * queryRecentTasks for at most that many apps, and pairs each with the template at the same index
 * in a TaskDropItem. Tasks are skipped when they name no package, belong to this app, or have no
 * launch intent; each remaining task supplies the app's icon, label and package name. The list is
 * rebuilt on every call and isModified always reports true.
 */
package com.zalnovio.locker.ui.drag;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.phone.IDeviceInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

public class LastTasksDropItems extends Initializable implements IDropItemProvider {
	private Collection<TaskInfo> queryRecentTasks(int count) {
		ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		
		PackageManager pm = getContext().getPackageManager();
		
		// Fetching twice the needed count leaves headroom for the tasks skipped below; with count
		// 4, up to 8 recent tasks are scanned.
		List<RecentTaskInfo> recentTasks = am.getRecentTasks(2 * count, 0);
		
		ArrayList<TaskInfo> tasks = new ArrayList<TaskInfo>(count);
		
		for(RecentTaskInfo rti : recentTasks) {				
			try {
				String pkgName;
				// The original activity's package is preferred; the base intent's component is
				// used only when there is no original activity.
				if(rti.origActivity != null) {
					pkgName = rti.origActivity.getPackageName();
				} else if(rti.baseIntent != null) {
					pkgName = rti.baseIntent.getComponent().getPackageName();
				} else {
					continue;
				}
				
				// Any package whose name contains this app's package is left out.
				if(pkgName.contains(((IDeviceInfo) ServiceLocator.getService(IDeviceInfo.class)).getAppPackage()))
					continue;
				
				PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
				
				// Apps that cannot be launched are not offered as items.
				Intent launchIntent = pm.getLaunchIntentForPackage(pi.packageName);
				if(launchIntent == null)
					continue;
				
				TaskInfo ti = new TaskInfo(this);
				ti.icon = pi.applicationInfo.loadIcon(pm);
				ti.label = pi.applicationInfo.loadLabel(pm).toString();
				ti.packageName = pi.packageName;
				tasks.add(ti);
				
				if(tasks.size() >= count)
					break;
			} catch (NameNotFoundException e) {
				Logger.log(LogLevel.ERROR, e);
			}
		}
		
		return tasks;
	}
	
	@Override
	public Collection<IDropItem> getDropItems() {
		JSONArray templates = getArgs().optJSONArray("itemTemplates");
		
		ArrayList<IDropItem> items = new ArrayList<IDropItem>(templates.length());
		
		int index = 0;
		for(TaskInfo task : queryRecentTasks(templates.length())) {
			items.add(new TaskDropItem(this, templates.optJSONObject(index), task));
			index++;
		}
		
		return items;
	}

	@Override
	public boolean isModified() {
		return true;
	}

}
