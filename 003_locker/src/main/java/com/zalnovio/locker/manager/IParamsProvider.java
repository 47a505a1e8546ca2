/*
 * Contract for formatting text with parameters, optionally URL-encoded, plus registering selectors
 * that yield arrays of JSON objects.
 */
package com.zalnovio.locker.manager;

import com.zalnovio.locker.components.ISelector;

import org.json.JSONObject;

public interface IParamsProvider
{
	String formatParams(String text, boolean urlEncode, JSONObject... additionalParams);
	void registerSelector(ISelector<JSONObject[]> selector);
	void unregisterSelector(ISelector<JSONObject[]> selector);
}
