/*
 * Lets value providers run an optional action taken from the "action" object in their args; the
 * action is built lazily, once, through the manager's builder and the current theme.
 */
package com.zalnovio.locker.values;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.ui.IValueProvider;
import com.zalnovio.locker.ui.widgets.IAction;

import org.json.JSONObject;

abstract public class ValueBase extends Initializable implements IValueProvider{
	private IAction mAction;
	private boolean mActionExtracted;

	protected IAction getAction(){
		// The flag means args are scanned only once, so when no action is configured later calls
		// return null without parsing again.
		if(mAction == null && mActionExtracted == false) {
			mActionExtracted = true;
			JSONObject action = getArgs().optJSONObject("action");
			if(action != null){
				mAction = (IAction)getManager().getBuilder().Build(ComponentDefinition.create(action, getTheme()), getTheme());		
			}
		}
		
		return mAction;
	}
	
	protected Object[] getActionArgs(){
		return new Object[0];
	}	
	
	protected void executeAction(Object... args){
		IAction action = getAction();
		if(action != null) {
			// Null or empty args fall back to getActionArgs, which is empty unless a subclass
			// overrides it.
			action.execute(this, args == null || args.length == 0 ? getActionArgs() : args);
		}
	}
}
