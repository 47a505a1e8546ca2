/*
 * ContextActivity backed by an ILayoutActivity delegate, which also receives options-menu
 * callbacks. Without such a delegate the default Activity menu behaviour applies.
 */
package com.zalnovio.locker.activities;

import android.view.Menu;

import com.zalnovio.locker.ServiceLocator;

public class LayoutActivity extends ContextActivity {
    @Override
    protected IActivity createActivity() {
        return ServiceLocator.getService(ILayoutActivity.class);
    }
    
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // The delegate is notified, but its return value is ignored and the default result is
        // returned.
        if(impl instanceof ILayoutActivity){
            ((ILayoutActivity)impl).onMenuOpened(featureId, menu);
        }
        return super.onMenuOpened(featureId, menu);
    }
    
    @Override    
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A layout delegate decides alone whether the menu is shown; the default is not consulted
        // then.
        return impl instanceof ILayoutActivity ? ((ILayoutActivity)impl).onCreateOptionsMenu(menu) : super.onCreateOptionsMenu(menu);
    }
}
