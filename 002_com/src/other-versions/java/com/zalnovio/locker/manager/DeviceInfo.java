/*
 * Reports device and app facts. Model and SDK level are read once at construction, and display
 * width, height and DPI are fetched from the current context on first request and then cached. The
 * device id is cached after its first read. App version, package name, language and country are
 * looked up afresh on each call.
 */
package com.zalnovio.locker.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.phone.IDeviceInfo;
import com.zalnovio.locker.utils.ImageUtils;

import java.util.Locale;

public class DeviceInfo implements IDeviceInfo
{
	private String model;
	private int osVersion;
	private int displayWidth;
	private int displayHeight;
	private int displayDPI;
	private String deviceId;
	
	public DeviceInfo()
	{
		model = Build.MODEL;
		osVersion = Build.VERSION.SDK_INT;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.phone.IDeviceInfo#getModel()
	 */
	@Override
	public String getModel()
	{
		return model;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.phone.IDeviceInfo#getOSVersion()
	 */
	@Override
	public int getOSVersion()
	{
		return osVersion;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.phone.IDeviceInfo#getDisplayWidth()
	 */
	@Override
	public int getDisplayWidth()
	{
		// Zero marks "not yet read", so a reported width of zero would be re-read on every call.
		if(displayWidth == 0)
		{
			IContextProvider contextProvider = (IContextProvider)ServiceLocator.getService(IContextProvider.class);
			Context context = contextProvider.getContext();
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			displayWidth = dm.widthPixels;
		}		
		return displayWidth;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.phone.IDeviceInfo#getDisplayHeight()
	 */
	@Override
	public int getDisplayHeight()
	{
		if(displayHeight == 0)
		{
			IContextProvider contextProvider = (IContextProvider)ServiceLocator.getService(IContextProvider.class);
			Context context = contextProvider.getContext();
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			displayHeight = dm.heightPixels;
		}		
		return displayHeight;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.phone.IDeviceInfo#getDisplayDPI()
	 */
	@Override
	public int getDisplayDPI()
	{
		// DPI comes from ImageUtils.getScreenDensity rather than DisplayMetrics, and is cached
		// under the same zero rule as width and height.
		if(displayDPI == 0)
		{
			IContextProvider contextProvider = (IContextProvider)ServiceLocator.getService(IContextProvider.class);
			Context context = contextProvider.getContext();			
			displayDPI = ImageUtils.getScreenDensity(context);
		}
		return displayDPI;
	}
	
	@Override
	public int getAppVersion()
	{
		IContextProvider contextProvider = (IContextProvider)ServiceLocator.getService(IContextProvider.class);
		Context context = contextProvider.getContext();
		String packageName = context.getPackageName();
		int version = 0;
		try
		{
			// Flags 0 request no extra package data; only versionCode is used.
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			version = info.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{						
		}
		// Stays 0 when the package lookup throws NameNotFoundException.
		return version;
	}
	
	@Override
	public String getAppPackage()
	{
		IContextProvider contextProvider = (IContextProvider)ServiceLocator.getService(IContextProvider.class);
		Context context = contextProvider.getContext();
		String packageName = context.getPackageName();
		String pkg = null;
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			// Returns the name from the PackageInfo of the context's own package, or null if the
			// lookup fails.
			pkg = info.packageName;
		}
		catch (PackageManager.NameNotFoundException e)
		{						
		}
		return pkg;
	}

	@Override
	public String getDeviceId()
	{
		// Null marks "not yet read"; if TelephonyManager returns null, the read repeats on the
		// next call.
		if(deviceId == null)
		{
			IContextProvider contextProvider = (IContextProvider)ServiceLocator.getService(IContextProvider.class);
	        TelephonyManager tm = (TelephonyManager) contextProvider.getContext().getSystemService(Context.TELEPHONY_SERVICE);  
	        deviceId = tm.getDeviceId();		
		}
		 
		return deviceId;
	}
	
	@Override
	public String getLanguage()
	{
		Locale l = Locale.getDefault();
		// Three-letter ISO 639-2 code from the default locale, for example "eng" for English
		// rather than "en".
		return l.getISO3Language();
	}
	
	@Override
	public String getCountry()
	{
		Locale l = Locale.getDefault();
		// Three-letter ISO 3166 country code, for example "USA" rather than "US". It is read from
		// the default locale on every call, so a locale change shows up at once.
		return l.getISO3Country();
	}
}
