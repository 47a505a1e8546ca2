package com.zalnovio.locker.components;

/**
 * Interface which is used to abstract building of an object
 */
public interface Builder {
	/**
	* Builds object from given json definition
	* 
	* @param definition
	* @return Object
	*/
	public Object Build(Object definition);

}
