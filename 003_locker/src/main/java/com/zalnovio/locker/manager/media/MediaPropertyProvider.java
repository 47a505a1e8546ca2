/*
 * Publishes the current media track as a property map to UI containers, and publishes it again
 * whenever the media manager reports a state change. Each provider instance tracks one container,
 * and setContainer moves it out of and into a single static registry that all instances share.
 * That registry is built the first time the nested class is used: it reads the initial track and
 * play state and installs the listener, so the media manager service must be available by then.
 */
package com.zalnovio.locker.manager.media;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.ui.IPropertyConsumer;
import com.zalnovio.locker.ui.IPropertyContainer;
import com.zalnovio.locker.ui.IPropertyProvider;

import java.util.HashMap;
import java.util.HashSet;

public class MediaPropertyProvider implements IPropertyProvider {
    IPropertyContainer mContainer;

    @Override
    public void setContainer(IPropertyContainer container) {
	// The previous container is unregistered first so that a replaced container stops receiving
	// updates.
	if (mContainer != null) {
	    TrackPropertyProvider.unregisterConsumer(mContainer);
	}

	mContainer = container;
	if (container != null) {
	    TrackPropertyProvider.registerConsumer(container);
	}

    }

    static class TrackPropertyProvider {
	private static final HashSet<IPropertyConsumer> consumers = new HashSet<IPropertyConsumer>();
	private static final Object locker = new Object();
	private static HashMap<String, Object> properties;
	static {
	    IMediaManager manager = ServiceLocator.getService(IMediaManager.class);
	    properties = createProperties(manager.getTrackInfo(), manager.isPlaying());
	    manager.registerMediaStateChangedListener(new MediaStateChangedListener() {
		@Override
		public void stateChanges(TrackInfo info, boolean isPlaying) {
		    // The map is rebuilt once, and that same instance is then handed to every consumer.
		    properties = createProperties(info, isPlaying);
		    IPropertyConsumer[] containers;
		    // Copying the set under the lock lets consumers be called outside it, so a consumer
		    // that registers or unregisters during setProperties does not alter the set being
		    // iterated.
		    synchronized (locker) {
			containers = new IPropertyConsumer[consumers.size()];
			containers = consumers.toArray(containers);

		    }
		    for (IPropertyConsumer container : containers) {
			container.setProperties(properties);
		    }
		}
	    });

	}

	static HashMap<String, Object> createProperties(TrackInfo info, boolean isPlaying) {
	    HashMap<String, Object> properties = new HashMap<String, Object>(6);
	    // When there is no track info, only the "playing" key is set.
	    if (info != null) {
		properties.put("track", info.track);
		properties.put("album", info.album);
		properties.put("artist", info.artist);
		properties.put("albumArt", info.getAlbumArt());
		properties.put("id", info.id);
	    }
	    properties.put("playing", isPlaying);

	    return properties;

	}

	static void registerConsumer(IPropertyConsumer consumer) {
	    synchronized (locker) {
		consumers.add(consumer);
	    }
	    // A newly registered consumer gets the latest snapshot at once instead of waiting for the
	    // next state change.
	    if (consumer != null && properties != null) {
		consumer.setProperties(properties);
	    }
	}

	static void unregisterConsumer(IPropertyConsumer consumer) {
	    synchronized (locker) {
		consumers.remove(consumer);
	    }
	}

    }

}
