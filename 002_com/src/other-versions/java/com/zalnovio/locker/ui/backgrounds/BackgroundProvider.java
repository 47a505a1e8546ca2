/*
 * Base for background sources that stores registered change listeners with their priorities and
 * hands them to EventManager whenever a subclass reports a new background.
 */
package com.zalnovio.locker.ui.backgrounds;

import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.manager.EventManager;
import com.zalnovio.locker.ui.IBackgroundProvider;
import com.zalnovio.locker.ui.IBackgroundProvider.IBackgroundChangedListener;

import java.util.HashMap;
import java.util.Map;

public abstract class BackgroundProvider extends Initializable implements
		IBackgroundProvider {

	private Map listeners = new HashMap();

	public void addBackgroundChangedListener(
			IBackgroundChangedListener listener, int priority) {
		// Keyed by listener, so adding the same one again replaces its priority rather than
		// registering it twice.
		listeners.put(listener, Integer.valueOf(priority));
	}

	public void removeBackgroundChangedListener(
			IBackgroundChangedListener listener) {
		listeners.remove(listener);
	}

	protected void onBackgroundChanged() {
		EventManager.runEvent(listeners, new BackgroundChangedNotifier(this));
	}

}
