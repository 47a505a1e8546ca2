/*
 * Forwards the call to the action of the IActionProvider given as the first argument, passing the
 * provider both as the ui and as the first forwarded argument. A missing or non-provider first
 * argument does nothing, and any exception is logged.
 */
package com.zalnovio.locker.actions;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ui.widgets.IActionProvider;

public class SearchMultiplexerAction extends ActionBase {

	@Override
	public void execute(Object ui, Object... args) {
		try {
			if (args.length > 0 && args[0] instanceof IActionProvider) {
				IActionProvider suggestionItem = (IActionProvider) args[0];
				if (args.length == 1) {
					suggestionItem.getAction().execute(suggestionItem, args[0]);
					
				} else if (args.length == 2) {
					suggestionItem.getAction().execute(suggestionItem, args[0], args[1]);
				}
				else {
				    suggestionItem.getAction().execute(suggestionItem, args[0], args);
				}
			}
		}
		catch(Exception e) {
			Logger.e(e);
		}
	}

}
