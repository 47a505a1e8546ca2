/*
 * Places a view obtained from a configured UI provider into a container whose id comes from the
 * component's arguments. onInitComplete builds the provider from the "provider" argument. Each
 * property change then asks that provider for a factory using the current properties, takes the
 * factory's view, and hands it (possibly null) to the view container the manager resolves. The
 * component's own inflated view is only a hidden placeholder.
 */
package com.zalnovio.locker.ui.viewProviders;

import android.view.View;

import com.zalnovio.locker.ui.IUIProvider;
import com.zalnovio.locker.manager.IViewContainer;
import com.zalnovio.locker.ui.IuiObjectFactory;
import com.zalnovio.locker.ui.PropertyContainerComponent;

import java.util.Map;

public class ViewProvider extends PropertyContainerComponent {	
	
	private IUIProvider provider;
	
	public IUIProvider getProvider() {
		return provider;
	}

	/**
	 * Resolves the "container" argument through parseSpecialNotations and parses the result as an
	 * int. A null result or non-numeric text yields -1, which showWidget treats as having no
	 * container.
	 */
	public int getContainer() {
		String containerIdDef = getArgs().optString("container");
		Object containerIdObject = parseSpecialNotations(containerIdDef);
		int container = -1;
		if(containerIdObject != null) {
			try {
				container = Integer.parseInt(containerIdObject.toString());
			} catch(NumberFormatException ex) {
				//do nothing.
			}
		}
		return container;
	}
	
	protected void setView(IUIProvider provider) {
		View view = null;
		if(provider != null) {
			IuiObjectFactory factory = provider.getUIFactory((Map)getProperties());
			if(factory != null) {
				view = factory.getView();
			}
		}
		// Called even when no view was produced, so the container is given null in that case.
		showWidget(view);
	}
	
	@Override
	protected void onPropertyChanged() {
		super.onPropertyChanged();
		setView(provider);
	}
	
	protected void showWidget(View widgetView) {			
		int containerId = getContainer();
		if(containerId != -1) {
			IViewContainer container = getManager().getViewManager().getViewContainer(containerId);		
			if(container != null) container.showView(widgetView);
		}
	}
	
	@Override
	protected void onInitComplete(){
		super.onInitComplete();
		
		//get the provider and create it.
		provider = (IUIProvider)buildItem(getArgs().optJSONObject("provider"));
	}
	
	@Override
	protected View inflateView() {
		// The placeholder is GONE so it takes no layout space; the real content is shown in the
		// container instead.
		View view = new View(getContext());
		view.setVisibility(View.GONE);
		return view;
	}
}
