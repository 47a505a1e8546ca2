package com.zalnovio.locker.components.info;

/**
 * The logic package that the server offers: where to download it, its package and version code.
 */
public interface IBundleInfo extends IInfoProvider
{
	String getPackageName();

	String getPath();

	int getVersionCode();
}
