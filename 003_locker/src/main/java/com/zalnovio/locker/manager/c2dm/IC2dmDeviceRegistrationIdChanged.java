package com.zalnovio.locker.manager.c2dm;

import com.zalnovio.locker.manager.events.IEvent;

public interface IC2dmDeviceRegistrationIdChanged extends IEvent
{
	public void onRegistrationIdChanged(String newId) ;
	public void onUnregistered() ;
	public void onRegistrationError(String error) ;
}
