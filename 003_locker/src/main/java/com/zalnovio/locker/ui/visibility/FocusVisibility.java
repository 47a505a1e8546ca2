/*
 * Shows the affected view while the monitored view has focus and hides it when focus leaves.
 * Arguments can invert this, require the affected text to be empty, and delay the change. It
 * installs itself as the monitored view's focus listener, keeping any earlier listener and
 * forwarding events to it. Unregistering the affected view restores that earlier listener.
 */
package com.zalnovio.locker.ui.visibility;

import android.view.View;
import android.widget.TextView;

public class FocusVisibility extends MonitoredVisibility implements android.view.View.OnFocusChangeListener{

	private View.OnFocusChangeListener old;
	
	@Override
	protected void onMonitoredChanged() {
		super.onMonitoredChanged();
		View monitored = getMonitored();
		if(monitored != null) {
			this.old = monitored.getOnFocusChangeListener();
			// Keeping a reference to itself would make onFocusChange forward to itself without
			// end.
			if(this.old == this) old = null;
			monitored.setOnFocusChangeListener(this);
			onFocusChange(monitored, monitored.hasFocus());
		}
	}
	
	@Override
	public void unregisterView(View view) {
		View monitored = getMonitored();
		if(view == getAffected() && monitored != null) monitored.setOnFocusChangeListener(old);
		super.unregisterView(view);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(old != null) old.onFocusChange(v, hasFocus);		
		final View affected = getAffected();
		if(affected != null) {
			boolean tempFocus = hasFocus;
			
			if(getArgs().optBoolean("reverse")) tempFocus = tempFocus ? false : true;
			if(tempFocus && getArgs().optBoolean("empty")) {
				// With "empty", an affected view that is not a TextView keeps the focus-based
				// result.
				if(affected instanceof TextView) tempFocus = ((TextView)affected).getText().length() == 0;				
			}				
			
			// Hiding is skipped while the affected view itself holds focus.
			if(!tempFocus && affected.hasFocus()) return; //If we're trying to hide, but we have focus
			
			final boolean focus = tempFocus;						

			final Runnable runner = new Runnable() {
				public void run() {
					if(focus) 
						affected.setVisibility(View.VISIBLE);
					else
						affected.setVisibility(View.INVISIBLE);
				}
			};
			
			// The change is posted to the view's message queue, after "delay" milliseconds when
			// that is positive.
			int delay = getArgs().optInt("delay");
			if(delay > 0)
				affected.postDelayed(runner, delay);
			else
				affected.post(runner);
		}
	}
	
	

}
