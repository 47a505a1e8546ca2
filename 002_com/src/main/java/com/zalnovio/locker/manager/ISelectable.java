package com.zalnovio.locker.manager;

/**
 * Selection flag that a radio group can clear.
 */
public interface ISelectable {

	void setSelected(boolean selected);

	boolean getSelected();

}
