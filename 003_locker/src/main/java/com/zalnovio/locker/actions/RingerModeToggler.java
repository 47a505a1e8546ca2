/*
 * Cycles the phone's ringer mode through a configurable list of modes. It gives a short vibration
 * and shows a toast for the new mode, then tells ringer listeners. onInitComplete reads the
 * optional order of modes and one icon per mode. execute finds the current mode, moves to the next
 * one, logs it and shows feedback. The event manager then informs every
 * IOnRingerModeChangedListener of the change.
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
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.events.IOnRingerModeChangedListener;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.utils.ImageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RingerModeToggler extends ActionBase {
	private AudioManager mAudioMgr;
	/**
	 * Indexed by the AudioManager ringer mode value itself: silent 0, vibrate 1, normal 2.
	 */
	private Drawable[] mStateImage = new Drawable[3];
	/**
	 * Default cycle is normal, then vibrate, then silent, then back to normal.
	 */
	private int states[] = new int[] {AudioManager.RINGER_MODE_NORMAL,AudioManager.RINGER_MODE_VIBRATE,AudioManager.RINGER_MODE_SILENT };
	private Vibrator vibrator;


	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		JSONObject args = getArgs();
		ITheme theme = getTheme();
		vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
		mAudioMgr = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
		JSONArray jStates = getArgs().optJSONArray("states");
		if (jStates != null){
			// A "states" array replaces the default order entirely. Entries that are not numbers
			// read as 0, which is silent mode.
			states = new int[jStates.length()];
			for(int i = 0; i < jStates.length(); i++){
				states[i] = jStates.optInt(i);
			}
		}

		// Each icon is optional; a mode without one gets a plain text toast.
		JSONObject silentImage = (JSONObject)args.opt("vibrateImage");
		if (silentImage != null)
			mStateImage[1] = ImageUtils.createBitmap(getContext(), silentImage, theme);

		silentImage = (JSONObject)args.opt("silentImage");
		if (silentImage != null)
			mStateImage[0] = ImageUtils.createBitmap(getContext(), silentImage, theme);

		silentImage = (JSONObject)args.opt("normalImage");
		if (silentImage != null)
			mStateImage[2] = ImageUtils.createBitmap(getContext(), silentImage, theme);

	}

	@Override
	public void execute(Object caller, Object... params) {
		// Works from the mode the system reports now, so changes made outside this action are
		// picked up.
		int next = getNextState(mAudioMgr.getRingerMode());
		mAudioMgr.setRingerMode(next);
		try {
			logAction("ringerToggle", new JSONObject("{\"mode\":"+next+"}"));
		} catch (JSONException e) {
			Logger.log(Logger.LogLevel.ERROR, e.getMessage());
		}
		CharSequence txt = null;
		// Each mode gets its own vibration length in milliseconds, so the modes feel different: 30
		// for silent, 10 for normal and 100 for vibrate.
		switch (next) {
		case AudioManager.RINGER_MODE_SILENT:
			txt = "Silent";
			vibrate(30);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			txt = "Normal ringer";
			vibrate(10);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			txt = "Vibrate";
			vibrate(100);
			break;
		}
		// Starts as a plain text toast; when the mode has an icon, a custom view with the icon
		// above the text replaces it.
		Toast toast = Toast.makeText(getContext(), txt, 200);
		Drawable image = mStateImage[next];
		if (image != null) {
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(10, 10, 10, 10);
			ImageView imageView = new ImageView(getContext());
			imageView.setImageDrawable(image);
			layout.addView(imageView);
			TextView textView = new TextView(getContext());
			textView.setText(txt);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(18);
			layout.addView(textView);
			layout.setBackgroundResource(android.R.drawable.toast_frame);
			toast.setView(layout);
		}
		toast.show();
		ServiceLocator.getService(IEventManager.class).fireEvent(IOnRingerModeChangedListener.class, new IEventManager.Executor<IOnRingerModeChangedListener>() {
			
			@Override
			public void Execute(IOnRingerModeChangedListener event) {
				event.onModeChanged();
				
			}
		});
		
	}

	private void vibrate(long time) {
		// The shared "IsVibrate" setting defaults to true, so feedback vibrates unless it has been
		// turned off.
		boolean vibrate = ServiceLocator.getService(IPreferencesManager.class).getBooleanSetting(IPreferencesManager.Level.SHARED, "IsVibrate", true);
		if (vibrate)
			vibrator.vibrate(time);
	}
	
	/**
	 * Returns the entry after the current mode, wrapping to the start. With the default order,
	 * vibrate at index 1 gives silent, and silent at index 2 wraps to normal.
	 */
	private int getNextState(int state){
		for(int handledIndex = 0; handledIndex < states.length;  handledIndex++){
			if (states[handledIndex] == state)
				return states[(handledIndex + 1) % states.length ];
		}
		// A current mode that is not in the list goes to the first entry.
		return states[0];
	}
}
