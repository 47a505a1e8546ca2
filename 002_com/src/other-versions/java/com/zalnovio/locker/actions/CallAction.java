/*
 * Places a phone call or opens the dialer, handing the intent to the intent launcher's unlock path
 * with the secure flag inherited from UnlockAction.
 */
package com.zalnovio.locker.actions;

import android.content.Intent;
import android.net.Uri;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IIntentLauncher;

import org.json.JSONException;
import org.json.JSONObject;

public class CallAction extends UnlockAction {

	@Override
	public void execute(Object sender, Object... args) {
		final Intent intent;
		final JSONObject data=new JSONObject();
		
		// A non-null first argument is called directly as a tel: URI, so 5551234 becomes
		// tel:5551234, and the details record tel as true. Otherwise the dialer opens with no
		// number and empty details.
		if (args.length>0 && args[0]!=null) {
			intent=new Intent(Intent.ACTION_CALL);
			intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			Uri uri = Uri.parse("tel:" + args[0].toString()); 
			intent.setData(uri);	
			try {
				data.put("tel", true);
			} catch (JSONException e) {
				Logger.log(LogLevel.ERROR, e.getMessage());
			}
			
		} else {
			intent=new Intent(Intent.ACTION_DIAL);
		}
		IIntentLauncher intentLauncher=(IIntentLauncher) ServiceLocator.getService(IIntentLauncher.class);
		intentLauncher.startActivityWithUnlock(getContext(), intent, isSecure(),new CallActionCallback(this, data));
	}
}
