package com.zalnovio.locker.actions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.locker.Constants;
import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ILogicInfo;
import com.zalnovio.locker.manager.IBootStrapper;
import com.zalnovio.locker.manager.IDeviceInfo;
import com.zalnovio.locker.manager.IScreenLocker;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.themes.IThemeManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Shows a dialog listing server, theme, logic and build info; tapping the info view switches
 * logging to DEBUG.
 */
public class ShowInfoDialogAction extends DialogAction {

	public void execute(Object ui, Object... args) {
		
		AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
		View infoView = getInfoView();
		infoView.setOnClickListener(new View.OnClickListener() {  // turn on debug logging
			
			@Override
			public void onClick(View v) {
				// This sets a static level, so it applies to all logging until changed again, not
				// only to this dialog.
				Logger.MinLevel = LogLevel.DEBUG;
				Logger.log(LogLevel.INFO, "Log level set to debug.");
			}
		});
		AlertDialog alertDialog = ab
				.setTitle("Version Info").setView(infoView)
				.setNegativeButton(android.R.string.ok,
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								unregisterDialog((Dialog)dialog);
							}
						}).create();
		ServiceLocator.getService(IScreenLocker.class).setDialog(alertDialog);
		alertDialog.show();
		registerDialog(alertDialog);
	}

	private View getInfoView() {
		LinearLayout container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		container.setPadding(12, 12, 12, 12);
		// A theme manager in an invalid state leaves theme null, which only drops the theme rows.
		ITheme theme = null;
		try {
			theme = ServiceLocator.getService(IThemeManager.class).getCurrentTheme();
		} catch (InvalidStateException e) {
			e.printStackTrace();
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		container.addView(createInfoView("Server", Constants.getServerEnvironment()),lp);
		if (theme != null) {
			container.addView(createInfoView("Theme ID",theme.getId().toString()),lp);
			container.addView(createInfoView("Theme Version", Double.toString(theme.getVersion())),lp);
		}
		
		ILogicInfo logicInfo = ServiceLocator.getService(IBootStrapper.class).getLogicInfo();
		if (logicInfo != null) {
			// This row is added without lp, so it uses the container's default layout params,
			// unlike the other rows.
			container.addView(createInfoView("Logic Version", String.format("%s (%d)", logicInfo.getVersionName(), logicInfo.getVersionCode())));
		}
		IDeviceInfo deviceInfo = ServiceLocator.getService(IDeviceInfo.class);
		// Example: app version 57 gives "Build: 57 (date)"; the date part is empty when the time
		// cannot be read.
		container.addView(createInfoView("Build",Integer.toString(deviceInfo.getAppVersion())+" ("+getBuildCompilationTime()+")"), lp);
		return container;
	}
	
	/**
	 * Uses the modification time of classes.dex inside the installed APK as the build time,
	 * formatted in the default locale.
	 */
	private String getBuildCompilationTime() {
		String s = "";
		try {
			ApplicationInfo ai = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(),0); 
			// The ZipFile is never closed here.
			ZipFile zf = new ZipFile(ai.sourceDir);
			ZipEntry ze = zf.getEntry("classes.dex");
			long time = ze.getTime();
			s = SimpleDateFormat.getInstance().format(new java.util.Date(time));
		} catch (Exception e) {
		}
		return s;
	}

	private View createInfoView(String key, String value) {
		TextView view = new TextView(getContext());
		view.setText(key+": "+value);
		return view;
	}
}
