package com.zalnovio.locker.manager.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the MediaManager's track and playing flag from the music player's broadcasts, and tells
 * its listeners.
 */
class MediaStateReceiver extends BroadcastReceiver {
	private final MediaManager manager;

	MediaStateReceiver(MediaManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("track")) {
			MediaTrack track = new MediaTrack(manager);
			track.id = intent.getLongExtra("id", -1);
			track.track = intent.getStringExtra("track");
			track.album = intent.getStringExtra("album");
			track.artist = intent.getStringExtra("artist");
			track.albumId = intent.getLongExtra("albumId", -1);
			manager.trackInfo = track;
		}
		if ("com.android.music.playbackcomplete".equals(intent.getAction()))
			manager.musicActive = false;
		else
			manager.musicActive = intent.getBooleanExtra("playing", manager.musicActive);
		manager.onMediaStateChanged(manager.trackInfo, manager.musicActive);
	}
}
