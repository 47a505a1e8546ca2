/*
 * ContextActivity whose delegate is the IIntentActivity registered in the ServiceLocator.
 */
package com.zalnovio.locker.activities;

import com.zalnovio.locker.ServiceLocator;

public class IntentActivity extends ContextActivity {
    @Override
    protected IActivity createActivity() {
        return ServiceLocator.getService(IIntentActivity.class);
    }
}
