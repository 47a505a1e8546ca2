/*
 * Delegate type LayoutActivity looks up, adding options-menu creation and menu-opened hooks.
 */
package com.zalnovio.locker.activities;

import android.view.Menu;

public interface ILayoutActivity extends IActivity {
    boolean onCreateOptionsMenu(Menu menu);
    
    boolean onMenuOpened(int featureId, Menu menu);    
	
}
