/*
 * Dispatches app events to listeners registered per event type, each with an execution count.
 * Every add method puts a listener into the map for its event and every remove drops it. Every on
 * method builds an executor carrying the event data and hands it, with the matching map, to
 * runEvent, which calls each listener and then decrements or expires its count. onContextChanged
 * also registers a ringer-mode broadcast receiver on the application context, the first time it
 * sees a usable context.
 */
package com.zalnovio.locker.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.zalnovio.locker.manager.events.IOnActivityResultListener;
import com.zalnovio.locker.manager.events.IOnContextChangeListener;
import com.zalnovio.locker.manager.events.IOnInfoChangedListener;
import com.zalnovio.locker.manager.events.IOnLaunchAppShortcutListener;
import com.zalnovio.locker.manager.events.IOnMissedCallsChangesListener;
import com.zalnovio.locker.manager.events.IOnPauseListener;
import com.zalnovio.locker.manager.events.IOnPreferenceChangedListener;
import com.zalnovio.locker.manager.events.IOnResumeListener;
import com.zalnovio.locker.manager.events.IOnRingerModeChangedListener;
import com.zalnovio.locker.manager.events.IOnSmsChangeListener;
import com.zalnovio.locker.manager.events.IOnSmsReceivedListener;
import com.zalnovio.locker.manager.events.IOnThemeChangedListener;
import com.zalnovio.locker.manager.events.IOnUnlockListener;
import com.zalnovio.locker.manager.info.IAppSettings;
import com.zalnovio.locker.phone.sms.ISmsProvider;
import com.zalnovio.locker.themes.ITheme;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Raw maps let one runEvent serve every listener type: keys reach the executor as Object and
 * values are read back as Integer counts.
 */
@SuppressWarnings("rawtypes")
public class EventManager implements IEventManager{

	/**
	 * Per-event listener maps: the key is the listener, the value its remaining execution count,
	 * with -1 meaning unlimited. Adding the same listener again replaces its count instead of
	 * adding a second entry. Listeners stay strongly referenced until removed or counted out.
	 */
	private final AbstractMap smsChangeListeners = new HashMap();
	private final AbstractMap pauseListeners = new HashMap();
	private final AbstractMap contextChangeListeners = new HashMap();
	private final AbstractMap ringerModeListeners = new HashMap();
	private final AbstractMap resumeListeners = new HashMap();
	private final AbstractMap smsReceivedListeners = new HashMap();
	private final AbstractMap activityResultListeners = new HashMap();
	private final AbstractMap missedCallsListeners = new HashMap();
	private final AbstractMap themeChangedListeners = new HashMap();
	private final AbstractMap preferenceChangedListeners = new HashMap();
	private final AbstractMap unlockListeners = new HashMap();
	private final AbstractMap infoChangedListeners = new HashMap();
	
	/**
	 * Weak keys: a launch-shortcut listener drops out once nothing else references it, even with a
	 * count of -1.
	 */
	private final WeakHashMap launchAppShortcutListeners = new WeakHashMap();

	/**
	 * Application context kept by the first successful registerRingerModeReceiver; once it is
	 * non-null, later calls register nothing.
	 */
	private Context context;

	/**
	 * Synchronized so two concurrent context changes cannot both see a null field and register two
	 * receivers. If getApplicationContext throws NullPointerException or returns null, the field
	 * stays null and the next onContextChanged tries again.
	 */
	private synchronized void registerRingerModeReceiver(Context context) {
		if (this.context == null) {
			try {
				if (context.getApplicationContext() != null) {
					this.context = context.getApplicationContext();
				}
			} catch (NullPointerException ex) {
			}
			if (this.context != null) {
				RingerModeReceiver receiver = new RingerModeReceiver(this);
				IntentFilter filter = new IntentFilter(
						AudioManager.RINGER_MODE_CHANGED_ACTION);
				this.context.registerReceiver(receiver, filter);
			}
		}

	}
	
	/**
	 * Applies to every add method: -1 keeps the listener until removed, a positive n delivers n
	 * events, and 0 or any other negative value still delivers exactly one; see runEvent.
	 */
	@Override
	public void addOnInfoChangedListener(
			IOnInfoChangedListener receiver, int executionCount) {
		infoChangedListeners.put(receiver, executionCount);
	}
	
	@Override
	public void removeOnInfoChangedListener(
			IOnInfoChangedListener receiver) {
		infoChangedListeners.remove(receiver);
	}

	@Override
	public void addOnSmsChangeListener(IOnSmsChangeListener receiver,
			int executionCount) {
		smsChangeListeners.put(receiver, executionCount);

	}

	@Override
	public void removeOnSmsChangeListener(IOnSmsChangeListener receiver) {
		smsChangeListeners.remove(receiver);
	}

	@Override
	public void addOnPauseListener(IOnPauseListener receiver, int executionCount) {
		pauseListeners.put(receiver, executionCount);
	}

	@Override
	public void removeOnPauseListener(IOnPauseListener receiver) {
		pauseListeners.remove(receiver);
	}

	@Override
	public void addOnUnlockListener(IOnUnlockListener receiver, int executionCount) {
		unlockListeners.put(receiver, executionCount);
	}

	@Override
	public void removeOnUnlockListener(IOnUnlockListener receiver) {
		unlockListeners.remove(receiver);
	}
	
	@Override
	public void addOnContextChangeListener(IOnContextChangeListener receiver,
			int executionCount) {
		contextChangeListeners.put(receiver, executionCount);
	}

	@Override
	public void removeOnContextChangeListener(IOnContextChangeListener receiver) {
		contextChangeListeners.remove(receiver);
	}

	@Override
	public void addOnRingerModeListener(IOnRingerModeChangedListener receiver,
			int executionCount) {
		ringerModeListeners.put(receiver, executionCount);

	}

	@Override
	public void removeOnRingerModeListener(IOnRingerModeChangedListener receiver) {
		ringerModeListeners.remove(receiver);
	}

	@Override
	public void addOnResumeListener(final IOnResumeListener receiver,
			final int executionCount) {
		resumeListeners.put(receiver, executionCount);
	}

	@Override
	public void removeOnResumeListener(IOnResumeListener receiver) {
		resumeListeners.remove(receiver);
	}
	
	@Override
	public void addOnActivityResultListener(IOnActivityResultListener receiver,
			int executionCount) {
		activityResultListeners.put(receiver, executionCount);
	}

	@Override
	public void removeOnActivityResultListener(IOnActivityResultListener receiver) {
		activityResultListeners.remove(receiver);
	}
	
	/**
	 * Goes into the weak map, so the caller must hold its own reference or the listener may vanish
	 * before any event.
	 */
	@Override
	public void addOnLaunchAppShortcutListener(IOnLaunchAppShortcutListener receiver,
			int executionCount) {
		launchAppShortcutListeners.put(receiver, executionCount);
	}

	@Override
	public void removeOnLaunchAppShortcutListener(IOnLaunchAppShortcutListener receiver) {
		launchAppShortcutListeners.remove(receiver);
	}

	@Override
	public void addOnSmsReceivedListener(final IOnSmsReceivedListener receiver,
			final int executionCount) {
		smsReceivedListeners.put(receiver, executionCount);
	}

	@Override
	public void removeOnSmsReceivedListener(IOnSmsReceivedListener receiver) {
		smsReceivedListeners.remove(receiver);
	}
	
	@Override
	public void addOnMissedCallsChangesListener(
			IOnMissedCallsChangesListener receiver, int executionCount) {
		missedCallsListeners.put(receiver, executionCount);
		
	}
	
	@Override
	public void removeOnMissedCallsChangesListener(IOnMissedCallsChangesListener receiver) {
		missedCallsListeners.remove(receiver);
		
	}

	@Override
	public void addOnThemeChangedListener(IOnThemeChangedListener receiver,
			int executionCount) {
		themeChangedListeners.put(receiver, executionCount);
	}
	
	@Override
	public void removeOnThemeChangedListener(IOnThemeChangedListener receiver) {
		themeChangedListeners.remove(receiver);
	}

	@Override
	public void addOnPreferenceChangedListener(IOnPreferenceChangedListener receiver, int executionCount) {
		preferenceChangedListeners.put(receiver, executionCount);
	}
	
	@Override
	public void removeOnPreferenceChangedListener(IOnPreferenceChangedListener receiver) {
		preferenceChangedListeners.remove(receiver);
	}

	/**
	 * Listeners run synchronously on the caller's thread, in HashMap iteration order, which is not
	 * defined.
	 */
	@Override
	public void onPreferenceChanged(IPreferencesManager.Level level, String key) {
		runEvent(preferenceChangedListeners, new PreferenceChangedExecutor(this, level, key));
	}
	
	@Override
	public void onPause(ILockerManager manager) {
		runEvent(pauseListeners, new PauseExecutor(this, manager));
	}

	@Override
	public void onResume(ILockerManager manager) {
		runEvent(resumeListeners, new ResumeExecutor(this, manager));
	}

	@Override
	public void onUnlock() {
		runEvent(unlockListeners, new UnlockExecutor(this));
	}
	
	@Override
	public void onLaunchAppShortcut() {
		runEvent(launchAppShortcutListeners, new LaunchAppShortcutExecutor(this));
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		runEvent(activityResultListeners, new ActivityResultExecutor(this, requestCode, resultCode, data));
	}
	
	@Override
	public void onSmsReceived(ISmsProvider.SmsMessage message) {
		runEvent(smsReceivedListeners, new SmsReceivedExecutor(this, message));
	}
	
	@Override
	public void onMissedCallsChange(int missedCalls) {
		runEvent(missedCallsListeners, new MissedCallsExecutor(this, missedCalls));
	}
	

	/**
	 * Passed to runEvent, which calls Execute once per non-null listener with that listener as
	 * Object; the executors built by the on methods carry the event data.
	 */
	public interface Executor{
		void Execute(Object object);
	}
	
	/**
	 * Iterating a toArray snapshot lets a callback add or remove listeners without a
	 * ConcurrentModificationException; a listener added mid-loop is not called for this event.
	 * Expired listeners are gathered in toDelete and removed after the loop. Example: a count of 3
	 * becomes 2 after the first event and 1 after the second, and the listener is removed after
	 * the third; a count of 1 or 0 is removed after its first delivery.
	 */
	public static void runEvent(Map eventHolder,
			Executor executor) {
		// copy to avoid concurrent modification
		ArrayList toDelete = new ArrayList();
		for (Object entryObject : eventHolder.entrySet().toArray()){		
			Map.Entry entry = (Map.Entry) entryObject;
			Object receiver = entry.getKey();
			// Null keys are skipped: they are neither executed nor counted.
			if(receiver != null){
				// actual execution
				executor.Execute(receiver);
		
				// Read after Execute; the cast relies on every add method storing an autoboxed
				// Integer.
				int executionCount = (Integer) entry.getValue();
		
				// check for removal:
				// -1: keep forever
				// 1 or less: remove
				if (executionCount != -1){
					// Any count other than -1 that is 1 or less expires now; a larger count is
					// written back decremented, which only replaces the value of an existing key.
					if (executionCount <= 1)
						toDelete.add(entry.getKey());
					else
						eventHolder.put(receiver, executionCount - 1);
				}
			}
		}
		// Deferred removal still drops a listener that re-added itself during its own callback.
		for(Object receiver : toDelete)
			eventHolder.remove(receiver);
	}
	
	@Override
	public void onSmsChange(int unreadMessages) {
		runEvent(smsChangeListeners, new SmsChangeExecutor(this, unreadMessages));
	}

	@Override
	public void onThemeChanged(ITheme theme) {
		runEvent(themeChangedListeners, new ThemeChangedExecutor(this, theme));
	}

	@Override
	public void onRingerModeChanged(int ringerMode) {
		runEvent(ringerModeListeners, new RingerModeExecutor(this, ringerMode));
	}

	@Override
	public void onContextChanged(Context context) {
		// A null context skips receiver setup, but listeners are still notified with null.
		if (context != null)
			registerRingerModeReceiver(context);
		runEvent(contextChangeListeners, new ContextChangeExecutor(this, context));
	}

	@Override
	public void onInfoChanged(IAppSettings settings) {
		runEvent(infoChangedListeners, new InfoChangedExecutor(this, settings));
	}
	
}
