package com.zalnovio.locker;

import android.content.Context;

import com.zalnovio.locker.components.ILazyLoader;
import com.zalnovio.locker.manager.IBootStrapper;
import com.zalnovio.locker.manager.IClassProvider;
import com.zalnovio.locker.manager.IQlStateManager;
import com.zalnovio.locker.manager.IServiceLocator;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The IServiceLocator the program creates. A type maps to an instance, a factory or an
 * implementation class; an implementation is created once, on first request, and a lazy loader
 * among them is started as it is created.
 */
public class SimpleServiceLocator implements IServiceLocator {

	private final HashMap<Class<?>, Object> instances = new HashMap<Class<?>, Object>();
	private final HashMap<Class<?>, Class<?>> types = new HashMap<Class<?>, Class<?>>();
	private final HashMap<Class<?>, IFactory<?>> factories = new HashMap<Class<?>, IFactory<?>>();
	private final HashSet<Class<?>> restricted = new HashSet<Class<?>>();

	/**
	 * Sets up the locator and the bootstrap, unless a locator is already set.
	 */
	public static synchronized void init(Context context) {
		if (ServiceLocator.getCurrent() != null)
			return;
		Logger.d("QlLifecycle: SimpleServiceLocator init from " + context);
		SimpleServiceLocator locator = new SimpleServiceLocator();
		ServiceLocator.setCurrent(locator);
		locator.registerService(IClassProvider.class, ClassProvider.class);
		locator.registerService(IBootStrapper.class, ManagerExtractor.class);
		locator.registerService(IQlStateManager.class, QlStateManager.class);
		locator.getService(IBootStrapper.class).start(context.getApplicationContext());
	}

	@Override
	public synchronized <T> void registerService(Class<T> type, Class<? extends T> serviceType) {
		types.put(type, serviceType);
	}

	@Override
	public synchronized <T> T registerService(Class<T> type, T instance) {
		instances.put(type, instance);
		return instance;
	}

	@Override
	public synchronized <T> void registerServiceFactory(Class<T> type, IFactory<? extends T> factory, boolean restrict) {
		if (restricted.contains(type))
			return;
		factories.put(type, factory);
		if (restrict)
			restricted.add(type);
	}

	@Override
	public synchronized <T> void unregisterService(Class<T> type, T instance) {
		if (instances.get(type) == instance)
			instances.remove(type);
	}

	@Override
	public <T> T getService(Class<T> type, Object... constructionData) {
		Object created;
		IFactory<?> factory;
		synchronized (this) {
			Object instance = instances.get(type);
			if (instance != null)
				return type.cast(instance);
			factory = factories.get(type);
			created = null;
			if (factory == null) {
				Class<?> serviceType = types.get(type);
				if (serviceType == null)
					return null;
				try {
					created = serviceType.newInstance();
				} catch (Exception e) {
					throw new IllegalStateException("Cannot create " + serviceType, e);
				}
				instances.put(type, created);
			}
		}
		if (factory != null)
			return type.cast(factory.createObject(constructionData));
		if (created instanceof ILazyLoader)
			((ILazyLoader) created).init();
		return type.cast(created);
	}
}
