/*
 * Reports device, display and app facts: build data is read once in the constructor, and the rest
 * is fetched on demand through the context provider. Display sizes, status bar height, density and
 * device ID are cached after the first lookup, with 0 or null meaning not yet looked up, so a
 * lookup that yields 0 or null is repeated on every call. App version, package and name are read
 * fresh from the package manager each time.
 */
package com.zalnovio.locker.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.utils.ImageUtils;

import java.util.Locale;

public class DeviceInfo implements IDeviceInfo
{
	private String mModel;
	private String mBrand;

	@Override
	public String getModel()
	{
		return mModel;
	}

	@Override
	public String getBrand()
	{
		return mBrand;
	}

	private String mDeviceId;
	private int mOSVer;
	private int mStatusBarHeight;
	private int mDisplayWidth;
	private int mDisplayHeight;

	public DeviceInfo()
	{
		mBrand = Build.BRAND;
		mModel = Build.MODEL;
		mOSVer = Build.VERSION.SDK_INT;
	}

	@Override
	public int getOSVersion()
	{
		return mOSVer;
	}

	@Override
	public int getDisplayWidth()
	{
		if (mDisplayWidth == 0)
		{
			IContextProvider ctxProv = ServiceLocator.getService(IContextProvider.class);
			DisplayMetrics metrics = ctxProv.getContext().getResources().getDisplayMetrics();
			// Width is the shorter side and height the longer, whatever the orientation: a
			// 1920x1080 landscape metric gives width 1080 and height 1920.
			mDisplayWidth = Math.min(metrics.heightPixels, metrics.widthPixels);
		}

		return mDisplayWidth;
	}

	@Override
	public int getDisplayHeight()
	{
		if (mDisplayHeight == 0)
		{
			IContextProvider ctxProv = ServiceLocator.getService(IContextProvider.class);
			DisplayMetrics metrics = ctxProv.getContext().getResources().getDisplayMetrics();
			mDisplayHeight = Math.max(metrics.heightPixels, metrics.widthPixels);
		}

		return mDisplayHeight;
	}

	@Override
	public int getStatusBarHeight()
	{
		if (mStatusBarHeight == 0)
		{
			IContextProvider ctxProv = ServiceLocator.getService(IContextProvider.class);
			Resources resources = ctxProv.getContext().getResources();

			// Reads the platform's own status bar dimension. If that resource is missing the id is
			// 0, the height stays 0, and the lookup repeats on the next call.
			int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0)
			{
				mStatusBarHeight = resources.getDimensionPixelSize(resourceId);
			}
		}

		return mStatusBarHeight;
	}

	private int mDisplayDPI;

	@Override
	public int getDisplayDPI()
	{
		if (mDisplayDPI == 0)
		{
			IContextProvider ctxProv = ServiceLocator.getService(IContextProvider.class);
			mDisplayDPI = ImageUtils.getScreenDensity(ctxProv.getContext());
		}

		return mDisplayDPI;
	}

	@Override
	public int getAppVersion()
	{
		PackageInfo appInfo = getAppInfo();
		// Returns 0 when the app's own package cannot be found.
		return appInfo == null ? 0 : appInfo.versionCode;
	}

	@Override
	public String getAppPackage()
	{
		PackageInfo appInfo = getAppInfo();
		return appInfo == null ? null : appInfo.packageName;
	}

	@Override
	public String getAppName()
	{
		IContextProvider ctxProv = ServiceLocator.getService(IContextProvider.class);
		Context appContext = ctxProv.getContext().getApplicationContext();
		PackageManager pm = appContext.getPackageManager();

		ApplicationInfo ai;
		try
		{
			ai = pm.getApplicationInfo(appContext.getPackageName(), 0);
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			ai = null;
		}

		// Returns the app's label, or null when the app's own package cannot be resolved.
		return ai != null ? pm.getApplicationLabel(ai).toString() : null;
	}


	/**
	 * Looks up this app's own package and returns null instead of letting NameNotFoundException
	 * propagate.
	 */
	private PackageInfo getAppInfo()
	{
		IContextProvider ctxProv = ServiceLocator.getService(IContextProvider.class);
		Context appContext = ctxProv.getContext().getApplicationContext();
		String packageName = appContext.getPackageName();
		PackageInfo pInfo = null;
		try
		{
			pInfo = appContext.getPackageManager().getPackageInfo(packageName, 0);
		}
		catch (final PackageManager.NameNotFoundException e)
		{
		}

		return pInfo;
	}

	@Override
	public String getDeviceId()
	{
		if (mDeviceId == null)
		{
			IContextProvider ctxProv = ServiceLocator.getService(IContextProvider.class);
			// ANDROID_ID is read once per instance and kept for later calls.
			mDeviceId = Settings.Secure.getString(ctxProv.getContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		return mDeviceId;
	}

	@Override
	public String getLanguage()
	{
		// Gives the three-letter ISO 639-2 code of the default locale, such as "eng", read at call
		// time and not cached.
		return Locale.getDefault().getISO3Language();
	}

	@Override
	public String getCountry()
	{
		// Gives the three-letter ISO 3166 country code of the default locale, such as "USA", read
		// on each call.
		return Locale.getDefault().getISO3Country();
	}

}
