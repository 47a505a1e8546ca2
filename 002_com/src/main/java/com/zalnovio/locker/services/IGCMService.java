/*
 * Receiver for the GCM callbacks that GCMIntentService passes on, with one method per callback of
 * the base service.
 */
package com.zalnovio.locker.services;

import android.content.Context;
import android.content.Intent;

public interface IGCMService {
	void onMessage(final Context context, final Intent intent);
	void onError(final Context context, final String errorId);
	void onRegistered(final Context context, final String registrationId);
	void onUnregistered(final Context context, final String registrationId);
}
