/*
 * Displays a given Android View when asked through showView.
 */
package com.zalnovio.locker.manager;

import android.view.View;

public interface IViewContainer {

	void showView(View view);

}
