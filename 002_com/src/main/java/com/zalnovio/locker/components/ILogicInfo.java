package com.zalnovio.locker.components;

import java.io.File;

/**
 * Basic interface describing on-disk package information
 */
public interface ILogicInfo {
	
	/**
	 * Gets the absolute package path
	 * @return A file path to the absolute location on disk
	 */
	File getPath();
	
	/**
	 * Gets the package identifier used to set up the component
	 * @return The component's package identifier
	 */
	String getPackageName();

	/**
	 * Gets the actual (human-readable) package version
	 * @return The package version
	 */
	String getVersionName();
	/**
	 * Gets the package version code
	 * @return The package version code
	 */
	int getVersionCode();
}
