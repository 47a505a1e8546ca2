package com.zalnovio.locker.ui;

import android.app.Dialog;

import com.zalnovio.locker.components.ILazyLoader;

/**
 * Dialog state that is loaded lazily, keyed by its id, and owns the dialog object it shows.
 */
public interface IDialogState extends ILazyLoader {

	String getId();

	Dialog getDialog();
	
	/**
	 * Set initialized (Used by dialog operations to break the async between the thread handling the dialog events and the one trying to get the initialization state)
	 */
	void setInitialized();
	
}
