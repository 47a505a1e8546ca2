/*
 * Home screen whose behaviour comes from the IHomeActivitySymbiont delegate looked up in the
 * ServiceLocator. On creation it forces QuickLaunch to full activity, starts LifeReceiver, and
 * marks the delegate initialized once QlStateManager reports ready.
 */
package com.zalnovio.locker.activities;

import android.os.Bundle;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.QLState;
import com.zalnovio.locker.QlStateManager;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.manager.IQuickLaunch;
import com.zalnovio.locker.receivers.LifeReceiver;
import com.zalnovio.locker.services.QLException;

public class HomeActivity extends ProxyActivity {
    IHomeActivitySymbiont symbiont;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // impl was attached by createActivity either in the constructor or in super.onCreate, so
        // it is available here.
        symbiont = (IHomeActivitySymbiont) impl;

        init();
    }

    private void init() {
        Logger.d("HomeHelper: HomeActivity init");
        IQuickLaunch quickLaunch = ServiceLocator.getService(IQuickLaunch.class);
        // setEnabled is called only when the current state differs, so repeated creations do not
        // reapply it.
        if(quickLaunch.getEnabledState() != IQuickLaunch.EnabledState.FullyActive) {
            quickLaunch.setEnabled(IQuickLaunch.EnabledState.FullyActive);
        }
        // LifeReceiver is given the application context before chooseLife is called.
        LifeReceiver.init(getApplicationContext());
        LifeReceiver.chooseLife(0L);

        QlStateManager.registerReadyCallback(new ICallback<QLState, QLException>() {
            @Override
            public void callback(QLState value) {
                Logger.d("HomeHelper: HomeActivity LockerServiceCallback done initializing");
                // Runs whenever QlStateManager delivers ready, which may be after onCreate has
                // returned.
                symbiont.setInitialized();
            }

            // Errors are ignored, so on failure the delegate is never marked initialized.
            @Override
            public void error(QLException exception) {
            }
        });
    }

    @Override
    protected IActivity createActivity() {
        Logger.d("HomeHelper: HomeActivity createActivity");
        return ServiceLocator.getService(IHomeActivitySymbiont.class);
    }
}
