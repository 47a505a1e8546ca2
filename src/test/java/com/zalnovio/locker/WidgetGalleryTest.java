package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.ui.widgets.external.ExternalWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetGalleryTest {

	static AppWidgetHostView hosted(ViewGroup view) {
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof AppWidgetHostView)
				return (AppWidgetHostView) view.getChildAt(i);
			if (view.getChildAt(i) instanceof ViewGroup && hosted((ViewGroup) view.getChildAt(i)) != null)
				return hosted((ViewGroup) view.getChildAt(i));
		}
		return null;
	}

	@Test
	public void widgetGalleryPicksAndConfiguresAnAppWidgetThatTheLockScreenHosts() {
		PhoneHost phone = UnlockTest.lockedPhone();
		// Another app's widget is installed, and the phone gives the next widget id 7.
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
		info.label = "Analog clock";
		info.configure = new ComponentName("com.example.clock", "com.example.clock.ClockSetup");
		shadowOf(ExternalWidgetProvider.widgetHost).setAppWidgetIdToAllocate(7);
		phone.tap(ClockWidgetTest.PLACE_X, ClockWidgetTest.PLACE_Y);
		phone.choose("Widget Gallery...");
		Intent pick = phone.external.get(phone.external.size() - 1);
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
		assertEquals(7, pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// The system's picker binds the id to the widget the user picked and answers.
		shadowOf(AppWidgetManager.getInstance(phone.app)).addBoundWidget(7, info);
		phone.answer(pick, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		// Then the widget's own set-up screen configures it.
		Intent configure = phone.external.get(phone.external.size() - 1);
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, configure.getAction());
		assertEquals(info.configure, configure.getComponent());
		phone.answer(configure, Activity.RESULT_OK, new Intent());
		AppWidgetHostView view = hosted((ViewGroup) phone.top().findViewById(130));
		assertEquals(7, view.getAppWidgetId());
		// The place's caption names the widget stored for it.
		assertTrue(phone.texts().contains("Analog clock"));
		// The widget's app updates it, and the hosted view shows that at once.
		RemoteViews update = new RemoteViews(phone.app.getPackageName(), android.R.layout.simple_list_item_1);
		update.setTextViewText(android.R.id.text1, "12:30");
		phone.updateWidget(view, update);
		assertTrue(phone.texts().contains("12:30"));
	}
}
