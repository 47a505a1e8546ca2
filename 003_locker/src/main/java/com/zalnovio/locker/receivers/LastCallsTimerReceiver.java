/*
 * Handles the phone-call timer broadcast by having the last-calls manager refresh its contacts
 * list, and ignores any other action.
 */
package com.zalnovio.locker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.ILastCallsManager;

public class LastCallsTimerReceiver extends BroadcastReceiver {

    /**
     * The field is public and non-final, so senders must use this same value, and reassigning it
     * changes which intents onReceive accepts.
     */
    public static String ACTION_TIMER = "CONDUIT_LOCKER_PHONE_CALL_TIMER";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // Calling equals on the constant means a null action is simply ignored instead of
        // throwing.
        if (ACTION_TIMER.equals(action)) {
            Logger.d("PhoneCallsReceiver onReceive - after timer, updatingContactsList");
            ILastCallsManager lastCallsManager = ServiceLocator.getService(ILastCallsManager.class);
            lastCallsManager.updateContactsList();
        }

    }
}
