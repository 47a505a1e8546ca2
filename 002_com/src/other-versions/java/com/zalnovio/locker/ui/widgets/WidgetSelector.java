/*
 * Shows a dialog listing the widgets the library offers for a theme, headed by a special entry for
 * picking an installed app widget, and reports the choice through a listener. Picking a library
 * widget builds its view provider at once. Picking the special entry starts the system app widget
 * picker and leaves the rest to a result listener registered with the event manager. A Remove
 * button, when allowed, reports null instead of a provider, and the slot position is carried
 * unchanged to whichever path completes the selection.
 */
package com.zalnovio.locker.ui.widgets;

import android.app.AlertDialog;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.UnitHelper;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.widgets.external.ExternalWidgetProvider;

import java.util.ArrayList;
import java.util.List;

public class WidgetSelector implements IWidgetSelector {
	/**
	 * Shared by all instances and pre-incremented for each pick, so every picker launch in the
	 * process gets a new request code to match its result.
	 */
	static int requestCode = 20000;
	
	final ILockerManager lockerManager =  (ILockerManager) ServiceLocator.getService(ILockerManager.class);
	private final IWidgetLibrary widgetLibrary = (IWidgetLibrary) ServiceLocator.getService(IWidgetLibrary.class);
	
	final IPreferencesManager preferencesManager = (IPreferencesManager) ServiceLocator.getService(IPreferencesManager.class);
	/**
	 * Sentinel entry for the app widget picker; chooseWidget recognises it by identity, not by
	 * equality.
	 */
	IWidgetInfo customWidgetInfo = new DefaultWidgetInfo(this);
	
	private class RemoveWidgetListener implements DialogInterface.OnClickListener {

		private final IWidgetSelectedListener listener;

		public RemoveWidgetListener(IWidgetSelectedListener listener) 
		{
			this.listener = listener;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			// Null tells the listener that the widget in this slot is to be removed.
			listener.onWidgetSelected(null);
		}	
	}
	
	private class WidgetItemClickListener implements DialogInterface.OnClickListener 
	{
		private final WidgetListAdapter adapter;
		private final int position;
		private final IWidgetSelectedListener listener;

		public WidgetItemClickListener(WidgetListAdapter adapter, int position, IWidgetSelectedListener listener) 
		{
			this.adapter = adapter;
			this.position = position;
			this.listener = listener;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			dialog.dismiss();
			// which is the tapped row's index in the adapter, while position is the caller's
			// widget slot.
			chooseWidget((IWidgetInfo) adapter.getItem(which), position, listener);
		}
	}
	
	private void chooseWidget(IWidgetInfo info, int position, IWidgetSelectedListener listener) {
		if (info == customWidgetInfo)
		{
			// let the user pick an installed app widget
			int widgetId = ExternalWidgetProvider.widgetHost.allocateAppWidgetId();
			// The id comes from the shared widget host and travels with the pick intent, so the
			// chosen widget is bound to it.
			Intent pickIntent = new Intent("android.appwidget.action.APPWIDGET_PICK");
			pickIntent.putExtra("appWidgetId", widgetId);
			ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<AppWidgetProviderInfo>();
			AppWidgetProviderInfo searchInfo = new AppWidgetProviderInfo();
			searchInfo.provider = new ComponentName(lockerManager.getContext().getPackageName(), "XXX.YYY");
			searchInfo.label = "i love android";
			customInfo.add(searchInfo);
			pickIntent.putParcelableArrayListExtra("customInfo", customInfo);
			pickIntent.putParcelableArrayListExtra("customInfo", customInfo);
			ArrayList<Bundle> customExtras = new ArrayList<Bundle>();
			Bundle extras = new Bundle();
			extras.putString("custom_widget", "search_widget");
			customExtras.add(extras);
			pickIntent.putParcelableArrayListExtra("customExtras", customExtras);
			int code = ++requestCode;
			WidgetPickResultListener resultListener = new WidgetPickResultListener(this, code, position, listener, widgetId);
			// The result listener is registered before the picker starts, so it is in place when
			// the result for this request code arrives.
			lockerManager.getEventManager().addOnActivityResultListener(resultListener, -1);
			lockerManager.getContext().startActivityForResult(pickIntent, code);
		}
		else
		{
			IViewProvider provider = (IViewProvider) lockerManager.getBuilder().Build(info, lockerManager.getTheme());
			// If the builder yields no provider, the listener is never called and the already
			// dismissed dialog simply stays closed.
			if (provider != null)
			{
				listener.onWidgetSelected(provider);
			}
		}
	}
	
	@Override
	public void SelectWidget(final ITheme theme, final int position, final IWidgetSelectedListener listener, boolean canRemove) {
		List<IWidgetInfo> widgets = widgetLibrary.getAvailableWidgets(theme);
		
		// Inserted at index 0 so the picker entry heads the list; this adds to the very list
		// object the library returned.
		widgets.add(0, customWidgetInfo);
		int itemHeight = UnitHelper.getIntUnit(72, theme, 72, false);
		int margin = UnitHelper.getIntUnit(5, theme, 5, false);
		int imageSize = UnitHelper.getIntUnit(23, theme, 23, false);
		
		final WidgetListAdapter adapter = new WidgetListAdapter(this, lockerManager.getContext(), widgets, imageSize, itemHeight, margin);
		Logger.log(Logger.LogLevel.INFO, "Activity code:" + String.valueOf(lockerManager.getContext().hashCode()));
		AlertDialog dialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(lockerManager.getContext());
		builder.setTitle("Select Widget");
		if (canRemove)
		{
			builder.setNegativeButton("Remove", new RemoveWidgetListener(listener));
		}
		
		// No row is checked at first (-1); a tap closes the dialog and resolves the choice.
		builder.setSingleChoiceItems(adapter, -1, new WidgetItemClickListener(adapter, position, listener));
		
		dialog = builder.create();
		// Shown as a system alert window rather than as an ordinary activity dialog.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		
	}
}
