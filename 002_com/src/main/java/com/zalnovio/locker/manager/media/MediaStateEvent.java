package com.zalnovio.locker.manager.media;

import com.zalnovio.locker.manager.IEventManager;

/**
 * Hands one media state change to each MediaStateChangedListener.
 */
class MediaStateEvent implements IEventManager.Executor<MediaStateChangedListener> {
	private final TrackInfo trackInfo;
	private final boolean playing;

	MediaStateEvent(MediaManager manager, TrackInfo trackInfo, boolean playing) {
		this.trackInfo = trackInfo;
		this.playing = playing;
	}

	@Override
	public void Execute(MediaStateChangedListener event) {
		event.stateChanges(trackInfo, playing);
	}
}
