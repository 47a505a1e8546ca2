/*
 * Dispatches events grouped by listener interface: each interface class maps to a weak-keyed map
 * from listener to the number of calls it has left, with -1 meaning no limit. Firing runs every
 * listener through an executor, decrements the counts and drops listeners that used their last
 * call. The manager subscribes itself to context and theme changes. The first usable context gives
 * it an application context, on which it listens for ringer mode broadcasts and turns them into
 * IOnRingerModeChangedListener events.
 */
package com.zalnovio.locker.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.events.IEvent;
import com.zalnovio.locker.manager.events.IOnContextChangeListener;
import com.zalnovio.locker.manager.events.IOnRingerModeChangedListener;
import com.zalnovio.locker.manager.events.IOnThemeChangedListener;
import com.zalnovio.locker.themes.ITheme;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class EventManager implements IEventManager, IOnThemeChangedListener,
		IOnContextChangeListener
{
	private final HashMap<Class<?>, AbstractMap<IEvent, Integer>> events;
	private final IBuilder builder;
	/**
	 * Static, so the theme last reported to any instance is the one runEvent passes when
	 * unregistering disposable listeners.
	 */
	private static ITheme currentTheme;
	private Context mApplicationContext;

	public EventManager()
	{
		events = new HashMap<Class<?>, AbstractMap<IEvent, Integer>>();

		builder = ServiceLocator.getService(IBuilder.class);
		// A recall count of -1 keeps the manager subscribed for its whole lifetime.
		addEvent(IOnContextChangeListener.class, this, -1);
		addEvent(IOnThemeChangedListener.class, this, -1);
	}

	@Override
	public void onContextChanged(Context context)
	{
		if (context != null)
		{
			ensureApplicationContext(context);
		}
	}

	@Override
	public void onThemeChanged(ITheme theme)
	{
		currentTheme = theme;
	}

	private synchronized void ensureApplicationContext(Context context)
	{
		// Only the first non-null application context is kept, so the ringer receiver is
		// registered at most once.
		if (mApplicationContext == null)
		{
			try
			{
				if (context.getApplicationContext() != null)
				{
					mApplicationContext = context.getApplicationContext();
				}
			}
			catch (NullPointerException ex)
			{
			}

			if (mApplicationContext != null)
			{
				BroadcastReceiver receiver = new BroadcastReceiver()
				{

					@Override
					public void onReceive(Context context, Intent intent)
					{
						Runnable rn = new Runnable()
						{
							@Override
							public void run()
							{
								fireEvent(IOnRingerModeChangedListener.class,
										new IEventManager.Executor<IOnRingerModeChangedListener>()
										{
											@Override
											public void Execute(IOnRingerModeChangedListener event)
											{
												event.onModeChanged();
											}
										});
							}
						};

						Context ctex = ServiceLocator.getService(IContextProvider.class)
								.getContext();
						// Events go through the UI thread when the current context is an activity;
						// otherwise they run directly on the receiver's thread.
						if (ctex instanceof Activity)
						{
							((Activity) ctex).runOnUiThread(rn);
						}
						else
						{
							rn.run();
						}
					}
				};
				IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
				mApplicationContext.registerReceiver(receiver, filter);
			}
		}
	}

	/**
	 * Hook for tracking stored listeners; returns the item unchanged.
	 */
	<T> T storeDisposable(T item)
	{
		return item;
	}

	<T extends IEvent> void addListener(AbstractMap<T, Integer> map, T listener, int recalls)
	{
		// Putting a listener that is already present replaces its remaining recall count rather
		// than adding to it.
		map.put(storeDisposable(listener), recalls);
	}

	public static <T> void runEvent(Map<T, Integer> events, IEventManager.Executor<T> executor)
	{
		try
		{
			ArrayList<T> remove = new ArrayList<T>();
			// Iterates a copy of the entries, so count updates and listeners that change
			// subscriptions during a call do not disturb the loop.
			Set<Map.Entry<T, Integer>> items = new HashSet<Map.Entry<T, Integer>>(events.entrySet());
			for (Map.Entry<T, Integer> listener : items)
			{
				T key = listener.getKey();
				if (key != null)
				{
					try
					{
						executor.Execute(key);
					}
					catch (Exception e)
					{
						Logger.e(e);
					}
					Integer value = listener.getValue();
					// Counts tick down once per call. A listener added with 3 is called three
					// times and removed after the third call, and any count of 1 or less other
					// than -1 is removed after its next call.
					if (value != -1)
					{
						if (value <= 1)
						{
							remove.add(listener.getKey());
						}
						else
						{
							events.put(key, value - 1);
						}
					}
				}
			}

			// Removal waits until every listener has been called. IDisposable listeners are also
			// unregistered from the builder with the current theme.
			IBuilder builder = ServiceLocator.getService(IBuilder.class);
			for (T listener : remove)
			{
				events.remove(listener);
				if (listener instanceof IDisposable)
				{
					builder.unregisterDisposable((IDisposable) listener, currentTheme);
				}
			}
		}
		catch (Exception ex)
		{
			Logger.log(Logger.LogLevel.ERROR, ex);
		}
	}

	@Override
	public <T extends IEvent> void addEvent(Class<T> type, T listener, int recalls)
	{
		AbstractMap<IEvent, Integer> map;
		synchronized (events)
		{
			map = events.get(type);
			if (map == null)
			{
				// WeakHashMap keys let an unreferenced listener be collected without an explicit
				// removal.
				map = new WeakHashMap<IEvent, Integer>();
				events.put(type, map);
			}
		}
		addListener(map, listener, recalls);
	}

	@Override
	public <T extends IEvent> void removeEvent(Class<T> type, T listener)
	{
		AbstractMap<? extends IEvent, Integer> map;
		synchronized (events)
		{
			map = events.get(type);
		}
		if (map != null)
		{
			map.remove(listener);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IEvent> void fireEvent(Class<T> type, IEventManager.Executor<T> executor)
	{
		AbstractMap<? extends IEvent, Integer> map;

		synchronized (events)
		{
			map = events.get(type);
		}
		if (map != null)
		{
			// The cast holds because addEvent files each listener only under the map for its own
			// type.
			runEvent((Map<IEvent, Integer>) map, (IEventManager.Executor<IEvent>) executor);
		}
	}
}
