package com.zalnovio.locker.host;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Robolectric only records a bind; this hands each bind and unbind to the phone (PhoneHost), which
 * then does Android's part: it creates the service, asks it for its binder and connects the caller.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ServiceBinding extends ShadowContextImpl {

	static final List<Object[]> binds = new ArrayList<Object[]>();
	static final List<ServiceConnection> unbinds = new ArrayList<ServiceConnection>();

	@Implementation
	protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
		// Android binds only a service that it finds.
		if (RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0) == null)
			return false;
		binds.add(new Object[] { intent, connection });
		return true;
	}

	@Implementation
	protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
		return bindService(intent, connection, flags);
	}

	@Implementation
	protected void unbindService(ServiceConnection connection) {
		unbinds.add(connection);
	}
}
