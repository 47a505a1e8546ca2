package com.zalnovio.locker.components;

import org.json.JSONObject;

/**
 * Interface for the basic component definition,
 * used by given factories to retrieve data about 
 * the component itself
 *
 */
public interface IComponentDefinition extends IClassDefinition {
	/**
	 * Get the ID of the component definition
	 * @return ID of definition
	 */
	int getId();
	
	/**
	 * Get specific property of component definition
	 * @param propertyName - name of the property
	 * @param defaultValue - a default value to use if none was found
	 * @param <T> - type to cast to
	 * @return The property requested if exists, or the default value
	 */
	@SuppressWarnings("unused")
	<T> T getProperty(String propertyName, T defaultValue);
	
	/**
	 * Get additional arguments defined with the component definition
	 * @return JSON object with arguments
	 */
	JSONObject getArgs();
}
