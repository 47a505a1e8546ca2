package com.zalnovio.locker.manager;

/**
 * An interface that allows components to request and obtain an object that can give them services, given the service type.
 * The service locator needs to be initialized with a builder to specify the implementation of the service.
 * The builder specifies the relevant implementation of the service, and it should not be changed at runtime.
 */
public interface IServiceLocator {
	/**
	 * Register a type's implementation for when an object of that type is requested.
	 * Note: the service provider must know how to construct the type: no args constructor or a map of factories.
	 * Only one mapping is allowed at a time. The typeToService mapping needs to be initialized by the locator's developer.
	 *
	 * @param type An object that describes the type
	 * @param serviceType An object that describes the type's implementation
	 */
	public <T> void registerService(Class<T> type, Class<? extends T> serviceType);

	/**
	 * Associates a type with a specific service instance if needed, and returns a pointer to the service.
	 * Only one mapping is allowed at a time.
	 *
	 * @param type An object that describes the type
	 * @param instance instance of a service
	 * @return A pointer to the associated instance
	 */
	public <T> T registerService(Class<T> type, T instance);

	/**
	 * Register a type's factory.
	 *
	 * @param type An object that describes the type
	 * @param factory An object that implements the factory
	 * @param restricted A boolean flag that indicates whether this can be overriden by other implementations of the service factory
	 */
	public <T> void registerServiceFactory(Class<T> type, IFactory<? extends T> factory, boolean restricted);

	/**
	 * Removes the mapping only for the given instance.
	 */
	public <T> void unregisterService(Class<T> type, T instance);

    /**
     * Returns the registered service, passing constructionData to a factory when one builds the
     * instance.
     */
    public <T> T getService(Class<T> type, Object... constructionData);

    /**
     * Abstract factory interface. Implement to describe how an instance of a Type can be created
     * @param <T> An object this factory is specialized in creating
     */
	public interface IFactory<T> {
    	/**
    	 * Receives the construction data given to getService.
    	 */
    	T createObject(Object... context);
    }
}
