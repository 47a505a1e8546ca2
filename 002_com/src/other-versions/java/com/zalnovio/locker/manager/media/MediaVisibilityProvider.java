package com.zalnovio.locker.manager.media;

import android.view.View;

import com.zalnovio.locker.ui.IVisibilityProvider;

/**
 * Forwards view registration and unregistration straight to the static MediaVisibilityHelper, and
 * holds no state of its own.
 */
public class MediaVisibilityProvider implements IVisibilityProvider {

	public void registerView(View view) {
		MediaVisibilityHelper.registerView(view);
	}

	public void unregisterView(View view) {
		MediaVisibilityHelper.unregisterView(view);
	}

}
