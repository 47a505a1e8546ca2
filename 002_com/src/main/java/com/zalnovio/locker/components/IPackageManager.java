/*
 * Checks for, locates and stores local copies of packages described by IPackageInfo.
 */
package com.zalnovio.locker.components;

import java.io.File;
import java.io.InputStream;

public interface IPackageManager {
	
	public boolean packageAvailable(IPackageInfo info);

	public File getLocalPackage(IPackageInfo info);
	
	public void storePackage(IPackageInfo info,InputStream is);
}
