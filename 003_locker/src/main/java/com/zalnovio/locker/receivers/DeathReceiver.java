/*
 * Coordinates apps that share this death broadcast action so that the most recently enabled locker
 * disables the others. When this app's quick launch becomes enabled, it registers for the action
 * and broadcasts its own package name. Any registered instance that hears a different package name
 * turns its own quick launch off. start registers, applies the current enabled state, then
 * subscribes to enabled changes so later toggles re-register or unregister.
 */
package com.zalnovio.locker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IQuickLaunch;
import com.zalnovio.locker.manager.events.IOnEnabledChangedListener;

public class DeathReceiver extends BroadcastReceiver implements IOnEnabledChangedListener, IDeathReceiver {

    private static final String DEATH_INTENT = "CONDUIT_LOCKER_DEATH";
    private static final String EXTRA_SURVIVOR_PACKAGENAME = "survivor_packagename";

    /**
     * True only while registered with the context. Both register and unregister check it first, so
     * the receiver is never added twice or unregistered while not registered, which would throw.
     */
    boolean active = false;
    private String mPackageName;

    public DeathReceiver() {
        // The package name is read once at construction, so ServiceLocator must already supply
        // IContextProvider when this object is created.
        IContextProvider contextServices = ServiceLocator.getService(IContextProvider.class);
        mPackageName = contextServices.getContext().getPackageName();
    }

    @Override
    public void start() {
        Logger.d("start called, addEvent for EnabledChange and registering DeathReceiver");
        registerDeathReceiver();
        // Quick Launch enablement
        IQuickLaunch quickLaunch = ServiceLocator.getService(IQuickLaunch.class);
        // Applying the current state right away sends a notice if quick launch is already enabled.
        // The registration inside it is skipped because it was just done above.
        onEnabledChanged(quickLaunch.isEnabled(true));
        IEventManager eventManager = ServiceLocator.getService(IEventManager.class);
        eventManager.addEvent(IOnEnabledChangedListener.class, this, -1);
    }

    void unregisterDeathReceiver() {
        if (!active) return;

        Logger.d("unregisterDeathReceiver");
        IContextProvider contextServices = ServiceLocator.getService(IContextProvider.class);
        Context context = contextServices.getContext();
        context.unregisterReceiver(this);
        active = false;
    }

    void registerDeathReceiver() {
        if (active) return;

        Logger.d("registerDeathReceiver");
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DEATH_INTENT);

            IContextProvider contextServices = ServiceLocator.getService(IContextProvider.class);
            Context context = contextServices.getContext();
            context.registerReceiver(this, intentFilter);
            active = true;
        } catch (Throwable t) {
            Logger.log(Logger.LogLevel.ERROR, t);
        }
    }

    void SendDeathNotice() {
        Logger.d(mPackageName + " sending death notice");
        Intent i = new Intent();
        i.setAction(DEATH_INTENT);
        i.putExtra(EXTRA_SURVIVOR_PACKAGENAME, mPackageName);

        IContextProvider contextServices = ServiceLocator.getService(IContextProvider.class);
        Context context = contextServices.getContext();
        // This app's own receiver also gets the notice, and the package-name comparison in
        // onReceive keeps it from disabling itself.
        context.sendBroadcast(i);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DEATH_INTENT)) {
            String survivorPackageName = intent.getStringExtra(EXTRA_SURVIVOR_PACKAGENAME);
            Logger.d(mPackageName + " got death notice from " + survivorPackageName);

            //Disable Locker if survivor is NOT mine.
            if (!mPackageName.equals(survivorPackageName)) {
                IQuickLaunch quickLaunch = ServiceLocator.getService(IQuickLaunch.class);
                quickLaunch.setEnabled(false);
            }
        }
    }

    @Override
    public void onEnabledChanged(boolean isEnabled) {
        // Registering before sending keeps this instance listening for later notices, while the
        // notice it sends switches off instances in other packages.
        if (isEnabled) {
            registerDeathReceiver();
            SendDeathNotice();
        }
        else {
            unregisterDeathReceiver();
        }
    }

}
