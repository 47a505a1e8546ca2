/*
 * File-backed cache record that exists only while its File is on disk, with expiry from the owning
 * table unless a network fetch just supplied max_age.
 */
package com.zalnovio.locker.components.downloaders;

import java.io.File;

public class DownloadedFilesTable$FileInfo extends DownloadInfo {

	private DownloadedFilesTable table;
	public int version;
	public File result;
	
	public DownloadedFilesTable$FileInfo(DownloadedFilesTable filesTable) {
		table = filesTable; 
	}
	

	@Override
	public boolean exists() {
		return result != null && result.exists();
	}

	@Override
	public Integer expiresIn() {
		if (this.networkFetch && this.max_age != null)
			return this.max_age;
		return (int) ((table.getExpireTime(this) - System.currentTimeMillis()) / 1000);
	}

	@Override
	public boolean isValid() {
		return exists() ?  table.isValidTime(this) : false;
	}
}
