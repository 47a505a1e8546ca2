/*
 * Builds and manages the on-screen view for one theme layout, wrapping an ILayout. It creates the
 * layout's menu factories once at construction and assembles the root view lazily on the first
 * getView call. The root takes the layout's background and listens for background changes, which
 * it cross-fades in. The menu strip sits at the bottom, starts hidden, and hides itself three
 * seconds after being shown or at once when a menu is clicked. dispose removes the listener and
 * drops the view references.
 */
package com.zalnovio.locker.themes;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.ui.IBackgroundProvider;
import com.zalnovio.locker.ui.IMenuFactory;
import com.zalnovio.locker.ui.IuiObjectFactory;

import java.util.ArrayList;
import java.util.List;

public class ThemeLayout implements IThemeLayout, IMenuFactory.MenuClickListener, IDisposable, IBackgroundProvider.IBackgroundChangedListener {

	final List<IMenuFactory> menuFactories = new ArrayList<IMenuFactory>();
	
	/**
	 * Resolved when the object is created, before the constructor body runs, so IBuilder must
	 * already be registered with ServiceLocator.
	 */
	private final IBuilder builder = ServiceLocator.getService(IBuilder.class);
	
	private ViewGroup layout;
	private IBackgroundProvider bgProvider;
	Drawable lastDrawable;
	
	private LinearLayout mMenuLayout;
	private Handler mMenuHandler;
	private final long HIDE_MENU_TIMEOUT = 3000;
	
	private ILayout mLayout;
	private IContextProvider contextProvider;
	
	public ThemeLayout(ILayout layout, IContextProvider contextProvider) {
		mLayout = layout;
		this.contextProvider = contextProvider;
		
		initMenus(menuFactories);
	}
	
	/**
	 * Definitions for which the builder returns null are skipped; any other result is cast to
	 * IMenuFactory.
	 */
	private void initMenus(List<IMenuFactory> menuFactories) {
		ITheme mTheme = getLayout().getTheme();
		
		for (IComponentDefinition def : getLayout().getMenus()) {
			IMenuFactory factory = (IMenuFactory)builder.Build(def, mTheme);
			if (factory != null) {
				menuFactories.add(factory);
			}
		}
	}
	
	public ILayout getLayout() {
		return mLayout;
	}
	
	protected Context getContext() {
		return contextProvider.getContext();
	}
	
	/**
	 * Builds the view once and returns the cached root after that. Once dispose has cleared it,
	 * the next call builds it again.
	 */
	public View getView() {
		if (layout != null) {
			return layout;
		}
		
		IuiObjectFactory root = mLayout.getRootView();
		layout = (ViewGroup)root.getView();

		layout.setFocusableInTouchMode(true);
		layout.setFocusable(true);
		
		bgProvider = mLayout.getBackground();
		if (bgProvider != null) {
			Drawable bg = bgProvider.getBackground();
			layout.setBackgroundDrawable(bg);
			
			lastDrawable = bg;
			
			bgProvider.addBackgroundChangedListener(this, -1);
		}
				
		// Add menu at the bottom of the root to have highest z-index as possible.
	    if (menuFactories.size() > 0) {
	        mMenuLayout = new LinearLayout(layout.getContext());
	        // ALIGN_PARENT_BOTTOM only takes effect when the root view is a RelativeLayout.
	        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
	                                                                                   ViewGroup.LayoutParams.WRAP_CONTENT);
	        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        layout.addView(mMenuLayout, layoutParams);
	        
	        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
	        
	        for (IMenuFactory mnu : menuFactories) {
	            mMenuLayout.addView(mnu.getMenuView(), itemParams);
	            mnu.setClickListener(this);
	        }
	        
	        // The Handler is bound to the thread calling getView, and the auto-hide runs there.
	        // The strip stays GONE until it is toggled open.
	        mMenuHandler = new Handler();
	        hideMenu();
	    }
	    
		return layout;
			
	}
	
	public boolean isMenuOpen() {
		return mMenuLayout != null && mMenuLayout.getVisibility() == View.VISIBLE;
	}
	
	public void toggleMenuVisibility() {
		if (mMenuLayout != null) {
			if (isMenuOpen()) {
				hideMenu();
			} else {
				showMenu();
			}
		}
	}
	
	/**
	 * Each show schedules an auto-hide after HIDE_MENU_TIMEOUT (3000 ms). hideMenu removes the
	 * pending callback, so a show, hide, show sequence does not let the first timer cut the second
	 * showing short.
	 */
	protected void showMenu() {
		if (mMenuLayout != null) {
			mMenuLayout.setVisibility(View.VISIBLE);
			mMenuHandler.postDelayed(mHideMenuRunnable, HIDE_MENU_TIMEOUT);
		}
	}
	
	public void hideMenu() {
		if (mMenuLayout != null) {
			mMenuLayout.setVisibility(View.GONE);
			mMenuHandler.removeCallbacks(mHideMenuRunnable);
		}
	}
	
	public void onMenuClicked(IMenuFactory menu) {
		hideMenu();
	}
	
	private Runnable mHideMenuRunnable = new Runnable() {
		public void run() {
			hideMenu();
		}
	};

	public void dispose() {
		
		if (bgProvider != null) {
			bgProvider.removeBackgroundChangedListener(this);
		}
		
		if (mMenuLayout != null) {
			mMenuLayout.destroyDrawingCache();
			mMenuLayout = null;
		}
		
		if (layout != null) {
			layout.setOnTouchListener(null);
			layout = null;
		}
		
		// The wrapped layout is disposed together with this object.
		if (mLayout instanceof IDisposable) {
			((IDisposable)mLayout).dispose();
		}
		
		lastDrawable = null;
	}

	@Override
	public void backgroundChanged() {
		Drawable bg;
		// Cross-fades from the previous drawable to the new one over 500 ms and records the new
		// one for the next change. When no previous drawable is recorded, the new one is set
		// directly and lastDrawable stays null.
		if (lastDrawable != null) {
			Drawable[] layers = new Drawable[2];
			layers[0] = lastDrawable;
			layers[1] = bgProvider.getBackground();
			
			TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
			transitionDrawable.setCrossFadeEnabled(true);
		
			bg = transitionDrawable;
			lastDrawable = layers[1];
		}
		else {
			bg = bgProvider.getBackground();
		}
		
		final Drawable drawable = bg;
		
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				layout.setBackgroundDrawable(drawable);
				if (drawable instanceof TransitionDrawable) {
					((TransitionDrawable)drawable).startTransition(500);
				}
			}
		};
		
		// When the context is an Activity, the update is posted to its UI thread. Otherwise it
		// runs on the calling thread.
		Context ctex = getContext();
		if (ctex instanceof Activity) {
			((Activity)ctex).runOnUiThread(runnable);
		}
		else {
			runnable.run();
		}
		
	}

}
