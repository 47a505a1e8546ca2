package com.zalnovio.locker.components;

/**
 * Supply whoever wants to know with information about a component
 *
 */
public interface IDescribeMyself {

	/**
	 * @return human-readable name of the object
	 */
	String getName();

	/**
	 * @return human-readable description of this object
	 */
	String getDescription();

}
