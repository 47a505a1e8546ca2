/*
 * Wraps one reported action as a JSON object that is built once in the constructor. The object
 * holds a timestamp in seconds, the action name and the params if there are any. The getters
 * return the stored name, the params and that same object.
 */
package com.zalnovio.locker.reports;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionReport implements IReportAction {

	private static final String KEY_TIMESTAMP = "timestamp";
	private static final String KEY_ACTION = "action";
	private static final String KEY_PARAMS = "params";
	
	private JSONObject mJSONObj = new JSONObject();
	
	private final String mAction;
	private final JSONObject mParams;

	public ActionReport(String action, JSONObject params) {
		mAction = action;
		mParams = params;
		try {
			// Integer division drops the milliseconds, so 12999 ms becomes 12.
			mJSONObj.put(KEY_TIMESTAMP, System.currentTimeMillis() / 1000);
			mJSONObj.put(KEY_ACTION, action);
			if (params != null) {
				mJSONObj.put(KEY_PARAMS, params);
			}
		} catch (JSONException e) {
			// This really should not happen
			e.printStackTrace();
		}
	}
	
	@Override
	public String getAction() {
		return mAction;
	}

	@Override
	public JSONObject getArgs() {
		return mParams;
	}

	@Override
	public JSONObject toJSON() {
		return mJSONObj;
	}

	@Override
	public int getPriority() {
		// The interface says higher numbers are deleted first, so this action goes after any
		// action with a positive priority.
		return 0;
	}

}
