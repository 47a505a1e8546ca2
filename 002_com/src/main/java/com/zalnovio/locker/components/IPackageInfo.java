package com.zalnovio.locker.components;

/**
 * Information about a package
 *
 */
public interface IPackageInfo {
	/**
	 * Get package identifier
	 * @return Package name/identifier as defined in the UPD
	 */
	String getPackageName();
	/**
	 * Determine whether this reference should be strictly pointing at
	 * a specific version
	 * @return True if the reference must point at this specific version of the package
	 */
	boolean mustBeSpecific();
	/**
	 * Get the requested package version
	 * @return The required version number
	 */
	double getPackageVersion();
}
