package com.zalnovio.locker.manager.c2dm;

import org.json.JSONObject;

public interface IC2dmObserver
{
	void onGetMessage( String actionId, JSONObject json ) throws Exception;
}
