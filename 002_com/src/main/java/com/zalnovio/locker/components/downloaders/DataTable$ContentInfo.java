/*
 * Cached content record whose expiry comes from the table that stored it; exists() checks for a
 * loaded result, and isValid() asks the table only once that holds.
 */
package com.zalnovio.locker.components.downloaders;

import com.zalnovio.locker.Logger;

import java.util.Date;

public class DataTable$ContentInfo extends DownloadInfo {
		private DataTable table;
		public Object result;
		
		public DataTable$ContentInfo(DataTable table) {
			this.table = table; 
		}
		
		@Override
		public boolean exists() {
			return result != null;
		}

		@Override
		public Integer expiresIn() {
			// Right after a network fetch with a known max_age, that value is returned without a
			// table lookup.
			if (this.networkFetch && this.max_age != null) {
				Logger.d("network fetch true, max age set to %d", this.max_age);
				return this.max_age;
			}
			long expireTime = table.getExpireTime(this);
			long currentTime = System.currentTimeMillis();
			Logger.d("Current time is %tc, the expiration date is %tc,remaining is %d",
					  new Date(currentTime), new Date(expireTime), (expireTime - currentTime)/1000);
			// Milliseconds are divided and truncated, so 90,500 ms left gives 90.
			return (int) ((expireTime - currentTime)/1000);
		}

		@Override
		public boolean isValid() {
			return exists() ?  table.isValidTime(this) : false;
		}
	}
