package com.zalnovio.locker.manager;

/**
 * An update manager handles the checking and downloading of updated
 * photo packages based on a policy
 *
 */
public interface IUpdateManager {
	/**
	 * Check and download a new package using a bootstrapper
	 * @param bootstrapper The bootstrapper to use
	 */
	void checkForUpdate(IBootStrapper bootstrapper);

}
