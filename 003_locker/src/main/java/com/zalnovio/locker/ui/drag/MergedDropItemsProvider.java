/*
 * Combines several providers into one, skipping null entries: getDropItems concatenates their
 * items in collection order, and isModified reports true as soon as any provider reports a change.
 */
package com.zalnovio.locker.ui.drag;

import java.util.ArrayList;
import java.util.Collection;

public class MergedDropItemsProvider implements IDropItemProvider {

	final Collection<IDropItemProvider> providers;

	public MergedDropItemsProvider(final Collection<IDropItemProvider> providers) {
		this.providers = providers;
	}

	public Collection<IDropItem> getDropItems() {
		final ArrayList<IDropItem> result = new ArrayList<IDropItem>();
		for (final IDropItemProvider provider : providers)
			if (provider != null) {
				result.addAll(provider.getDropItems());
			}
		return result;
	}

	public boolean isModified() {
		for (final IDropItemProvider provider : providers)
			if (provider != null && provider.isModified()) {
				return true;
			}
		return false;
	}

}
