package com.zalnovio.locker.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's part under Robolectric: it starts the launcher activity, then creates each service
 * and activity of this package that the program starts, as Android would (Robolectric only records
 * a started intent), runs the main looper, and turns the screen off and on. Intents for other
 * packages are kept in {@link #external} as Android would hand them to another app.
 */
public class PhoneHost {

	public final Application app = RuntimeEnvironment.getApplication();
	public final List<Intent> external = new ArrayList<Intent>();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	private int startId;

	public PhoneHost() {
		ShadowLog.stream = System.out;
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		ShadowAlarmManager.setAutoSchedule(true);
	}

	/** Taps the launcher icon. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		pump();
		return top();
	}

	/** Runs the main looper and creates what the program started, until nothing more happens. */
	public void pump() {
		int quiet = 0;
		while (quiet < 3) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			Intent intent;
			while ((intent = shadowApp.getNextStoppedService()) != null) {
				ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
				if (service != null)
					service.destroy();
				busy = true;
			}
			while ((intent = shadowApp.getNextStartedService()) != null) {
				startService(intent);
				busy = true;
			}
			while ((intent = shadowApp.getNextStartedActivity()) != null) {
				startActivity(intent);
				busy = true;
			}
			for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(activities)) {
				if (controller.get().isFinishing()) {
					controller.pause().stop().destroy();
					activities.remove(controller);
					busy = true;
				}
			}
			quiet = busy ? 0 : quiet + 1;
			if (!busy)
				sleep(20);
		}
	}

	/** Lets time pass on the main looper's clock, then runs what became due. */
	public void advance(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
		pump();
	}

	public void screenOff() {
		setScreen(false, Intent.ACTION_SCREEN_OFF);
	}

	public void screenOn() {
		setScreen(true, Intent.ACTION_SCREEN_ON);
	}

	private void setScreen(boolean on, String action) {
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
		app.sendBroadcast(new Intent(action));
		pump();
	}

	/** Android stops the process's service, as a low-memory kill or the user would. */
	public void killService(Class<? extends Service> type) {
		ServiceController<? extends Service> service = services.remove(type.getName());
		if (service != null)
			service.destroy();
		pump();
	}

	public void sendBroadcast(Intent intent) {
		app.sendBroadcast(intent);
		pump();
	}

	public Service service(Class<? extends Service> type) {
		ServiceController<? extends Service> service = services.get(type.getName());
		return service == null ? null : service.get();
	}

	/** The activity on top, or null. */
	public Activity top() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
	}

	/** The texts shown by the activity on top, in layout order. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		if (top() != null)
			collectTexts(top().getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}

	/** Writes a PNG of the activity on top (under GraphicsMode NATIVE it has real pixels). */
	public File screenshot(String name) throws IOException {
		View view = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target", name);
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> service = services.get(name);
		if (service == null) {
			service = Robolectric.buildService((Class<? extends Service>) load(name), intent).create();
			services.put(name, service);
		}
		service.withIntent(intent).startCommand(0, ++startId);
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent) {
		if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
			external.add(intent);
			return;
		}
		Class<? extends Activity> type = (Class<? extends Activity>) load(intent.getComponent().getClassName());
		for (ActivityController<? extends Activity> controller : activities) {
			if (controller.get().getClass() == type && !controller.get().isFinishing()) {
				// One instance of the screen lives; it gets the new intent, as singleInstance does.
				controller.newIntent(intent);
				activities.remove(controller);
				activities.add(controller);
				return;
			}
		}
		activities.add(Robolectric.buildActivity(type, intent).setup());
	}

	private static Class<?> load(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
