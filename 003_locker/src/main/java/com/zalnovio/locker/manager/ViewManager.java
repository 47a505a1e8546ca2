package com.zalnovio.locker.manager;

import com.zalnovio.locker.manager.IViewContainer;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ViewManager implements IViewManager 
{
	private final HashMap<Integer, WeakReference<IViewContainer>> mContainers = new HashMap<Integer, WeakReference<IViewContainer>>();
	final Object locker = new Object();

	@Override
	public void registerViewContainer(int containerId, IViewContainer viewContainer) 
	{
		synchronized (locker) 
		{
			mContainers.put(containerId, new WeakReference<IViewContainer>(viewContainer));
		}
	}

	@Override
	public void unregisterViewContainer(int containerId, IViewContainer viewContainer) 
	{
		synchronized (locker) 
		{
			WeakReference<IViewContainer> ref = mContainers.get(containerId) ;
			if (ref != null) 
			{
				IViewContainer localViewContainer = ref.get();
				if (localViewContainer != null && localViewContainer.equals(viewContainer))
					mContainers.remove(containerId);
			}
		}
	}
	
	@Override
	public IViewContainer getViewContainer( int containerId )
	{
		WeakReference<IViewContainer> ref = mContainers.get(containerId) ;
		if (ref != null) 
			return ref.get() ;
		return null ;
	}
}
