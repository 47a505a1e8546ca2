/*
 * Turns an ILayout into an on-screen view with a background that cross-fades on change and a
 * hidden menu bar along the bottom. The constructor builds menu factories from the layout's menu
 * definitions. getView then builds the root view once, installs the background and registers this
 * object for background changes. It also attaches every menu view and hooks a touch listener for
 * dismissal. Menu clicks and toggleMenuVisibility switch the bar's visibility. dispose unregisters
 * the background listener and drops the view references, so a later getView builds a fresh root
 * view.
 */
package com.zalnovio.locker.themes;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IBuilder;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.manager.IContextProvider;
import com.zalnovio.locker.ui.IBackgroundProvider;
import com.zalnovio.locker.ui.IBackgroundProvider.IBackgroundChangedListener;
import com.zalnovio.locker.ui.IMenuFactory;
import com.zalnovio.locker.ui.IMenuFactory.MenuClickListener;
import com.zalnovio.locker.ui.widgets.IDisposable;

import java.util.ArrayList;
import java.util.List;

public class ThemeLayout implements IBackgroundChangedListener, MenuClickListener, IDisposable {

	private IBackgroundProvider backgroundProvider;
	/**
	 * Drawable currently shown on the root view; backgroundChanged uses it as the starting layer
	 * of the cross-fade.
	 */
	Drawable background;
	private LinearLayout menuContainer;
	private IContextProvider contextProvider;
	private ILayout layout;
	private List menuFactories = new ArrayList();
	/**
	 * Field initializers run before the constructor body, so builder is already resolved when
	 * buildMenus uses it.
	 */
	private final IBuilder builder = (IBuilder) ServiceLocator.getService(IBuilder.class);
	ViewGroup rootView;
	
	public ThemeLayout(ILayout layout, IContextProvider contextProvider) {
		this.layout = layout;
		this.contextProvider = contextProvider;
		
		// Menus are built here, before any getView call, so getView only attaches views that
		// already exist.
		buildMenus(menuFactories);
	}
	
	private void buildMenus(List menus){
		ITheme theme = getLayout().getTheme();
		for (IComponentDefinition def : (Iterable<IComponentDefinition>) getLayout().getMenus()) {
			// Definitions the builder cannot turn into a menu come back null and are skipped, so
			// the bar can hold fewer menus than the layout lists.
			IMenuFactory menu = (IMenuFactory)builder.Build(def, theme);
			if (menu != null){
				menus.add(menu);
			}
		}
	}
	
	@Override
	public void onMenuClicked(IMenuFactory menu) {
		hideMenu();
	}
	
	public ILayout getLayout() {
		return layout;
	}
	
	protected Context getContext(){
		return contextProvider.getContext();
	}
	
	public View getView(){
		// The first call builds the view and later calls return the same instance, so listeners
		// and the menu bar are added only once per root view.
		if (rootView != null)
			return rootView;
		
		rootView = (ViewGroup) layout.getRootView().getView();
		
		backgroundProvider = layout.getBackground();
		if (backgroundProvider != null){
			Drawable background = backgroundProvider.getBackground();
			rootView.setBackgroundDrawable(background);
			this.background = background;
			// Registration lets the provider call backgroundChanged later; dispose removes it
			// again.
			backgroundProvider.addBackgroundChangedListener(this, -1);
		}

		// Add menu
		menuContainer = new LinearLayout(rootView.getContext());
		// RelativeLayout parameters only take effect when the root view is a RelativeLayout; there
		// the bar spans the full width and is pinned to the bottom.
		RelativeLayout.LayoutParams menuContainerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		menuContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootView.addView(menuContainer,menuContainerLayoutParams);
		// One shared parameter object gives every menu view the same weight of 1 inside the
		// default horizontal LinearLayout.
		LinearLayout.LayoutParams menuLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		for (Object item :menuFactories){
			IMenuFactory menu = (IMenuFactory)item;
			menuContainer.addView(menu.getMenuView(),menuLayoutParams);
			// Each menu reports clicks to onMenuClicked, which hides the whole bar.
			menu.setClickListener(ThemeLayout.this);
		}
		// The bar starts hidden; toggleMenuVisibility is the only method here that shows it.
		menuContainer.setVisibility(View.GONE);
		rootView.setOnTouchListener(new MenuDismissListener(this));
		
		return rootView;
	}
	
	public boolean isMenuOpen(){
		// Returns false before getView and after dispose, because menuContainer is null then.
		return this.menuContainer != null && this.menuContainer.getVisibility() == View.VISIBLE; 
	}
	
	public void toggleMenuVisibility(){
		// Needs getView to have run first, since menuContainer is only created there.
		if (isMenuOpen())
			this.menuContainer.setVisibility(View.GONE);
		else
			this.menuContainer.setVisibility(View.VISIBLE);
	}
	
	public void hideMenu(){
		if (this.menuContainer != null)
			this.menuContainer.setVisibility(View.GONE);
	}
		
	public void dispose() {
		if (backgroundProvider != null)
			backgroundProvider.removeBackgroundChangedListener(this);

		if (this.menuContainer != null) {
			this.menuContainer.destroyDrawingCache();
			this.menuContainer = null;
		}
		if (this.rootView != null) {
			this.rootView.setOnTouchListener(null);
			this.rootView = null;
		}
	}
	
	@Override
	public void backgroundChanged() {
		// Layer 0 is the old background and layer 1 the new one, so the transition fades from old
		// to new.
		Drawable[] layers = new Drawable[2];
		layers[0] = this.background;
		
		Drawable newBackground = backgroundProvider.getBackground();
		
		layers[1] = newBackground;
		
		TransitionDrawable crossfader = new TransitionDrawable(layers);
		// With cross-fade on, the old layer fades out while the new one fades in, instead of the
		// new layer being drawn over a still-visible old one.
		crossfader.setCrossFadeEnabled(true);
		
		Runnable runnable = new CrossFadeRunnable(this, layers, crossfader);
		
		Context context = getContext();
		
		// runOnUiThread runs the swap on the UI thread; with any other context the runnable runs
		// right away on the calling thread.
		if (context instanceof Activity){
			Activity activity = (Activity)context;
			activity.runOnUiThread(runnable);
		}else{
			runnable.run();
		}
	}
}
