/*
 * Shows one child view inside a FrameLayout, taking that child from a UI provider. The provider is
 * built from the "provider" argument, or else a fallback provider builds a factory from the "item"
 * argument. onInitComplete prepares the provider. inflateView creates the focusable, clickable
 * frame and fills it through setItem, and every property change calls setItem again to clear the
 * frame and rebuild its child. Clicks reach onClick after the platform's own click handling, and
 * onClick runs the component's action.
 */
package com.zalnovio.locker.ui.layouts;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.ui.ComponentBase;
import com.zalnovio.locker.ui.IPropertyConsumer;
import com.zalnovio.locker.ui.IUIProvider;
import com.zalnovio.locker.ui.IuiObjectFactory;
import com.zalnovio.locker.ui.SelectableComponent;

import java.util.Map;

import org.json.JSONObject;

public class FrameLayoutComponent extends SelectableComponent {

	private IUIProvider uiProvider;

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		final JSONObject args = getArgs();
		JSONObject jProvider = getArgs().optJSONObject("provider");
		final boolean singleItem = getArgs().optBoolean("singleItem");
		if (jProvider != null) {
			// If building the configured provider yields null, the fallback provider below is
			// installed instead.
			uiProvider = (IUIProvider) ComponentDefinition.build(jProvider,
					getManager().getBuilder(), getTheme());
		}
		if (uiProvider == null) {
			uiProvider = new IUIProvider() {
				// Kept between calls only when "singleItem" is true. Otherwise the finally block
				// clears it after it is returned, so the caller still gets the factory just built
				// but the next call builds a new one. With singleItem false, each property change
				// therefore produces a fresh item view.
				IuiObjectFactory factory;

				@Override
				public IuiObjectFactory getUIFactory(Map<String, Object> Properties) {
					try {
						if (factory == null) {
							factory = (IuiObjectFactory) ComponentBase.buildItem(
									args.optJSONObject("item"),
									getManager().getBuilder(),
									getTheme());
						}
						return factory;
					} finally {
						// Unless a single shared item is requested, build a fresh one next time
						if (!singleItem) {
							factory = null;
						}
					}
				}
			};
		}
	}

	@Override
	protected void onPropertyChanged() {
		super.onPropertyChanged();
		setItem((ViewGroup) getView(), uiProvider);
	}

	@Override
	protected View inflateView() {
		FrameLayout layout = new FrameLayout(getContext()) {

			@Override
			public boolean performClick() {
				// Posting defers onClick until after the platform click handling returns, so the
				// action runs on a later pass of the view's message queue.
				post(new Runnable() {
					
					@Override
					public void run() {
						onClick();
					}
				});
				return super.performClick();
			}
		};
		layout.setFocusable(true);
		// An empty listener still marks the layout clickable, so taps reach performClick above.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		layout.setId(getUniqueId());
		Drawable bg = getBackground();
		if (bg != null) {
			layout.setBackgroundDrawable(bg);
		}
		layout.setLayoutParams(getLayout());
		// setItem tolerates a null provider and leaves the frame empty.
		setItem(layout, uiProvider);
		return layout;
	}

	void setItem(ViewGroup layout, IUIProvider uiProvider) {
		// Old children are removed first, so the frame holds at most one child after each call.
		layout.removeAllViews();
		if (uiProvider != null) {
			IuiObjectFactory factory = uiProvider.getUIFactory((Map) getProperties());
			// The current properties are handed to the factory before getView, so the view it
			// produces reflects them.
			if (factory instanceof IPropertyConsumer) {
				((IPropertyConsumer) factory).setProperties(getProperties());
			}
			if (factory != null) {
				View vw = factory.getView();
				if (vw != null) {
					layout.addView(transformView(vw));
				}
			}
		}
	}
	
	protected View transformView(View view){
		if (view != null){
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			// Non-frame layout params are copied into FrameLayout params, keeping width, height
			// and, when present, margins. Views with no params are left unchanged.
			if (lp != null && !(lp instanceof FrameLayout.LayoutParams)){
				if (lp instanceof ViewGroup.MarginLayoutParams){
					view.setLayoutParams(new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp));
				} else {
					view.setLayoutParams(new FrameLayout.LayoutParams(lp));
				}
			}
		}
		return view;
	}
	
	@Override
	protected void onClick() {
		super.onClick();
		executeAction();
	}

}
