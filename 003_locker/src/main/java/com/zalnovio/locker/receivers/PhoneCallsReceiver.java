/*
 * While the locker is enabled, listens for phone-state broadcasts and relays each state string,
 * together with the original intent, to every IOnPhoneStateChangedListener through the event
 * manager. start registers at once, then subscribes to enabled changes that register or unregister
 * the receiver. The active flag makes repeated calls harmless.
 */
package com.zalnovio.locker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.events.IOnEnabledChangedListener;
import com.zalnovio.locker.manager.events.IOnPhoneStateChangedListener;

public class PhoneCallsReceiver extends BroadcastReceiver implements IOnEnabledChangedListener, IPhoneCallsReceiver {

    /**
     * Tracks registration, so the receiver is never added twice or unregistered while not
     * registered, which would throw.
     */
    boolean active = false;

    @Override
    public void start() {
        // Registers regardless of the current enabled state, and only a later
        // onEnabledChanged(false) removes it.
        registerPhoneCallReceiver();
        IEventManager eventManager = ServiceLocator.getService(IEventManager.class);
        eventManager.addEvent(IOnEnabledChangedListener.class, this, -1);
    }

    void unregisterPhoneCallReceiver() {
        if (!active) return;
        Logger.d("unregisterPhoneCallReceiver");
        IContextProvider contextServices = ServiceLocator.getService(IContextProvider.class);
        Context context = contextServices.getContext();
        context.unregisterReceiver(this);
        active = false;
    }

    void registerPhoneCallReceiver() {
        if (active) return;
        Logger.d("registerPhoneCallReceiver");
        try {
            IntentFilter intentFilter = new IntentFilter();
            // PHONE STATE FILTER
            intentFilter.addAction("android.intent.action.PHONE_STATE");

            IContextProvider contextServices = ServiceLocator.getService(IContextProvider.class);
            Context context = contextServices.getContext();
            context.registerReceiver(this, intentFilter);
            active = true;
        }
        catch (Throwable t){
            // Failure is only logged, leaving active false so a later enable retries.
            Logger.e(t);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The intent and state are copied into final locals so the anonymous executor can capture
        // them.
        final Intent theIntent = intent;
        String action = intent.getAction();

        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            Bundle extras = intent.getExtras();
            // Broadcasts without extras are dropped, but the state string can still be null if
            // that extra is absent.
            if (extras != null) {
                final String state = extras.getString(TelephonyManager.EXTRA_STATE);
                Logger.d("PhoneCallsReceiver- PHONE_STATE is " + state);
                IEventManager eventManager = ServiceLocator.getService(IEventManager.class);
                // The executor runs once per registered listener, and each listener gets the same
                // intent and state.
                eventManager.fireEvent(IOnPhoneStateChangedListener.class, new IEventManager.Executor<IOnPhoneStateChangedListener>() {
                    @Override
                    public void Execute(IOnPhoneStateChangedListener event) {
                        event.OnPhoneStateChanged(theIntent, state);
                    }
                });
            }
        }

    }

    @Override
    public void onEnabledChanged(boolean isEnabled) {
        if (isEnabled) registerPhoneCallReceiver();
        else unregisterPhoneCallReceiver();
    }

}
