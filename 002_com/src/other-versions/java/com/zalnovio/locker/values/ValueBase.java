/*
 * Base for values that run an optional action, built lazily from the "action" arg. It passes the
 * action either the caller's arguments or those from getActionArgs.
 */
package com.zalnovio.locker.values;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.ui.IValueProvider;
import com.zalnovio.locker.ui.widgets.IAction;

import org.json.JSONObject;

public abstract class ValueBase extends Initializable implements IValueProvider {

	private IAction action;
	/**
	 * Ensures the "action" lookup and build happen at most once, even when no action is
	 * configured.
	 */
	private boolean actionResolved;
	
	protected IAction getAction() {
		if ((action == null) && !actionResolved) {
			actionResolved = true;
			JSONObject action = getArgs().optJSONObject("action");
			if (action != null) {
				 this.action = (IAction)getManager().getBuilder().Build(new ComponentDefinition(action), getTheme());
			}
		}
		return action;
	}

	protected Object[] getActionArgs() {
		return new Object[] {};
	}
	
	protected void executeAction(Object...actionArgs) {
		IAction action = getAction();
		if (action != null) {
			// A null or empty argument list falls back to getActionArgs, which is empty here
			// unless a subclass overrides it.
			action.execute(this, actionArgs == null || actionArgs.length == 0 ? getActionArgs() : actionArgs);
		}
	}

	@Override
	public abstract Object getValue();

	@Override
	public abstract void setValue(Object value);
}
