/*
 * Receives GCM push broadcasts and hands them to GCMIntentService, whose class name the base
 * receiver asks for.
 */
package com.zalnovio.locker.receivers;

import android.content.Context;

import com.zalnovio.locker.services.GCMIntentService;
import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Handle GCM push notification from PUSH notifications 
 *
 */
public class GCMReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		// The fully qualified name is what the base class uses to start the service.
		return GCMIntentService.class.getName();
	}
}
