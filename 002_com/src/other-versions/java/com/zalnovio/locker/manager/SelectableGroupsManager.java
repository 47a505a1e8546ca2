/*
 * Keeps a list of ISelectable items per radio group name so a whole group can be deselected at
 * once. Every map and list access is guarded by the one lock object.
 */
package com.zalnovio.locker.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectableGroupsManager implements ISelectableGroupsManager {

	private final HashMap groups = new HashMap();
	private final Object lock = new Object();

	@Override
	public void registerSelectableRadioItem(String group,
			ISelectable selectable) {
		synchronized (lock) {
			List<ISelectable> list = (List<ISelectable>) groups.get(group);
			if (list == null) {
				list = new ArrayList<ISelectable>();
				groups.put(group, list);
			}
			// Duplicates are not checked, so registering an item twice lists it twice.
			list.add(selectable);
		}
	}

	@Override
	public void unregisterSelectableRadioItem(String group,
			ISelectable selectable) {
		synchronized (lock) {
			List<ISelectable> list = (List<ISelectable>) groups.get(group);
			if (list != null) {
				// Removes only the first occurrence; an emptied list stays in the map.
				list.remove(selectable);
			}
		}
	}

	@Override
	public synchronized void clearRadioGroup(String group) {
		synchronized (lock) {
			List<ISelectable> list = (List<ISelectable>) groups.get(group);
			if (list != null) {
				for (ISelectable selectable : list) {
					selectable.setSelected(false);
				}
			}
		}
	}

}
