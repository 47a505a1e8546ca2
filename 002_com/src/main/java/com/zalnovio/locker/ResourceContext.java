package com.zalnovio.locker;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * A context whose resources are those of another package, so that views inflated in it resolve
 * their references against that package.
 */
class ResourceContext extends ContextWrapper {
	private final Resources resources;

	ResourceContext(Context base, Resources resources) {
		super(base);
		this.resources = resources;
	}

	@Override
	public Resources getResources() {
		return resources;
	}

	@Override
	public AssetManager getAssets() {
		return resources.getAssets();
	}
}
