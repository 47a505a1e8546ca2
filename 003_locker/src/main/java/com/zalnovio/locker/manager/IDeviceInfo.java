/*
 * Read-only accessors for device, locale, app and display properties, as strings or integers.
 */
package com.zalnovio.locker.manager;

public interface IDeviceInfo
{
	String getDeviceId();
	String getBrand();
	String getModel();
	String getLanguage();
	String getCountry();
	String getAppName();
	String getAppPackage();
	int getAppVersion();
	int getDisplayWidth();
	int getDisplayHeight();
	int getDisplayDPI();
    int getStatusBarHeight();
	int getOSVersion();
}
