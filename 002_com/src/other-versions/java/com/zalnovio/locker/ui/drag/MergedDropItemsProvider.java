/*
 * Concatenates the drop items of several providers in iteration order, skipping null providers,
 * and reports modified when any non-null provider does.
 */
package com.zalnovio.locker.ui.drag;

import java.util.ArrayList;
import java.util.Collection;

public class MergedDropItemsProvider implements IDropItemProvider {
	private Collection<IDropItemProvider> providers;

	public MergedDropItemsProvider(Collection<IDropItemProvider> providers) {
		this.providers = providers;
	}
	
	@Override
	public Collection<IDropItem> getDropItems() {
		ArrayList<IDropItem> items = new ArrayList<IDropItem>();
		
		for(IDropItemProvider provider : providers) {
			if(provider != null) {
				items.addAll(provider.getDropItems());
			}
		}
		
		return items;
	}

	@Override
	public boolean isModified() {
		// An empty collection, or one holding only nulls, reports false.
		for(IDropItemProvider provider : providers) {
			if(provider != null && provider.isModified()) {
				return true;
			}
		}
		return false;
	}

}
