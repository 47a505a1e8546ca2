/*
 * Contract for the object that LockerService hands its lifecycle to; attach gives it the hosting
 * Service and the host callbacks.
 */
package com.zalnovio.locker.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public interface ILockerService {
	boolean isStarted();

	void onCreate();

	int onStartCommand(Intent intent, int flags, int startId);

	IBinder onBind(Intent intent);

	void attach(Service v, ILockerServiceHost host);

	void onDestroy();
}
