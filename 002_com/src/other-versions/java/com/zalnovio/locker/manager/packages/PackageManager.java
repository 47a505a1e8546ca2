/*
 * Keeps installable package files under the app's files directory and indexes them in
 * PackageDBTable. Both the database manager and the table are fetched from ServiceLocator at
 * construction. Every lookup goes through findRecord, so availability follows findPackage's rules:
 * with mustBeSpecific false, any stored version at or above the requested one counts. storePackage
 * copies a stream into a file, records it and clears IBuilder's cache.
 */
package com.zalnovio.locker.manager.packages;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IBuilder;
import com.zalnovio.locker.components.IPackageInfo;
import com.zalnovio.locker.components.IPackageManager;
import com.zalnovio.locker.manager.IContextProvider;
import com.zalnovio.locker.manager.IDBManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PackageManager implements IPackageManager {
	
	private IDBManager dbManager;
	private PackageDBTable packageTable;
	
	public PackageManager() {
		dbManager = (IDBManager) ServiceLocator.getService(IDBManager.class);
		packageTable = (PackageDBTable) dbManager.getTable(PackageDBTable.TABLE_NAME);
	}

	public boolean packageAvailable(IPackageInfo info) {
		PackageRecord record = findRecord(info);
		// Checks again that the file exists at the moment of this call.
		return (record != null) && (record.file.exists());
	}

	public File getLocalPackage(IPackageInfo info) {
		PackageRecord record = findRecord(info);
		return (record != null)?record.file:null;
	}
	
	private PackageRecord findRecord(IPackageInfo info) {
		return packageTable.findPackage(info.getPackageName(), info.getPackageVersion(), info.mustBeSpecific());
	}

	public void storePackage(IPackageInfo info, InputStream src) {
		// Nothing is written when a matching record already exists, including a newer version
		// under non-specific matching; src is then left open for the caller.
		if (findRecord(info) == null) {
			IContextProvider provider = (IContextProvider) ServiceLocator.getService(IContextProvider.class);
			// For example, name "abc" with version 1.5 goes to files/packages/abc/1.5.apk.
			File output = new File(provider.getContext().getFilesDir(), "packages/" + info.getPackageName() + "/" + info.getPackageVersion() + ".apk");
			// Removes a directory sitting at the target path so that the file can be created
			// there; File.delete only succeeds on an empty directory.
			if (output.isDirectory()) {
				output.delete();
			}
			output.getParentFile().mkdirs();
			try {
				OutputStream dst = new FileOutputStream(output);
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = src.read(buf)) != -1) {
					dst.write(buf, 0, len);
				}
				dst.flush();
				dst.close();
				src.close();
				// The record is stored and the builder cache cleared only after the whole copy has
				// succeeded; an IOException logs the error and skips both steps.
				PackageRecord record = new PackageRecord(output, info.getPackageName(), info.getPackageVersion());
				packageTable.storePackage(record);
				IBuilder builder  = (IBuilder) ServiceLocator.getService(IBuilder.class);
				builder.clearCache();
			} catch (IOException e) {
				Logger.log(Logger.LogLevel.ERROR, e );
			}
		}

	}
}
