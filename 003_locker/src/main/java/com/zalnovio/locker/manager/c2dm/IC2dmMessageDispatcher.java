package com.zalnovio.locker.manager.c2dm;

public interface IC2dmMessageDispatcher
{
	void addObserver(String actionId, IC2dmObserver observer);
	void removeObserver( String actionId, IC2dmObserver observer );
	void stop();
}
