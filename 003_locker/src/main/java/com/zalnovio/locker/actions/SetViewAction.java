/*
 * Shows a view provider's view in the view container whose id is the "containerId" argument. A
 * provider passed as the first execute argument wins; otherwise the one built in onInitComplete
 * from the "provider" argument is used. With neither, or no container for the id, nothing happens.
 */
package com.zalnovio.locker.actions;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.manager.IViewContainer;
import com.zalnovio.locker.widgets.IViewProvider;

import org.json.JSONObject;

public class SetViewAction extends ActionBase {
	private IViewProvider viewProvider;

	private final ILockerManager mManager;

	public SetViewAction() {
		super();
		// Fetched in the constructor, so the locker manager service must be available before this
		// action is created.
		mManager = ServiceLocator.getService(ILockerManager.class);
	}

	@Override
	public void execute(Object ui, Object... args) {
		IViewProvider provider = null;

		if (args.length > 0 && args[0] instanceof IViewProvider) {
			provider = (IViewProvider) args[0];
		}
		if (provider == null) {
			provider = viewProvider;
		}
		
		if(provider != null) {
			IViewContainer container = mManager.getViewManager().getViewContainer(getContainerId());
			
			if(container != null) {
				container.showView(provider.getView());
			}
		}

	}

	@Override
	protected void onInitComplete() {
		super.onInitComplete();

		JSONObject provider = getArgs().optJSONObject("provider");

		if (provider != null) {
			
			viewProvider = (IViewProvider) ServiceLocator.getService(IBuilder.class)
					.Build(ComponentDefinition.create(provider, getTheme()), getTheme());
		}

	}
	
	protected int getContainerId(){
		// Read from the arguments on each call, and 0 when the key is missing; subclasses can
		// override this to choose another container.
		return getArgs().optInt("containerId");
	}
}
