package com.zalnovio.locker.manager.locker;

import android.app.Activity;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.manager.IHomeKeyBlocker;

/**
 * Home-key blocking combines a dialog and a key listener tied to one activity.
 */
public class HomeKeyBlocker implements IHomeKeyBlocker {
	private HomeKeyDialog dialog;
	private HomeKeyListener keyListener;
	
	public HomeKeyBlocker() {
	}
	
	@Override
	public void enable(Activity activity) {
		// The dialog is reused across calls. A new one is only made after disable has cleared it.
		if (dialog == null) {
			dialog = new HomeKeyDialog(this, activity);
			dialog.show();
		}
		// The old listener is released before it is replaced, so at most one is active at a time.
		if (keyListener != null) {
			keyListener.release();
			keyListener = null;
		}
		keyListener = new HomeKeyListener(this, activity);
	}

	@Override
	public void disable() {
		if (dialog != null) {
			// A failed dismiss is logged and the dialog reference is still dropped, so the next
			// enable creates a fresh one.
			try {
				dialog.dismiss();
			}
			catch (Throwable ignore) {
				Logger.log(LogLevel.ERROR, ignore);
			}
			dialog = null;
		}
		if (keyListener != null) {
			keyListener.release();
			keyListener = null;
		}
	}
}
