/*
 * Holds the per-URL cache state that downloads fill in and read back, and leaves existence, expiry
 * and validity to each kind of stored content.
 */
package com.zalnovio.locker.components.downloaders;

import java.net.URL;

abstract public class DownloadInfo {

    public URL url;
    public int cacheLevel;
    public long downloadDate;
    public boolean unchanged;
    public String etag;
    public Integer max_age;
    public boolean networkFetch;

    public abstract boolean exists();

    public abstract Integer expiresIn();

    public abstract boolean isValid();
}
