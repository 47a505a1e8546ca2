/*
 * Keeps named radio groups of ISelectable items, adding and removing members and clearing a
 * group's selection.
 */
package com.zalnovio.locker.manager;

public interface ISelectableGroupsManager {

	void registerSelectableRadioItem(String group, ISelectable selectable);

	void unregisterSelectableRadioItem(String group, ISelectable selectable);

	void clearRadioGroup(String group);

}
