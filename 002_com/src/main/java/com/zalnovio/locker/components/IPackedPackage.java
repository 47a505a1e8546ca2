package com.zalnovio.locker.components;

/**
 * Information about a package
 *
 */
public interface IPackedPackage extends IPackageInfo {
	/**
	 * Get download url
	 * @return Package download path
	 */
	String getPackageUrl();
}
