/*
 * Builds component instances: resolves a class through the overridable getClassDefinition, creates
 * it with its no-argument constructor, records it for disposal under its theme, initializes it if
 * it is IInitializable, then notifies the built listeners. The base class lookup uses the
 * builder's own class loader and a static cache keyed by class name. Disposables are kept per
 * theme in two WeakHashMaps, one holding strong lists and one holding lists of weak references.
 * Build picks between them by the reference level, which defaults to Weak, while
 * registerDisposable always stores strongly. disposeThemeItems disposes and drops both buckets for
 * a theme.
 */
package com.zalnovio.locker.components.builders;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IClassDefinition;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.IInitializable;
import com.zalnovio.locker.manager.EventManager;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.events.IOnComponentBuiltListener;
import com.zalnovio.locker.themes.ITheme;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

public class SimpleBuilder implements IBuilder {
	
	/**
	 * Static and keyed by class name alone, so every SimpleBuilder shares it and entries stay
	 * until clearCache.
	 */
	private static final AbstractMap<String, Class<?>> classHashMap = new HashMap<String, Class<?>>();
    /**
     * The theme keys are weak, so a whole bucket can disappear once its theme is unreachable,
     * while the listed disposables are held strongly.
     */
    final AbstractMap<ITheme, List<IDisposable>> disposables = new WeakHashMap<ITheme, List<IDisposable>>();
    /**
     * Components stored here can be collected before their theme is disposed; cleared references
     * are skipped during disposal.
     */
    final AbstractMap<ITheme, List<WeakReference<IDisposable>>> weak_disposables = new WeakHashMap<ITheme, List<WeakReference<IDisposable>>>();
    private ReferenceLevel mReferenceLevel = ReferenceLevel.Weak;
	/**
	 * The value is the recalls count given to addOnComponentBuiltListener, and keys are weak, so
	 * listeners referenced nowhere else can drop out.
	 */
	private final AbstractMap<IOnComponentBuiltListener, Integer> mOnComponentBuiltListeners = new WeakHashMap<IOnComponentBuiltListener, Integer>();
	final ClassLoader baseLoader;

	
	public SimpleBuilder()
	{
		// getClass() is the runtime class, so a subclass resolves through the loader that loaded
		// the subclass.
		baseLoader = getClass().getClassLoader();
	}
	
	@Override
	public void addOnComponentBuiltListener(IOnComponentBuiltListener listener, int recalls)	{
		mOnComponentBuiltListeners.put(listener, recalls);
	}
	
	@Override
	public void removeOnComponentBuiltListener(IOnComponentBuiltListener listener) {
		mOnComponentBuiltListeners.remove(listener);
	}
	
	
	/**
	 * Returns its argument so Build can notify and return in one step.
	 */
	protected <T> T componentBuilt(final T component) {
		EventManager.runEvent(mOnComponentBuiltListeners, new IEventManager.Executor<IOnComponentBuiltListener>() {
				
			@Override
			public void Execute(IOnComponentBuiltListener event) {
				event.onComponentBuilt(component);							
			}
		});
		return component;
	}

    public void setReferenceLevel(ReferenceLevel level)
    {
        mReferenceLevel = level;
    }

    public ReferenceLevel getReferenceLevel()
    {
        return mReferenceLevel;
    }

    @Override
	public <T> T Build(final IComponentDefinition def, final ITheme theme) {
		
		try
		{
			final Class<?> cls = getClassDefinition(def, theme);
			if(cls == null)
			{
				return null;
			}
			@SuppressWarnings("unchecked")
			final T newInstance = (T)cls.newInstance();
			// The instance is stored before init runs, so it is registered for disposal even if
			// init throws.
			storeDisposable(theme, newInstance, getReferenceLevel());
			if (newInstance instanceof IInitializable)
			{				
				IInitializable initObject = (IInitializable)newInstance;
				initObject.init(def, theme,new IContextProvider() {
                    Context ctex = null;

                    // Lazily wraps the app context so the component sees the resources of its own package
                    @Override
                    public Context getContext() {
                        if (ctex == null) {
                            // Resolved on the first getContext call through the overridable
                            // getResources, so a subclass such as PackageBuilder can supply
                            // archive resources; the wrapper is then reused for this component.
                            final Resources resources = SimpleBuilder.this.getResources(cls);
                            ctex = new ContextWrapper(ServiceLocator.getService(IContextProvider.class).getContext()) {
                                @Override
                                public Resources getResources() {
                                    return resources;
                                }
                            };
                        }
                        return ctex;
                    }
                });
			}
			return componentBuilt(newInstance);
			
		} catch (IllegalAccessException e) {		
			e.printStackTrace();			
		} catch (InstantiationException e) {			
			e.printStackTrace();			
		} 
		
		return null;
		
	}

    public Class<?> getClassDefinition(IClassDefinition definition, ITheme theme)
    {
        try
        {
            String name = definition.getClassName();
            // A cache hit returns the class first stored under this name, whatever loader would
            // resolve it now.
            if(classHashMap.containsKey(name))
                return classHashMap.get(name);
            else
            {
                Class<?> my_class = baseLoader.loadClass(name);
                // This only logs; a long name is still loaded and cached.
                if (name.length() > 60)
                    Logger.w("Very long class name : "+name);
                classHashMap.put(name, my_class);
                return my_class;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public Resources getResources(Class<?> classDefinition)
    {
        return ServiceLocator.getService(IContextProvider.class).getContext().getResources();
    }


	public void registerDisposable(IDisposable disposable, ITheme theme) {
        // Always strong, regardless of the builder's reference level.
        storeDisposable(theme,disposable,ReferenceLevel.Strong);
	}

    @Override
    public void unregisterDisposable(IDisposable disposable, ITheme theme) {
        // Only the strong bucket is searched, and an empty one is created if the theme had none;
        // weak-reference entries are left in place.
        List<IDisposable> list = disposables.get(theme);
        if(list == null) {
            list = new ArrayList<IDisposable>();
            disposables.put(theme, list);
        }
        synchronized (list) {
            list.remove(disposable);
        }
    }

    synchronized void storeDisposable(ITheme theme, Object value, ReferenceLevel level)
    {
        if (value instanceof IDisposable) {
            IDisposable disposable = (IDisposable)value;
            List<IDisposable> list;
            switch(level)
            {
                case Strong:
                    list = disposables.get(theme);
                    if(list == null) {
                        Logger.i("creating strong disposable bucket for theme " + theme.toString());
                        list = new ArrayList<IDisposable>();
                        disposables.put(theme, list);
                    }
                    synchronized (list) {
                        list.add(disposable);
                    }
                    break;
                case Weak:
                    List<WeakReference<IDisposable>> wList = weak_disposables.get(theme);
                    if(wList == null)
                    {
                        Logger.i("creating weak disposable bucket for theme "+theme.toString());
                        wList = new ArrayList<WeakReference<IDisposable>>();
                        weak_disposables.put(theme,wList);
                    }
                    synchronized (wList)
                    {
                        wList.add(new WeakReference<IDisposable>(disposable));
                    }
            }

        }
    }
	
	@Override
	public void disposeThemeItems(ITheme theme) {
		Logger.i("disposing theme "+theme.toString());
		List<IDisposable> items = disposables.get(theme);
		// Strong entries first, then the weak ones that are still reachable, each bucket only if
		// the theme has one. Exceptions from dispose are swallowed so one failure does not stop
		// the others.
		if(items != null)
		{
            synchronized (items)
            {
                for(IDisposable disp : items) {
                    if(disp != null) {
                        try {
                            disp.dispose();
                        }
                        catch (Exception e) {}
                    }
                }
            }
            // The bucket is removed only after every item has been disposed.
            disposables.remove(theme);
		}
            List<WeakReference<IDisposable>> wItems = weak_disposables.get(theme);
            if (wItems == null) weak_disposables.remove(theme);
            else
            {
                try
                {
                    synchronized (wItems)
                    {
                        for (WeakReference<IDisposable> wdisp:wItems)
                        {
                            IDisposable disp = wdisp.get();
                            if (disp!=null)
                                try
                                {
                                    disp.dispose();
                                }
                                catch (Exception e){}
                        }
                    }
                }
                finally
                {
                    // The weak bucket is dropped whether or not the loop completes.
                    weak_disposables.remove(theme);
                }
            }

	}
	
	@Override
	public void disposeItem(IDisposable item, ITheme theme) {
        // Unlike disposeThemeItems, an exception from dispose propagates here, and the item then
        // stays in its list. Only the strong bucket is searched for removal.
        if(item != null) {
            item.dispose();
            List<IDisposable> items = disposables.get(theme);
            if(items != null) {
                items.remove(item);
            }
        }
	}


	@Override
	public void clearCache(){
		classHashMap.clear();
	}


    @Override
    public String getRootPackageName(Class<?> classDefinition)
    {
        // Default root is the class's Java package name; PackageBuilder overrides this with the
        // definition's package for classes it loaded.
        return classDefinition.getPackage().getName();
    }
	
}
