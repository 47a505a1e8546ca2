package com.zalnovio.locker.components;

/**
 * Basic interface describing a class implementation
 */
public interface IClassDefinition extends IPackageInfo {
	/**
	 * Get the class name of the implementation
	 * @return The class name
	 */
	String getClassName();
}
