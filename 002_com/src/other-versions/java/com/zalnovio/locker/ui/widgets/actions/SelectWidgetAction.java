/*
 * Action whose execute accepts any source and targets and does nothing.
 */
package com.zalnovio.locker.ui.widgets.actions;

import com.zalnovio.locker.ui.widgets.IAction;

public class SelectWidgetAction implements IAction {

	@Override
	public void execute(Object sourceObject, Object... target) {
		
	}

}
