package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalnovio.locker.host.PhoneHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	@Test
	public void musicControlSendsTheCommandAndATrackBroadcastShowsTheTitle() {
		PhoneHost phone = UnlockTest.lockedPhone();
		phone.tap(phone.find("Play/Pause"));
		List<Intent> sent = shadowOf(phone.app).getBroadcastIntents();
		Intent command = sent.get(sent.size() - 1);
		assertEquals("com.android.music.musicservicecommand", command.getAction());
		assertEquals("togglepause", command.getStringExtra("command"));
		phone.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Song A").putExtra("artist", "Band").putExtra("playing", true));
		assertTrue(phone.texts().contains("Song A"));
	}
}
