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

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentTaskTest {

	@Test
	public void droppingOnARecentTaskRelaunchesItsApp() {
		PhoneHost phone = new PhoneHost();
		ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
		PackageInfo app = new PackageInfo();
		app.packageName = notes.getPackageName();
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = notes.getPackageName();
		app.applicationInfo.name = "Notes";
		shadowOf(phone.app.getPackageManager()).installPackage(app);
		shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(notes);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(notes);
		task.origActivity = notes;

		shadowOf((ActivityManager) phone.app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(Collections.singletonList(task));
		phone.launch();
		phone.screenOff();
		phone.screenOn();
		phone.drag(160, 232, 32, 214);
		assertEquals("com.example.notes", phone.external.get(phone.external.size() - 1).getComponent().getPackageName());
	}
}
