/*
 * Hosts the themed lock screen. A static initializer installs a SimpleServiceLocator before any
 * instance exists, and the constructor then fetches the locker manager and registers for theme
 * changes. Each theme change rebuilds the content from the theme's lock.json layout through
 * ThemeLayout, and the previous layout is disposed only after the new view is set. onResume
 * registers the activity as the ILockerActivity service, which onDestroy undoes, and the pause and
 * resume hooks forward to the events manager and start or stop the external widget host. MENU
 * toggles the theme menu, BACK hides it, and the screen locker may filter other keys.
 */
package com.zalnovio.locker.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovio.locker.Constants;
import com.zalnovio.locker.Constants$Mode;
import com.zalnovio.locker.ILockerActivity;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger$LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.SimpleServiceLocator;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.manager.events.IOnThemeChangedListener;
import com.zalnovio.locker.services.LockerService;
import com.zalnovio.locker.themes.ILayout;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.themes.IThemeManager;
import com.zalnovio.locker.themes.ThemeLayout;
import com.zalnovio.locker.ui.widgets.external.ExternalWidgetProvider;

import java.util.Timer;

public class MainActivity extends ContextActivity implements ILockerActivity,IOnThemeChangedListener {
	 public static final String EXTRA_SERVICE_LAUNCH="serviceLaunch";
	 private final String tag="MainActivity";
	 /**
	  * The timer is a daemon timer because of the true argument, so its thread does not keep the
	  * process alive. onCreate uses it once to run DelayedStartTask.
	  */
	 private Timer timer = new Timer(true);
	 private boolean firstRun = true;
	 
	static {
		// Runs when the class loads, so the constructor's ServiceLocator lookups resolve against
		// this new locator, which replaces any locator that was current.
		ServiceLocator.setCurrent(new SimpleServiceLocator());

	}

	// Registers a callback that runs once the theme manager is ready
	static void registerThemeReadyCallback(MainActivity activity) {
		IThemeManager themeManager = ServiceLocator.getService(IThemeManager.class);
		themeManager.registerReadyCallback(new ThemeReadyCallback(activity, themeManager));
	}

	 private final ILockerManager lockerManager;
	 public MainActivity() {
		lockerManager = ServiceLocator.getService(ILockerManager.class);
		IEventManager eventManager = ServiceLocator.getService(IEventManager.class);
		// Registration happens in the constructor rather than in onCreate, so this listener is in
		// place before any window content exists. The priority argument is -1.
		eventManager.addOnThemeChangedListener(this, -1);
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Logger$LogLevel.INFO, "MainActivity:onCreate");
        // When LockerService launches the activity (serviceLaunch true), the placeholder is
        // skipped and the service is not started again. Any other launch shows a centered
        // "Loading..." text and starts the service.
        if (!getIntent().getBooleanExtra(EXTRA_SERVICE_LAUNCH, false)){
	        FrameLayout layout = new FrameLayout(this);
	        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	        TextView tv = new TextView(this);
	        tv.setLayoutParams(params);
	        tv.setText("Loading...");
	        layout.addView(tv);
	        setContentView(layout);
	        startService(new Intent(this, LockerService.class));
        }
        // Both paths schedule DelayedStartTask 100 ms later, on the timer thread.
        timer.schedule(new DelayedStartTask(this), 100);
       
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// Registration is repeated on every resume. Only onDestroy unregisters, so the activity
		// stays the registered ILockerActivity while it is paused.
		ServiceLocator.registerService(ILockerActivity.class, this);
		getEventsManager().onResume(lockerManager);
		 ExternalWidgetProvider.widgetHost.startListening();
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		getEventsManager().onPause(lockerManager);
		ExternalWidgetProvider.widgetHost.stopListening();
	}
	
	@Override
	protected void onDestroy() {
		Logger.log(Logger$LogLevel.INFO, "MainActivity:onDestroy");
		ServiceLocator.unregisterService(ILockerActivity.class, this);
		IEventManager eventManager = ServiceLocator.getService(IEventManager.class);
		eventManager.removeOnThemeChangedListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		// BACK is consumed here and only hides the menu, so the superclass never receives it.
		if (keyCode==KeyEvent.KEYCODE_BACK){
			hideMenu();
			handled=true;
		}
		if (!handled)
			handled=super.onKeyDown(keyCode, event);
		return handled;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.log(Logger$LogLevel.INFO, "event:"+event);

		boolean ret = false;
		// Only the first ACTION_DOWN of MENU toggles the menu. Repeats and the ACTION_UP fall
		// through to the screen locker filter below.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {

			if (themeLayout != null) {
				themeLayout.toggleMenuVisibility();
			}

			ret = true;
		} else if (mScreenLocker.filterKeyEvent(event)) {
			ret = false;
		} else {

			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	public void onThemeChanged(ITheme newTheme) {
		Logger.log(Logger$LogLevel.INFO, "MainActivity:onThemeChanged: " + newTheme);
		// A null theme shows "Failed to load theme" and finishes only when no layout was ever
		// shown. With an existing layout, the old view stays on screen.
		if (newTheme == null) {
			if (themeLayout == null) {
				Toast.makeText(this, "Failed to load theme", Toast.LENGTH_LONG)
				.show();
			dismiss(true);
			}
		} else {
			
			ILayout layout = newTheme.getLayout("lock.json");
			if (layout != null) {
				// The old layout is kept until the new view is set and then disposed, so the
				// screen is not left empty in between. The "Theme Changed" toast appears only on a
				// replacement, not on first load, and only outside PRODUCTION mode.
				ThemeLayout old= themeLayout;
				themeLayout = new ThemeLayout(layout, lockerManager);
				themeView = themeLayout.getView();
				this.setContentView(themeView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				if (old!=null){
					old.dispose();
					if (Constants.MODE != Constants$Mode.PRODUCTION)
					    Toast.makeText(this, "Theme Changed", Toast.LENGTH_SHORT)
					    .show();
				}
			} else {
				Toast.makeText(this, "Failed to parse theme", Toast.LENGTH_LONG)
				.show();
				dismiss(true);
			}
		}
		// theme is assigned in every branch, including a null theme and a layout that failed to
		// parse.
		theme = newTheme;
	}

	private ITheme theme;
	private View themeView;

	ThemeLayout themeLayout;

	@Override
	public void hideMenu() {
		if (themeLayout != null) {
			themeLayout.hideMenu();
		}

	}

	@Override
	public void dismiss(boolean unlock) {
		// dismiss(false) moves the task to the back and keeps the activity alive, while
		// dismiss(true) finishes it.
		if (!unlock){
			moveTaskToBack(true);
		}
		else
			finish();
	}
	
}
