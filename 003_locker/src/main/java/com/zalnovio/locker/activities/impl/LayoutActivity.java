/*
 * Hosts a theme-built screen as the activity content and replaces it whenever the theme changes.
 * onCreate reads three launch extras (a JSON view-provider description, a keyguard flag and a
 * task-root flag). It then either waits behind a loading text for the theme manager's ready
 * callback or applies the current theme at once. onThemeChanged builds an IViewProvider from the
 * JSON when one was given, otherwise an IThemeLayout of getDefaultLayoutType(), sets it as content
 * and disposes the replaced layout through cleanUp. When a null theme arrives before anything is
 * shown, an error dialog appears.
 */
package com.zalnovio.locker.activities.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.InflateException;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.Constants;
import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.activities.ILayoutActivity;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.manager.IClassProvider;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IEventManager.Executor;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IScreenLocker;
import com.zalnovio.locker.manager.events.IOnDismissListener;
import com.zalnovio.locker.manager.events.IOnRingerModeChangedListener;
import com.zalnovio.locker.manager.events.IOnThemeChangedListener;
import com.zalnovio.locker.themes.ILayout;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.ILayoutRoot;
import com.zalnovio.locker.themes.IThemeLayout;
import com.zalnovio.locker.themes.IThemeManager;
import com.zalnovio.locker.widgets.IViewProvider;

import org.json.JSONObject;

public class LayoutActivity extends BaseActivity
		implements IOnThemeChangedListener, ILayoutActivity, IOnDismissListener, IDisposable, ILayoutRoot {

	public static final String EXTRA_LAYOUT_PROVIDER = "layoutProvider";
	public static final String EXTRA_AS_KEYGUARD = "asKeyGuard";
	public static final String EXTRA_TASK_ROOT = "taskRoot";
	
	/**
	 * Current theme layout; null until the first successful onThemeChanged and again after
	 * dispose(), which is what showLoadingView, hideMenu and the ready callback test.
	 */
	protected IThemeLayout mLayout;
	protected ITheme mTheme;
	/**
	 * Stays null when the extra is absent or is not valid JSON, which selects the theme's default
	 * layout instead of a view provider.
	 */
	private JSONObject mProviderJSON;
	protected ILockerManager mLockerManager;
	private boolean mAsKeyguard;
	private IViewProvider mViewProvider;
	
	/**
	 * Both the base class and the launch intent must allow keyguard mode; the extra defaults to
	 * true, so only an explicit false turns it off here.
	 */
	@Override
	protected boolean asKeyguard() {
		return super.asKeyguard() && mAsKeyguard;
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(LogLevel.INFO, "LayoutActivity:onCreate");

        IPreferencesManager pm = ServiceLocator.getService(IPreferencesManager.class);
        // A missing "firstRunTimestamp" entry at REPORT level marks the first run.
        boolean firstRun = !pm.contains(IPreferencesManager.Level.REPORT, "firstRunTimestamp");

        // When the activity was not launched by the service, the service class at index 0 of the
        // class provider is started so it is running from now on.
        if (!isServiceLaunch())
        {
        	Intent serviceIntent = new Intent(base,
        			ServiceLocator.getService(IClassProvider.class).getClass(0));
        	base.startService(serviceIntent);
        }

        if (firstRun)
        {
        	// On first run this activity closes at once and the screen locker shows the lock
        	// itself, so no listeners are registered and no theme is loaded here.
        	dismiss(true);
        	
        	ServiceLocator.getService(IScreenLocker.class).showLock();
        }
        else
        {
        
	        // Registered before any theme work so later theme changes and dismiss requests reach
	        // this instance; onDestroy removes both.
	        mEvents.addEvent(IOnThemeChangedListener.class, this, -1);
	        mEvents.addEvent(IOnDismissListener.class, this, -1);
	
	        mLockerManager = ServiceLocator.getService(ILockerManager.class);
	
	        Intent intent = base.getIntent();
	        
	        String providerString = intent.getStringExtra(EXTRA_LAYOUT_PROVIDER);
	        if (providerString != null)
	        {
	        	try {
					mProviderJSON = new JSONObject(providerString);
				} catch (Exception e) {
				}
	        }
	        
	        // Defaults to true, so an intent without the extra keeps keyguard behaviour.
	        mAsKeyguard = intent.getBooleanExtra(EXTRA_AS_KEYGUARD, true);
	
	        // Apply keyguard window params only when acting as a keyguard
	        if(asKeyguard()) { 
	        	mScreenLocker.setWindowParams(base.getWindow(), asKeyguard());
	        } 
	        
	        boolean taskRoot = intent.getBooleanExtra(EXTRA_TASK_ROOT, true);
	        
        	// A task root shows "Loading..." and defers to the ready callback; otherwise the theme
        	// is assumed ready and applied synchronously.
        	if (taskRoot)
        	{
        		showLoadingView();
				initTheme();
        	}
        	else
        	{
        		IThemeManager theme = ServiceLocator.getService(IThemeManager.class);
        		try {
					onThemeChanged(theme.getCurrentTheme());
				} catch (InvalidStateException e) {
					// A null theme with no layout yet makes onThemeChanged open the error dialog.
					onThemeChanged(null); // Will show the error window
				}
        	}
        }
    }

	public void onStop() {
	}
    
	public void onUserLeaveHint() {
	}
    
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		mScreenLocker.setWindowAttachParams(base.getWindow(), asKeyguard());
	}
    
	@Override
    public void onDestroy() {
        super.onDestroy();
        
        mEvents.removeEvent(IOnThemeChangedListener.class, this);
        mEvents.removeEvent(IOnDismissListener.class, this);

        if (mViewProvider instanceof IDisposable)
        	((IDisposable)mViewProvider).dispose();
        
        mViewProvider = null;
    }
	
    /**
     * Layout type index passed to ITheme.getLayout; subclasses override it (LockerActivity returns
     * 1).
     */
    protected int getDefaultLayoutType()
    {
    	return 2;
    }
    
    private void showLoadingView()
    {
		// Skipped once a layout exists, so a placeholder never replaces real content.
		if (mLayout == null)
		{
			FrameLayout layout = new FrameLayout(base);
			
			TextView textView = new TextView(base);
			textView.setLayoutParams(
					new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT, 
							FrameLayout.LayoutParams.WRAP_CONTENT,
							Gravity.CENTER)
					);
			
			textView.setText("Loading...");
			layout.addView(textView);
			setContentView(layout);
		}
    }
    
    @Override
	public void hideMenu() {
    	if (mLayout != null)
    		mLayout.hideMenu();
	}
    
    private void showErrorDlg() {
    	
    	// The current layout is disposed before the dialog, and pressing OK finishes through
    	// dismiss(true).
    	dispose();
    	
    	AlertDialog.Builder ab = new AlertDialog.Builder(base);
		ab.setMessage("This device is not currently supported.").setTitle("Quick Launch")
		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dismiss(true);
					}
				});
		AlertDialog ad = ab.create();
		
		// The dialog is handed to the screen locker before show().
		ServiceLocator.getService(IScreenLocker.class).setDialog(ad);
		
		ad.show();
	}
    
	protected void initTheme()
	{
		final IThemeManager manager = ServiceLocator.getService(IThemeManager.class);
		manager.registerReadyCallback(new ICallback<Boolean, Exception>() {
			@Override
			public void callback(Boolean value) {
				// Ignores a not-ready result and any callback arriving after a layout is already
				// in place, so the theme is applied only once through this path.
				if (value && mLayout == null)
				{
					ITheme theme = null;
					try {
						theme = manager.getCurrentTheme();
					} catch (InvalidStateException e) {
						Logger.log(LogLevel.ERROR, e);
					}
					if(theme != null) {
						try{
							onThemeChanged(theme);
						} catch(Exception e) {
							Logger.e(e);
							// The dialog appears only if no theme was ever applied; an
							// InflateException thrown while an earlier theme exists leaves mTheme
							// set, so the old screen stays without a dialog.
							if (mTheme == null)
								showErrorDlg();
						}
					}
				}
			}
			@Override
			public void error(Exception error) {
			}
		});
	}

	@Override
	public void dismiss(boolean destroy) {
		base.finish();
	}

	@Override
	public void onThemeChanged(final ITheme theme) {
		Logger.log(LogLevel.INFO, "LayoutActivity:onThemeChanged: " + theme);
		// Set only when the layout cannot be built over an existing theme, so the finally block
		// keeps mTheme and the current layout.
		boolean noDispose = false;
		IThemeLayout oldLayout = null;
		// Focus is cleared before the content view is swapped so no view of the outgoing screen
		// keeps focus.
		View focusVw = base.getCurrentFocus();
		if (focusVw != null) {
			focusVw.clearFocus();
		}
		try {
			if (theme != null)
			{
				if (mProviderJSON == null)
				{
					ILayout layoutObject = theme.getLayout(getDefaultLayoutType());
					if (layoutObject != null)
					{
						// Close the old layout if there was one
						oldLayout = mLayout;
						
						mLayout = ServiceLocator.getService(IThemeLayout.class, layoutObject, mLockerManager);
						View mMainLayout = mLayout.getView();
						setContentView(mMainLayout, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
						
						// Ringer-mode listeners are notified right after the new content is set so
						// they can refresh against it.
						ServiceLocator.getService(IEventManager.class).fireEvent(IOnRingerModeChangedListener.class,
								new Executor<IOnRingerModeChangedListener>(){
									@Override
									public void Execute(IOnRingerModeChangedListener event) {
										event.onModeChanged();
									}});
						
						// Existing layout means this isn't the start of the app
						if (oldLayout != null && Constants.MODE != Constants.Mode.PRODUCTION)
							Toast.makeText(base, "Theme Changed", Toast.LENGTH_SHORT).show();
					}
					else
					{
						// With a theme already applied, failure is reported by exception to the
						// caller and the old screen is kept; with none, the user is told and the
						// activity closes.
						if (mTheme != null)
						{
							noDispose = true;
							throw new InflateException("Unable to create main layout");
						}
						// Nothing shown yet -- tell the user and close
						Toast.makeText(base, "Cannot open app", Toast.LENGTH_LONG).show();
						dismiss(true);
					}
				}
				else
				{
					// A provider description from the launch intent takes priority over the
					// theme's layout: the builder turns the JSON plus theme into a component
					// definition and builds the view provider that becomes the content.
					IBuilder builder = ServiceLocator.getService(IBuilder.class);
					ComponentDefinition def = ComponentDefinition.create(mProviderJSON, theme);
					mViewProvider = (IViewProvider) builder.Build(def, theme);
					setContentView(mViewProvider.getView());
					mTheme = theme;
					return;
				}
			}
			else
			{
				// A null theme with a layout already showing leaves that layout in place.
				if (mLayout == null)
				{
					showErrorDlg();
				}
			}
		}
		finally
		{
			// Runs on every exit, including the early return and exceptions, and disposes
			// oldLayout, which is non-null only after a new layout replaced an existing one.
			if (!noDispose)
			{
				cleanUp(oldLayout);
			}
		}
		// Reached only on normal completion; cleanUp has just cleared mTheme, so this records the
		// theme now shown.
		mTheme = theme;
	}

	/**
	 * The activity's content, which holds the layout's views.
	 */
	@Override
	public View getRootLayout() {
		return base.findViewById(android.R.id.content);
	}

	/**
	 * The theme's menu bar takes the place of the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return false;
	}

	@Override
	public void onDismiss() {
	}
	
	/**
	 * Clears mTheme before disposing so the activity no longer reports a theme for a layout that
	 * is being released; a null layout only clears mTheme.
	 */
	void cleanUp(IThemeLayout layout)
	{
		// Clean up the old one
		mTheme = null;
		if (layout != null)
			layout.dispose();
	}
	
	/**
	 * After this mLayout is null again, so the ready callback and showLoadingView treat the
	 * activity as having no layout.
	 */
	@Override
	public void dispose() {
		cleanUp(mLayout);
		mLayout = null;
	}
}
