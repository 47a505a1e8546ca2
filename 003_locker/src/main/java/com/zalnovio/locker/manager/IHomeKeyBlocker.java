/*
 * Contract for turning home-key blocking on and off for an activity, with view exclusion, focus
 * and soft-keyboard control.
 */
package com.zalnovio.locker.manager;

import android.app.Activity;
import android.view.View;

public interface IHomeKeyBlocker
{
	void enable(Activity activity);
	void disable();
	void exclude(View root);
    boolean hasFocus();
    void toggleSoftInput(View view, boolean shouldShow);
}
