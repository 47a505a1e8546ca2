/*
 * Shows a view when the property-bag manager reports an item for the configured group and hides it
 * (INVISIBLE) when the item is null; "reverse" inverts this. registerView subscribes to the
 * group's item changes, and isRegistered prevents a second subscription. Registering null, or
 * unregistering the current view, unsubscribes.
 */
package com.zalnovio.locker.ui.visibility;

import android.view.View;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.manager.IPropertyBagManager;
import com.zalnovio.locker.manager.IPropertyItemChangedListener;
import com.zalnovio.locker.ui.IPropertyConsumer;
import com.zalnovio.locker.ui.IVisibilityProvider;

public class PropertyItemExists extends Initializable implements IVisibilityProvider, IPropertyItemChangedListener{

	private final IPropertyBagManager manager = ServiceLocator.<IPropertyBagManager>getService(IPropertyBagManager.class);
	boolean reverse;
	View view;
	private String group;
	
	boolean isRegistered = false;
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		// An absent "group" gives null, which is passed to the manager as the group.
		this.group = getArgs().optString("group", null);
		this.reverse = getArgs().optBoolean("reverse");
	}
	
	protected String getGroup() {
		return this.group;
	}
	
	@Override
	public void onPropertyItemChanged(IPropertyConsumer item) {
		if(view != null) {
			// Any non-null item counts as existing; its contents are not inspected.
			boolean display = (item != null);
			if(reverse) display = !display;
			view.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
		}		
	}

	@Override
	public void registerView(View view) {
		this.view = view;
		// Registering a null view acts as an unregister.
		if(view == null) {
			manager.unregisterPropertyItemChanged(getGroup(), this);
			isRegistered = false;
		}
		else {
			if(!isRegistered) {
				isRegistered = true;
				manager.registerPropertyItemChanged(getGroup(), this);
			}
		}
	}

	@Override
	public void unregisterView(View view) {
		// Unsubscribes only when the argument is the currently stored view.
		if(view == this.view) {
			manager.unregisterPropertyItemChanged(getGroup(), this);
			isRegistered = false;
		}
		this.view = view;
	}

}
