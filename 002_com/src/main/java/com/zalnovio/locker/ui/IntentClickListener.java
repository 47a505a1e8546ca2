package com.zalnovio.locker.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IIntentLauncher;

import org.json.JSONObject;

/**
 * Starts, with an unlock, the intent that a component's "intent" argument describes (action, data,
 * type, component).
 */
class IntentClickListener implements View.OnClickListener {

	private final JSONObject definition;

	IntentClickListener(ComponentBase component, JSONObject definition) {
		this.definition = definition;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		String action = definition.optString("action", null);
		String data = definition.optString("data", null);
		String type = definition.optString("type", null);
		String name = definition.optString("component", null);
		if (action != null)
			intent.setAction(action);
		if (data != null || type != null)
			intent.setDataAndType(data == null ? null : Uri.parse(data), type);
		if (name != null)
			intent.setComponent(ComponentName.unflattenFromString(name));
		ServiceLocator.getService(IIntentLauncher.class).startActivityWithUnlock(view.getContext(), intent, false, null);
	}
}
