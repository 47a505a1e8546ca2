/*
 * Enabled against a specific Activity and disabled without arguments.
 */
package com.zalnovio.locker.manager;

import android.app.Activity;

public interface IHomeKeyBlocker {
	
	void enable(Activity activity);

	void disable();

}
