/*
 * Turns a selectable picture button into a switch for a widget view. During view creation, a view
 * provider is inflated from the "provider" argument through IWidgetLibrary. When the button is
 * selected, the provider's view is shown in the IViewContainer whose id comes from "container",
 * looked up through the view manager. Assigning a provider disposes the previous one, refreshes
 * the container while the button is selected, and can set the provider's icon on the button's
 * ImageView.
 */
package com.zalnovio.locker.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zalnovio.locker.manager.IViewContainer;
import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.ui.widgets.IWidgetLibrary;
import com.zalnovio.locker.widgets.IViewProvider;

import org.json.JSONObject;

public class ViewButtonComponent extends PictureComponent {

	/***
	 * override this if any of the parent classes use provider too, 
	 * so getViewProvider would returns the correct provider
	 */
	protected IViewProvider getViewProvider(){
		return viewProvider;
	}
	
	/***
	 * Return the actual container id. by default it is 0 to prevent any redirecting
	 * Override this method if redirecting is needed.
	 */
	protected int getContainerId(){
		return getArgs().optInt("container");
	}

	/***
	 * Dispose the previous provider if it is disposable.
	 */
	protected void disposeOld(IViewProvider viewProvider){
		if (viewProvider instanceof IDisposable) { 
			((IDisposable)viewProvider).dispose();
		}
	}
	
	/***
	 * Assign a new View Provider
	 */
	protected void setViewProvider(IViewProvider viewProvider){
		// Only a different provider is disposed, so assigning the same provider again does not
		// dispose the one in use.
		if (this.viewProvider != viewProvider)
		{
			disposeOld(this.viewProvider);
		}

		this.viewProvider = viewProvider;
		// The container changes only while the button is selected; a null provider clears it.
		if (this.getSelected()) {
			if (this.viewProvider != null)
				showWidget(this.viewProvider.getView());
			else
				showWidget(null);
		}

		// "providerIcons" defaults to true. The icon is requested with a maximum size of the
		// larger side from getSize (48x32 gives 48) and no DPI limit. A failure is logged and
		// leaves the image empty.
		if (this.getArgs().optBoolean("providerIcons", true)) {
			ImageView v = (ImageView)getView(); 
			Drawable dw = null;
			if (this.viewProvider != null)
				try {
					dw = this.viewProvider.getIcon(new ImageFormat() {

						@Override
						public Integer getMaxSize() {
							Size sz = getSize();
							return Math.max(sz.width, sz.height);
						}

						@Override
						public Integer getMaxDPI() {
							return null;
						}});
				}catch (Throwable e) {
					Logger.log(Logger.LogLevel.ERROR, e);
				}
			// The padding is a fixed 5 raw pixels on each side.
			v.setPadding(5, 5, 5, 5);
			v.setImageDrawable(dw);
		}

	}

	private IViewProvider viewProvider;

	@Override
	protected boolean isSelectable() {
		return true;
	}
	
	protected IViewProvider inflateWidget(JSONObject jProvider){
		IViewProvider viewProvider = null;
		if (jProvider != null){
			final IWidgetLibrary widgetLibrary = ServiceLocator.getService(IWidgetLibrary.class);
			viewProvider = widgetLibrary.inflateWidget(jProvider, getTheme());
		}
		return viewProvider;
	}
	
	protected void showWidget(final View view){
		// If no container is registered under the id, the call does nothing.
		final IViewContainer container = getManager().getViewManager().getViewContainer(getContainerId());
		if (container != null){
			container.showView(view);
		}
	}
	
	protected void initWidgetProvider(){
		final JSONObject jProvider = this.getArgs().optJSONObject("provider");
		if (jProvider != null)
		{
			setViewProvider(inflateWidget(jProvider));
		}
	}	
	
	protected void OnViewCreated(final View view){
		// The provider is created before the base class applies padding and the focus and click
		// flags.
		initWidgetProvider();
		super.OnViewCreated(view);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);

		if (selected){
			try { 
				final IViewProvider viewProvider = getViewProvider();
				if (viewProvider != null){
					showWidget(viewProvider.getView());
				}
				else
					showWidget(null);
			}
			catch (Exception e){
				Logger.log(Logger.LogLevel.ERROR, e.toString());
			}
		}
		else	
		{
			// Deselecting clears the container only for toggle buttons; otherwise the last widget
			// stays visible.
			if (isToggle()) {
				showWidget(null);
			}
		}
	}
}
