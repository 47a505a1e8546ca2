/*
 * Base for visibility rules where an affected view reacts to a monitored one. registerView stores
 * the affected view and starts polling its root for the view whose id is the "monitoredId"
 * argument. Every change of the monitored reference calls onMonitoredChanged, where subclasses
 * attach or refresh listeners.
 */
package com.zalnovio.locker.ui.visibility;

import android.view.View;

import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.ui.IVisibilityProvider;

public abstract class MonitoredVisibility extends Initializable implements IVisibilityProvider {

	private static final int POLL_INTERVAL = 500;
	
	private View affected;
	private View monitored;
	private int current_poll;
	
	protected View getMonitored() {
		return this.monitored;
	}
	
	protected void setMonitored(View monitored) {
		this.monitored = monitored;
		onMonitoredChanged();
	}
	
	protected View getAffected() {
		return this.affected;
	}
	
	/* Override this method to handle setup when the monitored view changes */
	protected void onMonitoredChanged() {
		
	}
	
	Runnable locateMonitored = new Runnable() {		
		@Override
		public void run() {
			// Stops once the view is found, or when the affected view was unregistered in the
			// meantime.
			if(monitored == null && affected != null){ //Still haven't located it
				setMonitored(affected.getRootView().findViewById(getArgs().optInt("monitoredId")));
				if(monitored == null) {
					// With current_poll starting at 10, lookups happen at 500 ms and then every
					// 500 ms: eleven in all, ending around 5.5 seconds. Each failed lookup also
					// calls onMonitoredChanged with null.
					if(--current_poll >= 0) affected.postDelayed(this, POLL_INTERVAL);
				}
			}			
		}
	};
	
	@Override
	public void registerView(View view) {
		this.affected = view;
		current_poll = 10;
		view.postDelayed(locateMonitored, POLL_INTERVAL);
	}

	@Override
	public void unregisterView(View view) {
		affected = null;
		setMonitored(null);
	}
	
}
