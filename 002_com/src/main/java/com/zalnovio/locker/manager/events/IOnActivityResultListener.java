package com.zalnovio.locker.manager.events;

import android.content.Intent;

/**
 * Receives the result of an activity started for a result, with the request code, result code and
 * returned data.
 */
public interface IOnActivityResultListener extends IEvent
{
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
