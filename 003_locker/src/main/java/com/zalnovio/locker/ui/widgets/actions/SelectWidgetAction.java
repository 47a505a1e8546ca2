/*
 * An action whose execute method takes a UI object and arguments and does nothing.
 */
package com.zalnovio.locker.ui.widgets.actions;

import com.zalnovio.locker.ui.widgets.IAction;

public class SelectWidgetAction implements IAction {

	
	
	public SelectWidgetAction () {
	}
	
	@Override
	public void execute(Object ui, Object... args) {
	    
	}
	

}
