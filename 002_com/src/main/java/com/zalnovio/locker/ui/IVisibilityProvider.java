/*
 * Views are registered with, and later unregistered from, an implementation of this contract.
 */
package com.zalnovio.locker.ui;

import android.view.View;

public interface IVisibilityProvider {
	public void registerView(View view);
	public void unregisterView(View view);
}
