/*
 * Cycles the device ringer mode through a configured list each time it runs. onInitComplete reads
 * the list and optional per-mode images. execute reads the current mode, applies the next one,
 * reports it as ringerToggle, vibrates briefly and shows a toast, using a custom layout when that
 * mode has an image.
 */
package com.zalnovio.locker.actions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.utils.ImageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RingerModeToggler extends ActionBase {

	/**
	 * Indexed by the ringer mode constants, which are 0 for silent, 1 for vibrate and 2 for
	 * normal, so each slot holds one mode's image or null.
	 */
	private Drawable[] modeImages=new Drawable[3];
	private AudioManager audioManager;
	
	private Vibrator vibrator;
	private int[] states={
			AudioManager.RINGER_MODE_NORMAL,
			AudioManager.RINGER_MODE_VIBRATE,
			AudioManager.RINGER_MODE_SILENT
	};
	
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		final JSONObject args=getArgs();
		final ITheme theme=getTheme();
		vibrator=(Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		audioManager=(AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		JSONArray statesArray=getArgs().optJSONArray("states");
		if (statesArray!=null) {
			states=new int[statesArray.length()];
			for (int i = 0; i < statesArray.length(); i++) {
				// optInt yields 0, the silent mode, for an entry that isn't a number.
				states[i]=statesArray.optInt(i);
			}
		}
		vibrator=(Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		audioManager=(AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE); 
		// Each image argument must be a JSON object if present, because opt returns the raw value
		// and the cast fails for anything else.
		final JSONObject vibrateImage=(JSONObject)args.opt("vibrateImage");
		if (vibrateImage!=null)
			modeImages[AudioManager.RINGER_MODE_VIBRATE]=ImageUtils.createBitmap(getContext(), vibrateImage, theme);
		final JSONObject silentImage=(JSONObject)args.opt("silentImage");
		if (silentImage!=null)
			modeImages[AudioManager.RINGER_MODE_SILENT]=ImageUtils.createBitmap(getContext(), silentImage, theme);
		final JSONObject normalImage=(JSONObject)args.opt("normalImage");
		if (normalImage!=null)
			modeImages[AudioManager.RINGER_MODE_NORMAL]=ImageUtils.createBitmap(getContext(), normalImage, theme);
		

	}
	
	@Override
	public void execute(Object sender, Object... args) {
		final int ringerMode=audioManager.getRingerMode();
		// move to the state following the current one, or to the first state if the current one is not listed
		int newRingerMode=states[0];
		// With the default order and the ringer on vibrate, the match at index 1 gives silent.
		// From silent, index 2 wraps to (2+1)%3 = 0, which is normal.
		for (int i = 0; i < states.length; i++) {
			if (states[i]==ringerMode) {
				newRingerMode=states[(i+1)%states.length];
				break;
			}
			
		}
		audioManager.setRingerMode(newRingerMode);	
		String ringer=null;
		
		try {
			JSONObject data=new JSONObject("{\"mode\":"+newRingerMode+"}");
			logAction("ringerToggle", data);
		} catch (JSONException e) {
			Logger.log(LogLevel.ERROR, e.getMessage());
		}
		
		// Each mode gets its own vibration length in milliseconds: 10 for normal, 30 for silent
		// and 100 for vibrate.
		switch (newRingerMode) {
		case AudioManager.RINGER_MODE_NORMAL:
			ringer="Normal ringer";
			vibrator.vibrate(10);
			break;
		case AudioManager.RINGER_MODE_SILENT:
			ringer="Silent";
			vibrator.vibrate(30);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			ringer="Vibrate";
			vibrator.vibrate(100);
			break;
			
		default:
			break;
		}
		Toast toast=Toast.makeText(getContext(), ringer, 200);
		Drawable image=modeImages[newRingerMode];
		// Without an image for the new mode, the toast keeps its default text-only look. With one,
		// a vertical layout showing the image above the white mode name replaces the toast's view.
		if (image!=null) {
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(10, 10, 10, 10);
			ImageView imageView = new ImageView(getContext());
			imageView.setImageDrawable(image);
			layout.addView(imageView);
			TextView txt = new TextView(getContext());
			txt.setText(ringer);
			txt.setTextColor(Color.WHITE);
			txt.setGravity(Gravity.CENTER);
			txt.setTextSize(18f);
			layout.addView(txt);
			layout.setBackgroundResource(android.R.drawable.toast_frame);
			toast.setView(layout);
		}
		toast.show();
	
	}
	
}
