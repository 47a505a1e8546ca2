package com.zalnovio.locker.ui;

import java.util.Map;

/**
 * Interface to be implemented by plugins who want to provide color for
 * elements in the locker application
 */
public interface IColorProvider {
	/**
	 * Retrieves the color associated with the application.
	 * @param params color provider parameters
	 * @return Hexadecimal representation of a color
	 */
	public String getColor(Map<String, ? extends Object> params);
}
