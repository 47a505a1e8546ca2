/*
 * Stores downloaded JSON content per URL in a SQLite table and rebuilds ContentInfo records from
 * its rows. Results are saved as their JSON text and parsed again with JSONTokener on load,
 * together with ETag, max_age, cache level and update time. ContentInfo is an inner class, so each
 * record reaches the table's database manager for deletion and asks the table for its expiry and
 * validity.
 */
package com.zalnovio.locker.components.downloaders;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalnovio.locker.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONTokener;

public class DataTable extends DownloadsTable {

    public static final String TABLE_NAME = "downloaded_content";
    private static final String KEY_RESULT = "result";

    /**
     * Level defaults to 2 and both timestamps default to the current time; result is NOT NULL,
     * which matches the null check in registerContent.
     */
    private static final String CREATE_SQL = "create table downloaded_content (_id integer primary key autoincrement, url text not null,result text not null, etag text null,max_age integer null,level integer not null DEFAULT 2,created_date TIMESTAMP not NULL DEFAULT CURRENT_TIMESTAMP,updated_date TIMESTAMP not NULL DEFAULT CURRENT_TIMESTAMP);";

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public String getCreateSql() {
        return CREATE_SQL;
    }

    /**
     * Passes url=? as the match clause to the manager's write; returns false without writing when
     * the level is 0 or there is no result.
     */
    public boolean registerContent(ContentInfo content) {
        boolean result = false;
        if (content.cacheLevel != 0 && content.result != null) {
            ContentValues values = new ContentValues();
            values.put("url", content.url.toString());
            // A null result, e.g. after a 304 where the result was cleared by NO_CACHE, is not
            // persisted.
            values.put(KEY_RESULT, content.result.toString());
            values.put("etag", content.etag);
            values.put("max_age", content.max_age);
            values.put("level", content.cacheLevel);
            // Written as epoch milliseconds, which getCache and getContentInfo read back with
            // getLong as downloadDate.
            values.put("updated_date", System.currentTimeMillis());
            result = mDBManager.write(this, values, "url=?", new String[]{content.url.toString()});
        }

        return result;
    }

    /**
     * Returns the rows whose level is at most maxLevel, with "level, updated_date" as the
     * ordering; the list is empty when the cursor is null or has no rows.
     */
    public List<ContentInfo> getCache(int maxLevel) {
        List<ContentInfo> result = new ArrayList<ContentInfo>();

        Cursor c = mDBManager.query(
                this,
                new String[]{"_id", "url", "etag", KEY_RESULT, "max_age", "level", "updated_date"},
                "level<=?",
                new String[]{Integer.toString(maxLevel)},
                String.format("%s, %s", "level", "updated_date"));
        try {
            if (c != null && c.getCount() > 0) {

                // Each row becomes a ContentInfo; a bad URL or unparsable JSON is logged and
                // leaves that field null, and the row is still returned.
                do {
                    ContentInfo content = new ContentInfo();
                    content._id = c.getInt(c.getColumnIndex("_id"));
                    content.etag = c.getString(c.getColumnIndex("etag"));
                    content.cacheLevel = c.getInt(c.getColumnIndex("level"));
                    content.downloadDate = c.getLong(c.getColumnIndex("updated_date"));

                    try {
                        content.url = new URL(c.getString(c.getColumnIndex("url")));
                    } catch (MalformedURLException e) {
                        Logger.log(Logger.LogLevel.ERROR, e.getMessage());
                    }

                    try {
                        JSONTokener tokener = new JSONTokener(c.getString(c.getColumnIndex(KEY_RESULT)));
                        content.result = tokener.nextValue();
                    } catch (JSONException e) {
                        Logger.log(Logger.LogLevel.ERROR, e.getMessage());
                    }

                    int maxAgeIndex = c.getColumnIndex("max_age");
                    // The isNull check keeps max_age null for rows stored without one, instead of
                    // turning them into 0.
                    if (!c.isNull(maxAgeIndex)) {
                        content.max_age = c.getInt(maxAgeIndex);
                    }

                    result.add(content);
                }
                while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Always returns a ContentInfo carrying the requested URL; the stored fields are filled only
     * when the query yields a cursor.
     */
    public ContentInfo getContentInfo(URL url) {
        ContentInfo result = new ContentInfo();
        result.url = url;
        Cursor c = mDBManager.query(
                this,
                new String[]{"_id", "url", "etag", KEY_RESULT, "max_age", "level", "updated_date"},
                "url=?",
                new String[]{url.toString()},
                null);
        if (c != null) {
            result._id = c.getInt(c.getColumnIndex("_id"));
            result.etag = c.getString(c.getColumnIndex("etag"));
            result.cacheLevel = c.getInt(c.getColumnIndex("level"));
            result.downloadDate = c.getLong(c.getColumnIndex("updated_date"));

            try {
                result.url = new URL(c.getString(c.getColumnIndex("url")));
            } catch (MalformedURLException e) {
                Logger.log(Logger.LogLevel.ERROR, e.getMessage());
            }

            try {
                JSONTokener tokener = new JSONTokener(c.getString(c.getColumnIndex(KEY_RESULT)));
                result.result = tokener.nextValue();
            } catch (JSONException e) {
                Logger.log(Logger.LogLevel.ERROR, e.getMessage());
            }

            int maxAgeIndex = c.getColumnIndex("max_age");
            if (!c.isNull(maxAgeIndex)) {
                result.max_age = c.getInt(maxAgeIndex);
            }

            c.close();
        }

        return result;
    }

    /**
     * Inner class: each instance is bound to its enclosing DataTable, which delete, expiresIn and
     * isValid rely on.
     */
    public class ContentInfo extends DownloadInfo {

        /**
         * Filled from the query columns when a row is loaded, and used by delete() to match it.
         */
        int _id;
        public Object result;


        public boolean delete() {
            String whereClause = "_id=?";
            String[] whereArgs = new String[]{Integer.toString(_id)};
            // True when at least one row matched the stored _id.
            int res = mDBManager.delete(DataTable.this, whereClause, whereArgs);
            return res > 0;
        }

        @Override
        public boolean exists() {
            return this.result != null;
        }

        /**
         * Seconds of life left. Right after a network fetch that settled max_age, max_age is
         * returned as is; otherwise the table's expiry time minus now is truncated to seconds,
         * e.g. 90500 ms left gives 90, and a past expiry gives a negative number.
         */
        @Override
        public Integer expiresIn() {
            Integer expirationSeconds = null;
            if (this.networkFetch && this.max_age != null) {
                expirationSeconds = this.max_age != null ? this.max_age : -1;
                Logger.d("network fetch true, max age set to %d", max_age);
            } else {
                long expirationTime = DataTable.this.getExpireTime(this);
                long currentTime = System.currentTimeMillis();
                Logger.d("Current time is %tc, the expiration date is %tc," +
                        "remaining is %d", new Date(currentTime), new Date(expirationTime), (expirationTime - currentTime) / 1000);
                expirationSeconds = (int) ((expirationTime - currentTime) / 1000);
            }

            return expirationSeconds;
        }

        @Override
        public boolean isValid() {
            // A record without a result is never valid; otherwise the table decides from its
            // timing.
            return !this.exists() ? false : DataTable.this.isValidTime(this);
        }
    }
}
