/*
 * Stores package files in app storage and answers whether a requested package is present, using
 * the package table for lookups. The table is fetched from the database manager in the
 * constructor, so that service and its table must be registered before construction. Each request
 * is matched by name, version and the request's mustBeSpecific flag, so an exact request and an
 * at-least request can resolve to different files.
 */
package com.zalnovio.locker.manager.packages;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.IPackageInfo;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.manager.IDBManager;
import com.zalnovio.locker.components.IPackageManager;
import com.zalnovio.locker.manager.packages.PackageDBTable.PackageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PackageManager implements IPackageManager {

    final IDBManager dbManager;
    PackageDBTable mPackageTable;

    public PackageManager() {
	dbManager = ServiceLocator.getService(IDBManager.class);
	mPackageTable = (PackageDBTable) dbManager.getTable(PackageDBTable.TABLE_NAME);
    }

    @Override
    public boolean packageAvailable(IPackageInfo packageInfo) {
	PackageInfo info = getPackageInfo(packageInfo);
	// findPackage already skips rows whose file is missing; this checks the file again at call
	// time.
	return (info != null && info.path.exists());
    }

    @Override
    public File getLocalPackage(IPackageInfo packageInfo) {
	PackageInfo info = getPackageInfo(packageInfo);
	return (info != null) ? info.path : null;
    }

    private PackageInfo getPackageInfo(IPackageInfo packageInfo) {
	return mPackageTable.findPackage(packageInfo.getPackageName(),
		packageInfo.getPackageVersion(), packageInfo.mustBeSpecific());
    }

    @Override
    public void storePackage(IPackageInfo packageInfo, InputStream input) {
	PackageInfo info = getPackageInfo(packageInfo);
	// Nothing is written or recorded when a usable match already exists, and for a non-specific
	// request that includes a newer version.
	if (info == null) {
	    IContextProvider ctxProvider = (IContextProvider) ServiceLocator
		    .getService(IContextProvider.class);
	    // The file goes under the app's private files directory as packages/<name>/<version>.apk,
	    // with the version in its double text form. For example, version 2 of "clock" is written
	    // to packages/clock/2.0.apk.
	    File dest = new File(
		    ctxProvider.getContext().getFilesDir(),
		    "packages/" + packageInfo.getPackageName() + "/"
			    + packageInfo.getPackageVersion() + ".apk");
	    // A directory at the target path would make FileOutputStream fail, and File.delete removes
	    // it only if it is empty.
	    if (dest.isDirectory())
		dest.delete();
	    dest.getParentFile().mkdirs();
	    OutputStream output;
	    try {
		output = new FileOutputStream(dest);
		byte[] buffer = new byte[1024];
		int numRead;
		long numWritten = 0;
		while ((numRead = input.read(buffer)) != -1) {
		    numWritten += numRead;
		    output.write(buffer, 0, numRead);
		}
		// The row is stored, and the builder cache cleared, only after the copy has finished, so a
		// failed copy leaves no record.
		output.flush();
		output.close();
		input.close();
		info = new PackageInfo(dest, packageInfo.getPackageName(), packageInfo.getPackageVersion());
		mPackageTable.storePackage(info);
		IBuilder builder = ServiceLocator.getService(IBuilder.class);
		builder.clearCache();
	    } catch (IOException e) {
		// Any read or write error is only logged, and the caller receives no signal of it.
		Logger.log(Logger.LogLevel.ERROR, e);
	    }

	}
    }
}
