/*
 * Keeps at most one IPropertyConsumer per group name. Each is held through a WeakReference, so the
 * bag does not keep it alive. Whenever a group's item is set or removed, the group's listeners
 * registered through EventHelper are told. Listeners register per group and receive the new item,
 * or null on removal.
 */
package com.zalnovio.locker.manager;

import com.zalnovio.locker.ui.IPropertyConsumer;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The property bag manager keeps a hash map of weakly referenced
 * IPropertyConsumer objects by group name, and notifies listeners of a group
 * when its item changes.
 *
 */
public class PropertyBagManager implements IPropertyBagManager {
	private final EventHelper<String, IPropertyItemChangedListener> changeEvents = new EventHelper<String, IPropertyItemChangedListener>();
	private final HashMap<String, WeakReference<IPropertyConsumer>> propertyItems = new HashMap<String, WeakReference<IPropertyConsumer>>();

	@Override
	public void setPropertyItem(final String group, final IPropertyConsumer item) {
		// A null group is ignored and no event fires.
		if (group != null) {
			if (item == null) {
				propertyItems.remove(group);
			} else {
				propertyItems.put(group, new WeakReference<IPropertyConsumer>(item));
			}
			fireChange(group, item);
		}
	}

	void fireChange(final String group, final IPropertyConsumer item) {
		changeEvents.fireEvent(group, new IEventManager.Executor<IPropertyItemChangedListener>() {
			@Override
			public void Execute(IPropertyItemChangedListener event) {
				event.onPropertyItemChanged(item);
			}
		});
	}

	@Override
	public IPropertyConsumer getPropertyItem(final String group) {
		WeakReference<IPropertyConsumer> item = propertyItems.get(group);
		IPropertyConsumer consumer = null;
		if (item != null) {
			consumer = item.get();
			// A consumer that has been collected drops its map entry and reads as null, the same
			// as an unknown group.
			if (consumer == null) {
				propertyItems.remove(group);
			}
		}
		return consumer;
	}

	@Override
	public void registerPropertyItemChanged(String group, IPropertyItemChangedListener listener) {
		changeEvents.addListener(group, listener);
	}

	@Override
	public void unregisterPropertyItemChanged(String group, IPropertyItemChangedListener listener) {
		changeEvents.removeListener(group, listener);
	}
}
