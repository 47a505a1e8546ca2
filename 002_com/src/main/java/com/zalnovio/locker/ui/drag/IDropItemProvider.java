/*
 * Supplies a collection of drop items and reports whether they may have changed.
 */
package com.zalnovio.locker.ui.drag;

import java.util.Collection;

public interface IDropItemProvider {
	Collection<IDropItem> getDropItems();
	boolean isModified();
}
