/*
 * One reported action as a name, a JSON argument object, and a JSON form of the whole.
 */
package com.zalnovio.locker.manager;

import org.json.JSONObject;

public interface IReportAction {
	
	String getAction();
	
	JSONObject getArgs();
	
	JSONObject toJSON();
}
