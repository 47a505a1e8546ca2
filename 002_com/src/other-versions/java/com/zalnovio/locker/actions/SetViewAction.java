/*
 * Shows a view from a provider built at init time in the view container whose id is configured,
 * and does nothing if either is missing.
 */
package com.zalnovio.locker.actions;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IBuilder;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.manager.IViewContainer;
import com.zalnovio.locker.ui.widgets.IViewProvider;

import org.json.JSONObject;

public class SetViewAction extends ActionBase {

	private IViewProvider viewProvider;
	/**
	 * Fetched at construction, so the locker manager must be registered before this action is
	 * created.
	 */
	private final ILockerManager lockerManager=(ILockerManager) ServiceLocator.getService(ILockerManager.class);
	
	@Override
	public void execute(Object sender, Object... args) {
		if (viewProvider==null)
			return;
		
		IViewContainer container=lockerManager.getViewManager().getViewContainer(getContainerId());
		if (container==null)
			return;
		
		container.showView(viewProvider.getView());
	}

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		JSONObject providerDef=getArgs().optJSONObject("provider");
		if (providerDef!=null) {
			viewProvider=(IViewProvider) ((IBuilder)ServiceLocator.getService(IBuilder.class)).Build(new ComponentDefinition(providerDef), getTheme());
		}
	}
	
	/**
	 * Read from containerId on each call, giving 0 when the key is absent; subclasses can override
	 * it to pick another container.
	 */
	protected int getContainerId() {
		return getArgs().optInt("containerId");
	}
}
