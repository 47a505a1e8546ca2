package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RingerTest {

	@Test
	public void ringerControlCyclesNormalVibrateSilent() {
		PhoneHost phone = UnlockTest.lockedPhone();
		AudioManager audio = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		View ringer = phone.top().findViewById(115);
		phone.tap(ringer);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		phone.tap(ringer);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals("Silent", ShadowToast.getTextOfLatestToast());
		phone.tap(ringer);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}
}
