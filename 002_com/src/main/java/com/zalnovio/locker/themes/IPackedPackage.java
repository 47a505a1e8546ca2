/*
 * Package information for a package listed by a theme, together with its URL.
 */
package com.zalnovio.locker.themes;

import com.zalnovio.locker.components.IPackageInfo;

public interface IPackedPackage extends IPackageInfo {
	public String getPackageUrl();
}
