/*
 * Shows one view, built with the current theme from a JSON component definition passed in the
 * intent's provider extra, inside a system-alert window. onCreate registers for theme changes and
 * onDestroy removes that registration. Any theme change finishes the activity. The home key
 * blocker fetched in onCreate is enabled on each resume and disabled on each pause, so it is
 * active only while this activity is in the foreground.
 */
package com.zalnovio.locker.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IBuilder;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IHomeKeyBlocker;
import com.zalnovio.locker.manager.events.IOnThemeChangedListener;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.themes.IThemeManager;
import com.zalnovio.locker.ui.widgets.IViewProvider;

import org.json.JSONObject;

public class CustomActivity extends ContextActivity implements IOnThemeChangedListener {
	public static final String EXTRA_PROVIDER="provider";
	protected IHomeKeyBlocker mHomeKeyBlocker;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IEventManager eventManager = ServiceLocator.getService(IEventManager.class);
		 // Registered with priority argument 1, while MainActivity registers with -1.
		 eventManager.addOnThemeChangedListener(this, 1);
		mHomeKeyBlocker= ServiceLocator.getService(IHomeKeyBlocker.class);
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		String providerString=getIntent().getStringExtra(EXTRA_PROVIDER);
		JSONObject providerObject;
		ITheme theme;
		// If the provider extra is missing or not valid JSON, or the theme lookup throws, onCreate
		// logs the error, finishes and returns with no content view set.
		try{
		    providerObject= new JSONObject(providerString);
			theme=ServiceLocator.getService(IThemeManager.class).getCurrentTheme();
		}catch (Exception e) {
			Log.e("CustomActivity", "Cannot create provider view", e);
			finish();
			return;
		}
		// The built object must be an IViewProvider, since the result is cast without a check and
		// outside the try block.
		IViewProvider provider = (IViewProvider) ServiceLocator.getService(IBuilder.class).Build(new ComponentDefinition(providerObject), theme);
		setContentView(provider.getView());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		IEventManager eventManager = ServiceLocator.getService(IEventManager.class);
	    eventManager.removeOnThemeChangedListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Guarded against null so that pause and resume still work when no blocker service was
		// found.
		if (mHomeKeyBlocker != null)
			mHomeKeyBlocker.disable();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mHomeKeyBlocker != null)
			mHomeKeyBlocker.enable(this);
	}

	@Override
	public void onThemeChanged(ITheme newTheme) {
		// The activity closes instead of rebuilding, because its view was built against the theme
		// that was current at creation.
		finish();

	}

}
