package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.zalnovio.locker.host.PhoneHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentTaskTest {

	@Test
	public void droppingOnARecentTaskRelaunchesItsApp() {
		PhoneHost phone = new PhoneHost();
		List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<ActivityManager.RecentTaskInfo>();
		for (String name : new String[] {"notes", "maps", "music"}) {
			ComponentName component = new ComponentName("com.example." + name, "com.example." + name + ".Main");
			PackageInfo app = new PackageInfo();
			app.packageName = component.getPackageName();
			app.applicationInfo = new ApplicationInfo();
			app.applicationInfo.packageName = component.getPackageName();
			app.applicationInfo.name = name;
			shadowOf(phone.app.getPackageManager()).installPackage(app);
			shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(component);
			IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(component, launcher);
			ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
			task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(component);
			task.origActivity = component;
			tasks.add(task);
		}

		shadowOf((ActivityManager) phone.app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);
		phone.launch();
		phone.screenOff();
		phone.screenOn();
		// The bundled theme has two task templates: the second target holds the second task.
		phone.drag(160, 232, 88, 214);
		assertEquals("com.example.maps", phone.external.get(phone.external.size() - 1).getComponent().getPackageName());
	}
}
