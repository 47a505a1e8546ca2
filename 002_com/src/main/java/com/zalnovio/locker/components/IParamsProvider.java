/*
 * Keeps registered selectors and formats the parameters for a named service from JSON objects.
 */
package com.zalnovio.locker.components;

import org.json.JSONObject;

public interface IParamsProvider {
	void registerSelector(ISelector selector);
	void unregisterSelector(ISelector selector);
	String formatParams(String serviceName,boolean flattenParams,JSONObject...objects);
}
