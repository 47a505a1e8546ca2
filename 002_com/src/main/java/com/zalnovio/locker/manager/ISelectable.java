/*
 * A property consumer that can be marked selected or unselected and asked for that state.
 */
package com.zalnovio.locker.manager;

import com.zalnovio.locker.ui.IPropertyConsumer;

public interface ISelectable extends IPropertyConsumer {

	void setSelected(boolean selected);

	boolean getSelected();

}
