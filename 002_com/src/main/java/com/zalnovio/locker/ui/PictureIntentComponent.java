/*
 * A picture component that, when its arguments hold an "intent" object, attaches a click listener
 * built from that definition to the inflated image view.
 */
package com.zalnovio.locker.ui;

import android.view.View;

import org.json.JSONObject;

public class PictureIntentComponent extends PictureComponent {

	@Override
	public View inflateView() {
		View view = super.inflateView();
		
		//attach click listener that handles the intent definition
		JSONObject intent = getArgs().optJSONObject("intent");
		// Without an intent object the view keeps whatever click handling it already has.
		if (intent != null) {
			view.setOnClickListener(new IntentClickListener(this, intent));
		}
		
		return view;
	}

}
