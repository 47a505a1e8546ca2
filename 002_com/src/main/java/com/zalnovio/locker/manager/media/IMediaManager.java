package com.zalnovio.locker.manager.media;

/**
 * Facade over the system music player. Commands are fire-and-forget and state is reported back
 * through registered listeners.
 */
public interface IMediaManager {
	
	/**Returns information about the current track.
	 * @return null if no track information is available
	 */
	public TrackInfo getTrackInfo();
	
	/**Checks current music player state.
	 * if media player stoped returns false otherwise true.
	 * @return indication if music player is playing
	 */
	public boolean isPlaying();

	/**Stops playing current audio
	 */
	public void stop();

	/**Pauses the playing of the current audio
	 */
	public void pause();

	/**Changes the audio from pause to play and vise versa 
	 */
	public void togglePause();

	/**Play the next audio in the play queue
	 */
	public void next();

	/**Play the previous audio in the play queue
	 */
	public void previous();

	/**Registers a listener to receive Media event.
	 * each listener will be registred only once
	 */
	public void registerMediaStateChangedListener(MediaStateChangedListener listener);
	
	/**Unregisters a listener from receiving Media event.
	 */
	public void unregisterMediaStateChangedListener(MediaStateChangedListener listener);
}
