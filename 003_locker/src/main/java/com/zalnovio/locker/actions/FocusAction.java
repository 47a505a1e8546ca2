/*
 * Moves input focus to a view inside the current lock layout, chosen by the "targetId" argument.
 * The action is logged first, before any check, so it is recorded even when nothing gets focused.
 */
package com.zalnovio.locker.actions;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IHomeKeyBlocker;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.ui.ILayoutRoot;

import org.json.JSONException;
import org.json.JSONObject;

public class FocusAction extends ActionBase {

	@Override
	public void execute(Object caller, Object... params) {
		// A missing targetId reads as 0, which skips the whole focus step.
		int targetId = getArgs().optInt("targetId");
		JSONObject logArgs = new JSONObject();
		try {
			logArgs.put("target", targetId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		logAction("focusAction", logArgs);
		if (targetId != 0) {
			Activity act = ServiceLocator.getService(ILockerManager.class).getContext();
			// Views can only be found when the locker's activity exposes a root layout.
			if (act instanceof ILayoutRoot) {
				ILayoutRoot layoutAct = (ILayoutRoot)act;
				View target = layoutAct.getRootLayout().findViewById(targetId);
				if (target != null) {
					target.requestFocus();					
					// For text fields, the home key blocker's toggleSoftInput is called with true
					// as well, so focusing is not the only effect.
					if (target instanceof EditText)
						ServiceLocator.getService(IHomeKeyBlocker.class).toggleSoftInput(target, true);
				}
			}
		}
	}

}
