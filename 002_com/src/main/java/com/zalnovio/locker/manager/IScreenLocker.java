package com.zalnovio.locker.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;

import com.zalnovio.locker.components.ICallback;

/**
 * An interface to integrate with the OS's lock screen manager and its functionality
 * and respond accordingly.
 */
public interface IScreenLocker {

	/**
	 * Activates QL on next opportunity; if screen locker is not supported by current OS, will immediately show lock
	 */
	public void activate();

	/**
	 * Deactivates QL, and removes the lock screen from view if displayed. If wakeUp was specified, wakes the device.
	 */
	public void deactivate(boolean wakeUp);

	/**
	 * Tells whether the lock in use is a secure one.
	 */
	public boolean isSecure();

	/**
	 * The OS's intent to unlock the secure activity from the locker has returned
	 * successfully and with the proper credentials and theoretically there was a UI transition that allows for
	 * a new activity to launch without causing a leak in the system's recents activity list.
	 *
	 * @param complete The callback that must be called to notify if the lock was complete
	 */
	public void unlock(ICallback<Boolean, Exception> complete);

	/**
	 * Is the OS's locker currently active?
	 *
	 * @return whether the OS's locker currently active
	 */
	public boolean isLocked();


	/**
	 * Sets the dialog without a key.
	 */
	public void setDialog(Dialog newDialog);

	/**
	 * Returns true when the key event was consumed and must not reach other handlers.
	 */
	public boolean filterKeyEvent(KeyEvent keyEvent);

	/**
	 * Must run before the other calls; returns whether the locker could be set up with the
	 * application context.
	 */
	public void init(Context applicationContext);

	public void showLock();

	/**
	 * Applies locker window flags when activated and clears them otherwise.
	 */
	public void setWindowParams(Window window,boolean activated);

	public void setWindowAttachParams(Window window,boolean activated);


}
