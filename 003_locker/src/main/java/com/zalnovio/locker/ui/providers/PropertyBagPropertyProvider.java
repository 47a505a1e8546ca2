/*
 * Feeds a container with the properties of whichever item the property bag manager reports as
 * changed for this provider's group, and registers for those reports only while a container is
 * attached.
 */
package com.zalnovio.locker.ui.providers;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.manager.IPropertyBagManager;
import com.zalnovio.locker.manager.IPropertyItemChangedListener;
import com.zalnovio.locker.ui.IPropertyConsumer;
import com.zalnovio.locker.ui.IPropertyContainer;
import com.zalnovio.locker.ui.IPropertyProvider;
import com.zalnovio.locker.ui.IuiObjectFactory;

public class PropertyBagPropertyProvider extends Initializable implements
		IPropertyProvider, IPropertyItemChangedListener, IDisposable {

	private IPropertyContainer container;
	private String group;
	private final IPropertyBagManager manager = (IPropertyBagManager) ServiceLocator
			.getService(IPropertyBagManager.class);
	/**
	 * Prevents a second registration when setContainer is called with several non-null containers
	 * in a row.
	 */
	boolean isRegistered = false;

	protected String getGroup() {
		return group;
	}
	
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		// Defaults to null rather than an empty string, so no selected-id key is written when the
		// argument is absent.
		group = getArgs().optString("group", null);
	}

	@Override
	public void setContainer(IPropertyContainer container) {
		this.container = container;

		if (container == null) {
			manager.unregisterPropertyItemChanged(getGroup(), this);
			isRegistered = false;
		} else {
			if (!isRegistered) {
				isRegistered = true;
				manager.registerPropertyItemChanged(getGroup(), this);
			}
		}
	}

	@Override
	public void onPropertyItemChanged(IPropertyConsumer item) {
		if (container != null) {
			container.setProperties(item == null ? null : item.getProperties());
			if (group != null) {
				IuiObjectFactory itemAsFactory = (IuiObjectFactory) item;
				if (itemAsFactory != null) {
					String SUFFIX_SELECTED_ID = "_selected_id";
					// For the group "colors" the key becomes "colors_selected_id", and it is set
					// to the item's unique id alongside the item's properties.
					String groupSelectedId = group + SUFFIX_SELECTED_ID;
					container.setProperty(groupSelectedId,
							itemAsFactory.getUniqueId());
				}
			}
		}
	}

	@Override
	public void dispose() {
		// Unregisters whether or not a container is still attached.
		manager.unregisterPropertyItemChanged(getGroup(), this);
	}
}
