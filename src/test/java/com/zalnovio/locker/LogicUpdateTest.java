package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Process;

import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.host.Served;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LogicUpdateTest {

	@Test
	public void infoBundleWithAHigherVersionIsDownloadedStoredAsNewLogicAndRestartsAtScreenOff() throws Exception {
		StandInServer server = Served.start("{\"theme\":{\"id\":\"" + Served.BASIC + "\",\"version\":1.0},"
				+ "\"bundle\":{\"path\":\"/files/logic.apk\",\"packageName\":\"com.zalnovio.locker.logic\",\"versionCode\":99}}");
		logicPackage(new File(server.data, "files/logic.apk"), 99);
		PhoneHost phone = new PhoneHost();
		phone.launch();
		SharedPreferences boot = phone.app.getSharedPreferences("conduit.locker", 0);
		Served.until(phone, () -> boot.contains("newLoader"));
		assertTrue(server.requests.contains("GET /files/logic.apk"));
		File stored = new File(boot.getString("newLoader", null));
		assertEquals(new File(phone.app.getFilesDir(), "libs"), stored.getParentFile());
		assertTrue(stored.getName().startsWith("logic_") && stored.isFile());
		assertEquals(99, phone.app.getPackageManager().getPackageArchiveInfo(stored.getPath(), 0).versionCode);
		phone.screenOff();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** A logic package as the build of the logic makes it: a manifest with its version and loader. */
	static void logicPackage(File apk, int versionCode) throws Exception {
		apk.getParentFile().mkdirs();
		File manifest = new File(apk.getParentFile(), "AndroidManifest.xml");
		Served.write(manifest, "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.zalnovio.locker.logic\""
				+ " android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionCode + "\"><application>"
				+ "<meta-data android:name=\"com.zalnovio.locker.logic\" android:value=\"com.zalnovio.locker.Loader\"/></application></manifest>");
		java.lang.Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
				"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
		assertEquals(0, aapt.waitFor());
	}
}
