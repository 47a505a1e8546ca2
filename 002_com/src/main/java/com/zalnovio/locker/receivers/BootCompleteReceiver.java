/*
 * Starts LockerService for every broadcast it gets, whatever the intent's action, so any delivered
 * broadcast starts it.
 */
package com.zalnovio.locker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalnovio.locker.services.LockerService;

public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, LockerService.class));

	}

}
