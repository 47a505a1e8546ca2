package com.zalnovio.locker.manager;

/**
 * Classes definitions used by both the service and the activity to control
 * the behaviour in a generic way
 *
 */
public interface IClassProvider {
	/**
	 * Feature IDs passed to getClass and registerClass; each value must stay unique, since a
	 * duplicate would make two features share one registered class.
	 */
	public static final int CLASS_LOCKER_SERVICE = 0;
	public static final int CLASS_LOCKER_ACTIVITY = 1;
	public static final int CLASS_LAYOUT_ACTIVITY = 2;
	public static final int CLASS_INTENT_ACTIVITY = 3;
	public static final int CLASS_HOME_ACTIVITY = 4;
	public static final int CLASS_LIFE_RECEIVER = 5;
	public static final int CLASS_LAYOUT_DIALOG_ACTIVITY = 6;
	public static final int CLASS_LOCKER_SECURE_ACTIVITY = 7;

	/**
	 * Gets a reference to a class that implements a given feature
	 * @param classFeatureId Class feature ID
	 * @return Reference to the registered class, or null
	 */
	Class<?> getClass(int classFeatureId);

	/**
	 * Registers a reference to an implementation class of a given ID
	 * @param classFeatureId Class feature ID
	 * @param classReference Reference to the class
	 */
	void registerClass(int classFeatureId, Class<?> classReference);
}
