package com.zalnovio.locker.manager;

import com.zalnovio.locker.manager.ISelectable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SelectableGroupsManager supports the logic needed for a RadioButtons
 * implementation; instead of a button specifically, it targets ISelectable
 * objects which reside in a named group. Clearing a group deselects all of
 * its ISelectable objects.
 *
 */
public class SelectableGroupsManager implements ISelectableGroupsManager {
	/**
	 * Access to this map is guarded by sync.
	 */
	private final HashMap<String, List<ISelectable>> mContainers = new HashMap<String, List<ISelectable>>();
	private final Object sync = new Object();

	@Override
	public void registerSelectableRadioItem(String group, ISelectable item) {
		synchronized (sync) {
			List<ISelectable> selectables = mContainers.get(group);
			if (selectables == null) {
				// The group list is created on first registration; groups are never removed, even
				// when they become empty.
				mContainers.put(group, selectables = new ArrayList<ISelectable>());
			}
			selectables.add(item);
		}
	}

	@Override
	public void unregisterSelectableRadioItem(String group, ISelectable item) {
		synchronized (sync) {
			List<ISelectable> selectables = mContainers.get(group);
			if (selectables != null) {
				selectables.remove(item);
			}
		}
	}

	@Override
	public synchronized void clearRadioGroup(String group) {
		synchronized (sync) {
			List<ISelectable> selectables = mContainers.get(group);
			if (selectables != null) {
				for (ISelectable selectable : selectables) {
					// setSelected is called while holding both the sync lock and the instance
					// lock, so callbacks that re-enter this manager from another thread could
					// deadlock.
					selectable.setSelected(false);
				}
			}
		}
	}
}
