/*
 * Puts the first argument's text into the TextView whose id comes from the "targetId" argument,
 * moves the cursor to the end and gives the view focus. The view is looked up from the root of the
 * calling ui's view first, then from the locker activity's root layout.
 */
package com.zalnovio.locker.actions;

import android.app.Activity;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.ui.ILayoutRoot;
import com.zalnovio.locker.ui.IuiObjectFactory;

public class SetTextAction extends ActionBase {

	int targetId;
	
	@Override
	public void execute(Object ui, Object... args) {
		
		// No argument, or a null one, leaves the text unchanged.
		if (args.length == 0 || args[0] == null) return;
		
		if (ui instanceof IuiObjectFactory) {
			View vw = ((IuiObjectFactory)ui).getView();
			
			if (vw != null) {
				
				// targetId is 0 when the argument is missing.
				vw = vw.getRootView().findViewById(targetId);
				
				if (vw == null) {
					ILockerManager manager = ServiceLocator.getService(ILockerManager.class);
					Activity act = manager.getContext();
					
					if (act instanceof ILayoutRoot) {
						vw = ((ILayoutRoot)act).getRootLayout().findViewById(targetId);
					}
				}
				
				// A view that is not a TextView, or no view at all, is ignored.
				if (vw instanceof TextView) {
					
					if (args[0] instanceof CharSequence) {
						((TextView)vw).setText((CharSequence)args[0]);
					} else {
						((TextView)vw).setText(args[0].toString());
					}
					
					CharSequence seq = ((TextView)vw).getText();
					// getText returns a Spannable for editable text views, where the cursor is
					// placed.
					if (seq instanceof Spannable) {
						Selection.setSelection((Spannable)seq, seq.length(), seq.length());
					}
					
					vw.requestFocus();
				}
			}
		}
	}

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		
		targetId = getArgs().optInt("targetId");
	}

}
