/*
 * Shows or hides registered views depending on whether media is playing. All provider instances
 * share one static view set. The play state is read once when the nested class loads, then checked
 * again only on the first resume after an unlock, and at that point every registered view is
 * updated. Views are VISIBLE while playing and INVISIBLE otherwise, so they keep their layout
 * space.
 */
package com.zalnovio.locker.manager.media;

import android.view.View;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.manager.events.IOnResumeListener;
import com.zalnovio.locker.manager.events.IOnUnlockListener;
import com.zalnovio.locker.ui.IVisibilityProvider;

import java.util.HashSet;

public class MediaVisibilityProvider implements IVisibilityProvider {

    @Override
    public void registerView(View view) {
	VisibilityProvider.registerView(view);

    }

    @Override
    public void unregisterView(View view) {
	VisibilityProvider.unregisterView(view);

    }

    static class VisibilityProvider {
	private static final HashSet<View> views = new HashSet<View>();
	private static final Object locker = new Object();
	private static boolean mIsConnected;
	public static boolean requiresCheck;
	static {
	    IMediaManager mediaManager = (IMediaManager) ServiceLocator
		    .getService(IMediaManager.class);
	    mIsConnected = mediaManager.isPlaying();
	    IEventManager eventManager = ServiceLocator.getService(IEventManager.class);
	    eventManager.addEvent(IOnUnlockListener.class, new IOnUnlockListener() {
		@Override
		public void onUnlock() {
		    // This only marks that a check is needed; the media state is read later, on resume.
		    requiresCheck = true;
		}
	    }, 0);
	    eventManager.addEvent(IOnResumeListener.class, new IOnResumeListener() {
		@Override
		public void onResume(ILockerManager manager) {
		    if (requiresCheck) {
			// Clearing the flag first means later resumes skip the check until another unlock sets
			// it again.
			requiresCheck = false;
			mIsConnected = mediaManager.isPlaying();
			View[] v;
			// Taking a snapshot under the lock lets setVisibility run without holding it.
			synchronized (locker) {
			    v = new View[views.size()];
			    v = views.toArray(v);

			}
			for (View view : v) {
			    view.setVisibility(mIsConnected ? View.VISIBLE : View.INVISIBLE);
			}
		    }
		}
	    }, -1);

	}

	static void registerView(View view) {
	    synchronized (locker) {
		views.add(view);
	    }
	    // The current state is applied at once, so a new view does not wait for the next unlock
	    // and resume.
	    if (view != null)
		view.setVisibility(mIsConnected ? View.VISIBLE : View.INVISIBLE);
	}

	static void unregisterView(View view) {
	    synchronized (locker) {
		views.remove(view);
	    }
	}
    }
}
