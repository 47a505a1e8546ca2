/*
 * Keeps, for each key, a list of weakly referenced listeners and invokes them through an executor
 * when that key's event fires. Only weak references are stored, so a listener that nothing else
 * references can be collected; it is then pruned during the next fire.
 */
package com.zalnovio.locker.manager;

import com.zalnovio.locker.Logger;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventHelper<K, V>
{
	private final AbstractMap<K, List<WeakReference<V>>> changeEvents;
	
	public EventHelper()
	{
		changeEvents = new HashMap<K, List<WeakReference<V>>>();
	}
	
	/**
	 * Adding the same listener twice stores two entries, so it is called twice per fire and needs
	 * two removals.
	 */
	public void addListener(K key, V listener)
	{
		List<WeakReference<V>> callbacks;
		
		synchronized (changeEvents)
		{
			callbacks = changeEvents.get(key);
		}
		
		if (callbacks == null)
		{
			callbacks = new ArrayList<WeakReference<V>>();
			
			changeEvents.put(key, callbacks);
		}
		
		synchronized (callbacks)
		{
			callbacks.add(new WeakReference<V>(listener));
		}
	}
	
	public void removeListener(K key, V listener)
	{
		List<WeakReference<V>> callbacks;
		
		synchronized (changeEvents)
		{
			callbacks = changeEvents.get(key);
		}
		
		if (callbacks != null)
		{
			for (WeakReference<V> wr : callbacks)
			{
				// Matches by identity and removes only the first matching entry. The key itself is
				// dropped once its list is empty.
				if (wr.get() == listener)
				{
					synchronized (callbacks)
					{
						callbacks.remove(wr);
					}
					
					if (callbacks.size() == 0)
					{
						synchronized (changeEvents)
						{
							changeEvents.remove(key);
						}
					}
					
					break;
				}
			}
		}
	}
	
	public void fireEvent(K key, IEventManager.Executor<V> executor)
	{
		List<WeakReference<V>> callbacks;
		synchronized (changeEvents)
		{
			callbacks = changeEvents.get(key);
		}
		
		if (callbacks != null)
		{
			ArrayList<WeakReference<V>> remove = new ArrayList<WeakReference<V>>();
			synchronized (callbacks)
			{
				// A listener that throws is logged and the loop carries on with the rest. Cleared
				// references are collected and removed only after the loop.
				for (WeakReference<V> wr : callbacks)
				{
					V run = wr.get();
					if (run == null)
					{
						remove.add(wr);
					}
					else
					{
						try
						{
							 executor.Execute(run);
						}
						catch (Exception ex)
						{
							Logger.e(ex);
						}
					}
				}
				
				callbacks.removeAll(remove);
			}
		}
	}
}
