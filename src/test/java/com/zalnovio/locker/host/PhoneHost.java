package com.zalnovio.locker.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetHostView;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The phone's part under Robolectric: it starts the launcher activity, then creates each service
 * and activity of this package that the program starts or binds, as Android would (Robolectric only
 * records a started intent), runs the main looper, and turns the screen off and on. Intents for other
 * packages are kept in {@link #external} as Android would hand them to another app.
 */
public class PhoneHost {

	public final Application app = RuntimeEnvironment.getApplication();
	public final List<Intent> external = new ArrayList<Intent>();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	/** Bottom to top. */
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	private final Set<ActivityController<? extends Activity>> stopped = new HashSet<ActivityController<? extends Activity>>();
	/** Moved to the back of the task stack: they stay stopped until started again. */
	private final Set<ActivityController<? extends Activity>> behind = new HashSet<ActivityController<? extends Activity>>();
	/** Services started with startService, which outlive their bindings until stopped. */
	private final Set<String> started = new HashSet<String>();
	/** The binder each bound service gave, by service class. */
	private final Map<String, IBinder> binders = new LinkedHashMap<String, IBinder>();
	/** The intent each live connection was bound with. */
	private final Map<ServiceConnection, Intent> connections = new LinkedHashMap<ServiceConnection, Intent>();
	private int startId;

	public PhoneHost() {
		ShadowLog.stream = System.out;
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhoneData.install();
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
			// Other threads' loopers finish what they were given, as time passes on a phone.
			for (Looper looper : ShadowLooper.getAllLoopers())
				if (looper != Looper.getMainLooper() && looper.getThread().isAlive())
					shadowOf(looper).idle();
			boolean busy = false;
			Intent intent;
			while ((intent = shadowApp.getNextStoppedService()) != null) {
				String name = intent.getComponent().getClassName();
				started.remove(name);
				if (!binders.containsKey(name)) {
					ServiceController<? extends Service> service = services.remove(name);
					if (service != null)
						service.destroy();
				}
				busy = true;
			}
			busy |= bindServices();
			while ((intent = shadowApp.getNextStartedService()) != null) {
				startService(intent);
				busy = true;
			}
			while ((intent = shadowApp.getNextStartedActivity()) != null) {
				startActivity(intent);
				busy = true;
			}
			for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(activities)) {
				Activity activity = controller.get();
				if (activity.isFinishing()) {
					if (!stopped.remove(controller))
						controller.pause().stop();
					controller.destroy();
					activities.remove(controller);
					behind.remove(controller);
					busy = true;
				} else if (shadowOf(activity).isTaskMovedToBack()) {
					// Its task goes behind the others, as Home or the previous app comes back; a
					// stopped activity's task goes behind too.
					ReflectionHelpers.setField(shadowOf(activity), "isTaskMovedToBack", false);
					if (stopped.add(controller))
						controller.pause().stop();
					behind.add(controller);
					busy = true;
				}
			}
			ActivityController<? extends Activity> top = topController();
			if (top != null && stopped.remove(top)) {
				shown(top.restart().resume());
				busy = true;
			}
			quiet = busy ? 0 : quiet + 1;
			if (!busy)
				sleep(20);
		}
	}

	/** Lets time pass on the main looper's clock, then runs what became due, alarms too. */
	public void advance(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			boolean rtc = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
			if (alarm.triggerAtTime <= (rtc ? ShadowSystem.currentTimeMillis() : SystemClock.elapsedRealtime()))
				alarms.fireAlarm(alarm);
		}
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

	/**
	 * Android ends the program's process: its activities and services are gone. The JVM keeps the
	 * program's static state, so this is as near to a new process as one JVM comes.
	 */
	public void killProcess() {
		for (ActivityController<? extends Activity> controller : activities) {
			if (!stopped.contains(controller))
				controller.pause().stop();
			controller.destroy();
		}
		activities.clear();
		stopped.clear();
		behind.clear();
		for (ServiceController<? extends Service> service : services.values())
			service.destroy();
		services.clear();
		pump();
	}

	/**
	 * The Home key as Android handles it: Android starts the Home app that the user chose, this
	 * program.
	 */
	public void home() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(app.getPackageName());
		ResolveInfo home = app.getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(home.activityInfo.packageName, home.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		pump();
	}

	/**
	 * Google's push service sends this app a GCM / C2DM intent: it holds the permission that the
	 * app's push receivers ask of their sender.
	 */
	public void push(Intent intent) {
		String send = "com.google.android.c2dm.permission.SEND";
		shadowApp.grantPermissions(send);
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		shadowApp.denyPermissions(send);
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

	/** The activity on top, or null when no activity of this program shows. */
	public Activity top() {
		ActivityController<? extends Activity> top = topController();
		return top == null || stopped.contains(top) ? null : top.get();
	}

	private ActivityController<? extends Activity> topController() {
		for (int i = activities.size() - 1; i >= 0; i--)
			if (!behind.contains(activities.get(i)))
				return activities.get(i);
		return null;
	}

	/** The texts shown by the activity on top, in layout order. */
	public List<String> texts() {
		return top() == null ? new ArrayList<String>() : texts(top().getWindow().getDecorView());
	}

	/** The texts a view shows, as in a dialog's window. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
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

	/** The shown view whose text is the given one, or null. */
	public View find(String text) {
		return top() == null ? null : find(top().getWindow().getDecorView(), text);
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** A finger taps the middle of the view. */
	public void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		tap(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
	}

	/** A finger taps a point of the window. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		pump();
	}

	/** A finger holds a point of the window for a long press. */
	public void press(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		touch(MotionEvent.ACTION_UP, x, y);
		pump();
	}

	/** A finger taps the row or the button of the shown dialog whose text is the given one. */
	public void choose(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (find(row, text) != null) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				pump();
				return;
			}
		}
		find(dialog.getWindow().getDecorView(), text).performClick();
		pump();
	}

	/** A finger drags from one point of the window to another, in ten steps, and lifts. */
	public void drag(float fromX, float fromY, float toX, float toY) {
		hold(fromX, fromY, toX, toY);
		release(toX, toY);
	}

	/** A finger presses and moves, in ten steps, and stays down. */
	public void hold(float fromX, float fromY, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		for (int i = 1; i <= 10; i++)
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10);
		pump();
	}

	/** The finger lifts there. */
	public void release(float x, float y) {
		touch(MotionEvent.ACTION_UP, x, y);
		pump();
	}

	/** The system cancels the gesture there. */
	public void cancel(float x, float y) {
		touch(MotionEvent.ACTION_CANCEL, x, y);
		pump();
	}

	private long downTime;

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		top().dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** The user types the text into the field, which has the focus. */
	public void type(EditText field, String text) {
		field.requestFocus();
		field.setText(text);
		pump();
	}

	/**
	 * The user taps the suggestion whose text is the given one in the field's drop-down: a row that
	 * takes clicks itself gets the tap, any other row is the list's item click.
	 */
	public void pick(AutoCompleteTextView field, String text) {
		ListView list = new ListView(field.getContext());
		list.setAdapter(field.getAdapter());
		for (int i = 0; i < field.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(field.getAdapter().getItem(i)))) {
				View row = field.getAdapter().getView(i, null, list);
				View target = clickable(row);
				if (target != null)
					target.performClick();
				else
					field.getOnItemClickListener().onItemClick(list, row, i, field.getAdapter().getItemId(i));
				pump();
				return;
			}
		}
		throw new IllegalStateException("no suggestion " + text);
	}

	private static View clickable(View view) {
		if (view.isClickable())
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = clickable(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** A hardware key is pressed and released. */
	public void key(int keyCode) {
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		pump();
	}

	/** What the activity on top shows (under GraphicsMode NATIVE it has real pixels). */
	public Bitmap screenBitmap() {
		View view = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * The gallery answers an image pick: it crops the picture as JPEG into the file the request
	 * names, and the asking activity gets RESULT_OK.
	 */
	public void answerPicture(Intent pick, Bitmap picture) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		try {
			picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
		answer(pick, Activity.RESULT_OK, new Intent().putExtra("picked", true));
	}

	/**
	 * The activity that another app served for a result gets that result, as Android returns it:
	 * paused while that app showed, it resumes after the result.
	 */
	public void answer(Intent request, int resultCode, Intent data) {
		ActivityController<? extends Activity> top = topController();
		top.pause();
		shadowOf(top.get()).receiveResult(request, resultCode, data);
		top.resume();
		pump();
	}

	/** A widget's app updates its widget: as on a phone, the update reaches a hosted view only while its host listens. */
	public void updateWidget(AppWidgetHostView view, RemoteViews update) {
		if (shadowOf(((ShadowAppWidgetHostView) shadowOf(view)).getHost()).isListening())
			view.updateAppWidget(update);
		pump();
	}

	/** Writes a PNG of the activity on top (under GraphicsMode NATIVE it has real pixels). */
	public File screenshot(String name) throws IOException {
		Bitmap bitmap = screenBitmap();
		File file = new File("target", name);
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}

	private void startService(Intent intent) {
		if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
			external.add(intent);
			return;
		}
		started.add(intent.getComponent().getClassName());
		createService(intent).withIntent(intent).startCommand(0, ++startId);
	}

	@SuppressWarnings("unchecked")
	private ServiceController<? extends Service> createService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> service = services.get(name);
		if (service == null) {
			service = Robolectric.buildService((Class<? extends Service>) load(name), intent).create();
			services.put(name, service);
		}
		return service;
	}

	/**
	 * Android's part of binding: the service is created and asked once for its binder, which each
	 * caller's connection gets; once the last caller unbinds, a service that was not started ends.
	 */
	private boolean bindServices() {
		boolean busy = false;
		while (!ServiceBinding.binds.isEmpty()) {
			Object[] bind = ServiceBinding.binds.remove(0);
			Intent intent = (Intent) bind[0];
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = createService(intent);
			if (!binders.containsKey(name))
				binders.put(name, service.get().onBind(intent));
			connections.put((ServiceConnection) bind[1], intent);
			((ServiceConnection) bind[1]).onServiceConnected(new ComponentName(app, name), binders.get(name));
			busy = true;
		}
		while (!ServiceBinding.unbinds.isEmpty()) {
			Intent intent = connections.remove(ServiceBinding.unbinds.remove(0));
			if (intent == null)
				continue;
			String name = intent.getComponent().getClassName();
			boolean bound = false;
			for (Intent other : connections.values())
				bound |= other.getComponent().getClassName().equals(name);
			if (!bound && binders.containsKey(name)) {
				binders.remove(name);
				services.get(name).get().onUnbind(intent);
				if (!started.contains(name))
					services.remove(name).destroy();
			}
			busy = true;
		}
		return busy;
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent) {
		if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
			external.add(intent);
			return;
		}
		Class<? extends Activity> type = (Class<? extends Activity>) load(intent.getComponent().getClassName());
		ActivityController<? extends Activity> top = topController();
		for (ActivityController<? extends Activity> controller : activities) {
			if (controller.get().getClass() == type && !controller.get().isFinishing()
					&& (singleInstance(intent) || controller == top && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
				// The living instance gets the new intent, as its launch mode asks.
				if (controller != top)
					pauseTop();
				activities.remove(controller);
				activities.add(controller);
				behind.remove(controller);
				if (stopped.remove(controller))
					shown(controller.restart().newIntent(intent).resume());
				else
					controller.newIntent(intent);
				return;
			}
		}
		pauseTop();
		activities.add(shown(Robolectric.buildActivity(type, intent).setup()));
	}

	/** A resumed activity's window is visible, as on a phone. */
	private static ActivityController<? extends Activity> shown(ActivityController<? extends Activity> controller) {
		controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		return controller;
	}

	private boolean singleInstance(Intent intent) {
		try {
			int mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
			return mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE || mode == ActivityInfo.LAUNCH_SINGLE_TASK;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void pauseTop() {
		ActivityController<? extends Activity> top = topController();
		if (top != null && !stopped.contains(top) && !top.get().isFinishing()) {
			top.pause().stop();
			stopped.add(top);
		}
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
