/*
 * Cache choices that are passed to IDownloadManager's asynchronous download methods.
 */
package com.zalnovio.locker.components;

public enum IDownloadManager$CacheModes{NO_CACHE,CACHE,HIT_RUN}
