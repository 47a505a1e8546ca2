/*
 * Bridges the app to the stock music player through broadcast intents. The constructor registers a
 * MediaStateReceiver for the player's metadata, play-state, completion and queue intents, and
 * samples AudioManager.isMusicActive once. The control methods each broadcast a command intent.
 * trackInfo and musicActive are package-private, so code in the same package can write them, and
 * getTrackInfo and isPlaying simply return whatever they hold. onMediaStateChanged sends a
 * MediaStateEvent to every registered listener through EventManager.
 */
package com.zalnovio.locker.manager.media;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.EventManager;
import com.zalnovio.locker.components.IContextProvider;

import java.io.FileDescriptor;
import java.util.HashMap;

public class MediaManager implements IMediaManager {

	private final Object lock = new Object();
	/**
	 * Keys are the listeners; the value -1 is not read here. Putting the same listener twice
	 * replaces its entry, which is what keeps each listener registered only once.
	 */
	private final HashMap listeners = new HashMap();
	
	private BroadcastReceiver stateReceiver;
	
	MediaTrack trackInfo;
	boolean musicActive;
	private Context context;

	/**
	 * Requires an IContextProvider to be available from ServiceLocator before construction,
	 * because the context is used at once.
	 */
	public MediaManager() {
		stateReceiver = new MediaStateReceiver(this);

		IContextProvider ctxProdider = ServiceLocator.getService(IContextProvider.class);
		context = ctxProdider.getContext();

		IntentFilter iF = new IntentFilter();

		iF.addAction("com.android.music.metachanged");
		iF.addAction("com.android.music.playstatechanged");
		iF.addAction("com.android.music.playbackcomplete");
		iF.addAction("com.android.music.queuechanged");
		
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Only this sample sets musicActive within this class; isPlaying returns it until other
		// code in the package writes the field.
		musicActive = audio.isMusicActive();
		
		context.registerReceiver(stateReceiver, iF);
	}


	public final static String SERVICECMD = "com.android.music.musicservicecommand";
	public final static String CMDNAME = "command";
	public final static String CMDTOGGLEPAUSE = "togglepause";
	public final static String CMDSTOP = "stop";
	public final static String CMDPAUSE = "pause";
	public final static String CMDNEXT = "next";
	public final static String CMDPREVIOUS = "previous";
	
	/**
	 * The player reads the command from the "command" extra of a SERVICECMD broadcast; for
	 * example, next() sends the extra value "next".
	 */
	private void sendCommand( String command ) {
		Intent i = new Intent( SERVICECMD );
		i.putExtra( CMDNAME, command );
		context.sendBroadcast(i);
	}
	
	public void stop() {
		sendCommand( CMDSTOP );
	}

	public void pause() {
		sendCommand( CMDPAUSE );
	}

	public void togglePause() {
		sendCommand( CMDTOGGLEPAUSE );
	}

	public void next() {
		sendCommand( CMDNEXT );
	}

	public void previous() {
		sendCommand( CMDPREVIOUS );
	}

	/**
	 * Yields null when the provider has no art for the album or when any exception occurs. A null
	 * album_id fails while unboxing inside the try, so it also yields null.
	 */
	public Bitmap getAlbumart(Long album_id)
	{
		Bitmap bm = null;
		try 
		{
			Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), album_id);

			ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");

			if (pfd != null) 
			{
				FileDescriptor fd = pfd.getFileDescriptor();
				bm = BitmapFactory.decodeFileDescriptor(fd);
			}
		} 
		catch (Exception e) {
		}
		return bm;
	}

	
	public TrackInfo getTrackInfo() {		
		return trackInfo;
	}
	
	public void registerMediaStateChangedListener(MediaStateChangedListener listener) {
		listeners.put(listener, -1 );
	}
	
	public void unregisterMediaStateChangedListener(MediaStateChangedListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Listeners receive the values passed in here, not the trackInfo and musicActive fields.
	 */
	protected void onMediaStateChanged(TrackInfo trackInfo, boolean playing) {
		EventManager.runEvent(listeners, new MediaStateEvent(this, trackInfo, playing));
	}

	public boolean isPlaying() {	
		return musicActive;
	}
	
}
