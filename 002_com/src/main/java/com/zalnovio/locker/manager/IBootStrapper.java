package com.zalnovio.locker.manager;

import android.content.Context;

import com.zalnovio.locker.components.ILogicInfo;

import java.io.File;

/** 
 * Interface for bootstrap and package management
 */
public interface IBootStrapper {
	/**
	 * Get package info about registered package
	 * @return Package information of discovered package
	 */
	ILogicInfo getLogicInfo();
	
	/**
	 * Initializes locker bootstrap and load package from all possible sources 
	 * Note: this function shouldn't be called before  {@link IQuickLaunch#clientConnect()} 
	 * @param context The application context
	 */
	void start(Context context);

	/**
	 * Recheck for better feature package and restart if found
	 */
	void restart();
	
	/**
	 * Stores an on-disk UPD into the bootstrap, and tries to reboot in order to refresh the context. 
	 * This is meant for a photo library upd, and is not expected to work when passed UPDs that were not 
	 * validated ahead of time
	 * 
	 * @param updPath A photo package to store in the bootstrapper
	 * @return Whether or not the component was successfully updated. Photo is marked as updated even if
	 * restart failed, however it will be selected only in the next restart.
	 */ 
	boolean storeLogic(File updPath);

	/**
	 * Tries to register and load a UPD as a logic package from the app's assets
	 * @param callerContext The context to create the package context with
	 * @param assetPath The asset path where the UPD can be loaded from
	 * @param mustSucceed True if the package must be downloaded from the assets, false if failure is acceptable
	 * @return A package info object, indicating whether this UPD was validated, lower in version
	 * than the one in use or whether the validation failed. If returned package version is lower than the minimum
	 * version supported, if returned package version is lower than {@link #getLogicInfo()}'s, or not validated (null version)
	 * the package should be discarded. If the new package was set as the upd then it will be returned. 
	 * Note: even if the package is set as the QL's upd, it still needs to be validated on restart and requires
	 * a reboot in order to become active.
	 */
	ILogicInfo registerAssetPackage(Context callerContext, String assetPath, boolean mustSucceed);
}
