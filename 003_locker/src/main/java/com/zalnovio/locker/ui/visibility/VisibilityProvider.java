/*
 * Switches a registered view between VISIBLE and GONE in answer to visibility requests sent
 * through the event manager for a configured provider id. init subscribes to these events and
 * reads the id. Each matching request stores the requested state, and registerView applies the
 * stored state, so a view registered after a request still picks it up. dispose removes the
 * subscription.
 */
package com.zalnovio.locker.ui.visibility;

import android.view.View;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.events.IOnVisibilityRequestListener;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.IVisibilityProvider;

public class VisibilityProvider extends Initializable implements IVisibilityProvider,
		IOnVisibilityRequestListener, IDisposable {

	private View mView;
	private int mProviderId;
	private boolean mVisible;
	
	@Override
	public void init(IComponentDefinition definition,
			ITheme theme, IContextProvider contextProvider) {
		super.init(definition, theme, contextProvider);
		
		IEventManager eventManager = ServiceLocator.getService(IEventManager.class);
		eventManager.addEvent(IOnVisibilityRequestListener.class, this, -1);
		// A missing "provider" argument gives 0, so requests for id 0 then match.
		mProviderId = getArgs().optInt("provider");
	}

	@Override
	public void registerView(View view) {
		mView = view;
		setVisibility();
	}

	@Override
	public void unregisterView(View view) {
		mView = null;
	}

	private void setVisibility() {
		if (mView != null) {
			// Before any request mVisible is false, so a view starts GONE unless "reverse" is set.
			boolean visible = mVisible;
			if (getArgs().optBoolean("reverse")) {
				visible = visible ? false : true;
			}
			mView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void dispose() {
		IEventManager eventManager = ServiceLocator.getService(IEventManager.class);
		// Pairs with the addEvent call in init, which stays in force until dispose is called.
		eventManager.removeEvent(IOnVisibilityRequestListener.class, this);
	}

	@Override
	public void onVisibilityRequest(int providerId, boolean visible) {
		// Requests for other provider ids are ignored, and the last matching request wins.
		if (providerId == mProviderId) {
			mVisible = visible;
			setVisibility();
		}
	}

}
