/*
 * A view container that shows one view at a time inside a ViewAnimator with two FrameLayout
 * layers, alternating between them so each change plays the configured in and out animations. It
 * registers under its unique id and takes its view provider from a UI-level preference keyed
 * "<id>_widget", falling back to the "provider" argument. When that preference changes, the
 * provider is reloaded and its view shown. A view requested before inflation is kept pending and
 * placed in the first layer.
 */
package com.zalnovio.locker.ui;

import static com.zalnovio.locker.Logger.LogLevel.ERROR;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IPreferencesManager.Level;
import com.zalnovio.locker.manager.IViewContainer;
import com.zalnovio.locker.manager.events.IOnPreferenceChangedListener;
import com.zalnovio.locker.ui.animation.IAnimationProvider;
import com.zalnovio.locker.ui.widgets.IDisposable;
import com.zalnovio.locker.ui.widgets.IViewProvider;
import com.zalnovio.locker.ui.widgets.IWidgetLibrary;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewContainerComponent extends ComponentBase implements
		IViewContainer, IOnPreferenceChangedListener, IDisposable {

	private boolean viewCreated;
	private View pendingView;
	private View currentView;
	private String settingKey;
	private IViewProvider viewProvider;
	private FrameLayout[] layers;
	/**
	 * Counts view changes; its parity picks the layer shown now.
	 */
	private int currentIndex = 0;;

	public ViewContainerComponent() {
		super();
		layers = new FrameLayout[2];
	}

	protected IViewProvider inflateView(JSONObject def) {
		if (def != null) {
			IWidgetLibrary library = (IWidgetLibrary) ServiceLocator
					.getService(IWidgetLibrary.class);
			return library.inflateWidget(def, getTheme());
		}
		return null;
	}

	protected void setViewProvider(IViewProvider widget) {
		this.viewProvider = widget;
		if (widget != null) {
			showView(widget.getView());
		}
	}

	protected IViewProvider getViewProvider() {
		return viewProvider;
	}

	protected IViewProvider loadViewProvider() {
		// A stored value that is not valid JSON is logged and treated as absent, so the caller
		// falls back to the "provider" argument.
		String val = ((IPreferencesManager) ServiceLocator.getService(IPreferencesManager.class))
				.getStringSetting(IPreferencesManager.Level.UI, settingKey);
		if (val != null) {
			IViewProvider viewProvider;
			try {
				viewProvider = inflateView(new JSONObject(val));
				return viewProvider;
			} catch (JSONException e) {
				Logger.log(ERROR, e);
			}
		}
		return null;
	}

	protected void initViewProvider() {
		IViewProvider viewProvider = loadViewProvider();
		if (viewProvider == null) {
			JSONObject widgetDef = getArgs().optJSONObject("provider");
			if (widgetDef != null) {
				viewProvider = inflateView(widgetDef);
			}
		}

		// A null provider leaves the current view showing, since setViewProvider shows only
		// non-null providers.
		setViewProvider(viewProvider);
	}

	@Override
	public void onChange(Level level, String key) {
		// Only UI-level changes to this component's own key reload it; settingKey is assigned in
		// onInitComplete, which must run first.
		if (IPreferencesManager.Level.UI.equals(level)
				&& settingKey.equals(key)) {
			setViewProvider(loadViewProvider());
		}

	}

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		getManager().getViewManager().registerViewContainer(getUniqueId(), this);
		// For example, id 42 gives the key "42_widget".
		settingKey = String.valueOf(getUniqueId()) + "_widget";
		getManager().getEventManager().addOnPreferenceChangedListener(this, -1);
	}

	protected IAnimationProvider getAnimation(JSONObject inAnim) {
		if (inAnim == null) {
			return null;
		}
		return (IAnimationProvider) getManager().getBuilder().Build(
				new ComponentDefinition(inAnim), getTheme());

	}

	@Override
	public View inflateView() {
		ViewAnimator viewAnimator = new ViewAnimator(getManager().getContext());
		viewAnimator.setId(getUniqueId());
		viewAnimator.setLayoutParams(getLayout());
		if (getBgColor() != null) {
			viewAnimator.setBackgroundColor(getBgColor());
		}
		Drawable background = getBackground();
		if (background != null) {
			viewAnimator.setBackgroundDrawable(background);
		}

		IAnimationProvider provider = getAnimation(getArgs().optJSONObject(
				"inAnimation"));
		if (provider != null) {
			viewAnimator.setInAnimation(provider.getAnimation());
		}
		provider = getAnimation(getArgs().optJSONObject("outAnimation"));
		if (provider != null) {
			viewAnimator.setOutAnimation(provider.getAnimation());
		}
		layers[0] = new FrameLayout(getManager().getContext());
		layers[1] = new FrameLayout(getManager().getContext());
		
		viewAnimator.addView(layers[0]);
		viewAnimator.addView(layers[1]);
		
		viewCreated = true;
		if (pendingView != null) {
			// Layer 0 is the child a ViewAnimator shows first, which matches currentIndex 0.
			layers[0].addView(pendingView);
		}
		return viewAnimator;
	}

	@Override
	protected void OnViewCreated(View view) {
		super.OnViewCreated(view);
		initViewProvider();
	}

	@Override
	public void showView(View view) {
		if (view != currentView) {
			if (viewCreated) {
				
				// A view already in the visible layer needs no change.
				if(view != null && layers[currentIndex%2].equals(view.getParent()))
				{
					return;
				}
				
				if(view != null)
				{
					final ViewParent parent = view.getParent();
					if(parent instanceof ViewGroup)
					{
						((ViewGroup)parent).removeView(view);
					}
				}
				// Pre-increment, then modulo: with currentIndex 0 this picks layers[1] and leaves
				// currentIndex at 1, so the next change picks layers[0].
				FrameLayout nextLayer = layers[++currentIndex%2];
				// Clearing the hidden layer drops the view it held two changes earlier.
				nextLayer.removeAllViews();
				if(view != null)
				{
					nextLayer.addView(view);
				}
				((ViewAnimator) getView()).showNext();

			} else {
				pendingView = view;
			}
			currentView = view;
		}

	}

	
	@Override
	public void dispose() {
		// Drops the layer and current-view references, then unregisters from the view manager and
		// the preference events.
		layers = new FrameLayout[2];
		currentView = null;
		getManager().getViewManager().unregisterViewContainer(getUniqueId(), this);
		getManager().getEventManager().removeOnPreferenceChangedListener(this);
	}


}
