/*
 * Downloads URLs either into cache files or as parsed JSON, and answers from cached copies
 * according to a cache mode before going to the network. Each public call looks up the stored
 * record and decides from the mode whether to answer from cache at once. It then hands an
 * AsyncTask to the connection scheduler, which starts it later. The task fills that same record
 * object in the background, and its onPostExecute reports to the listener and registers the record
 * in its table. Conditional requests reuse a stored ETag through If-None-Match, and a 304 marks
 * the record unchanged, while a cleanup task that reschedules itself after each run trims the
 * content table.
 */
package com.zalnovio.locker.components.downloaders;

import android.os.AsyncTask;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.downloaders.DataTable.ContentInfo;
import com.zalnovio.locker.components.downloaders.DownloadedFilesTable.FileInfo;
import com.zalnovio.locker.manager.IConnectionScheduler;
import com.zalnovio.locker.manager.IDBManager;
import com.zalnovio.locker.manager.IDownloadManager;
import com.zalnovio.locker.manager.IScheduler;
import com.zalnovio.locker.manager.IScheduler.Level;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Instances share the static tables with every other instance; each instance owns its own daemon
 * timeout timer and starts the cleanup cycle when constructed.
 */
public class CachableDownloader implements IDownloadManager {

    /**
     * Two minutes in milliseconds (1000 * 60 * 2 = 120000); only content downloads are bounded by
     * it, file downloads schedule no timeout.
     */
    static final int REQUEST_TIMEOUT = 1000 * 60 * 2;

    /**
     * Resolved once when the class loads, so the database manager must be registered in
     * ServiceLocator before this class is first touched.
     */
    static final IDBManager sDBManager = ServiceLocator.getService(IDBManager.class);
    static final DownloadedFilesTable sFilesTable = (DownloadedFilesTable) sDBManager.getTable("downloaded_files");
    private volatile long timeoutCounter;
    /**
     * Daemon timer thread, so it does not keep the process alive; it only runs the timeout tasks
     * scheduled in downloadContentAsync.
     */
    private final Timer timeoutTimer;
    static DataTable sDataTable = (DataTable) sDBManager.getTable(DataTable.TABLE_NAME);
    final IScheduler scheduler = ServiceLocator.getService(IScheduler.class);

    public CachableDownloader() {
        timeoutTimer = new Timer("timeout", true);
        scheduleCleanup();
    }

    /**
     * Example: category "images" gives <filesDir>/_cache/images; the directory itself is not
     * created here.
     */
    public static File getRootDir(String category) {
        IContextProvider ctxProvider = ServiceLocator.getService(IContextProvider.class);
        return new File(ctxProvider.getContext().getFilesDir(), "_cache/" + category);
    }

    /**
     * Returns the registered file record for this URL or, if none exists yet, a path built from
     * the whole URL path inside the category root. The parent directories are always created.
     */
    public static FileInfo getLocalPath(URL url, String category) throws IOException {
        // When no file is registered for the URL, the record's result is null and a path is built
        // below; a registered path is reused as is.
        FileInfo info = sFilesTable.getFileInfo(url);
        if (info.result == null) {
            // getFile keeps any query string. Its slashes become underscores, so URLs that end
            // in the same name under different paths get files of their own in the one folder.
            String fileName = url.getFile().replace('/', '_');

            IContextProvider service = ServiceLocator.getService(IContextProvider.class);
            info.result = new File(getRootDir(category), fileName);
        }

        File parent = info.result.getParentFile();
        // Done for both new and registered paths, so the FileOutputStream in DownloadFile can open
        // the file inside an existing folder.
        parent.mkdirs();
        return info;
    }

    /**
     * Builds the connection for a content request with the request's HTTP method and, when a body
     * is present, writes it as JSON; returns null after logging if any step throws IOException.
     */
    HttpURLConnection createConnection(DownloadRequest<? extends DownloadInfo> requestInfo) {
        HttpURLConnection connection = null;
        try {
            Logger.d("Creating connection for %s", requestInfo.info.url);
            connection = (HttpURLConnection) requestInfo.info.url.openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod(requestInfo.request.method);
            // The ETag is only sent when local content exists, so a 304 reply is only invited when
            // there is a local copy to reuse.
            if (requestInfo.info.etag != null && requestInfo.info.exists()) {
                connection.setRequestProperty("If-None-Match", requestInfo.info.etag);
            }

            connection.setUseCaches(false);
            if (requestInfo.request.body != null) {
                connection.setRequestProperty("Content-Type",
                        "application/json");
                // Content-Length counts UTF-8 bytes, not characters: the body {"a":"é"} is 9
                // characters but 10 bytes.
                byte[] body = requestInfo.request.body.getBytes("UTF-8");
                connection.setRequestProperty("Content-Length",
                        Integer.toString(body.length));
                connection.setDoInput(true);
                connection.setDoOutput(true);

                // Writing the body opens the connection, so every header has to be set before this
                // point, and the later connect() in ContentDownloader has no further effect.
                OutputStream writer = new BufferedOutputStream(connection.getOutputStream());
                writer.write(body);
                writer.flush();
                writer.close();
            }

        } catch (IOException e) {
            Logger.log(LogLevel.ERROR, e.getMessage());
            connection = null;
        }

        return connection;
    }

    /**
     * GET-only variant used for file downloads: it sends no body and follows the same
     * If-None-Match rule as the request variant.
     */
    HttpURLConnection createConnection(DownloadInfo info) {
        HttpURLConnection connection = null;
        try {
            Logger.d("Creating connection for %s", info.url);
            connection = (HttpURLConnection) info.url.openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("GET");
            if (info.etag != null && info.exists()) {
                connection.setRequestProperty("If-None-Match", info.etag);
            }
        } catch (IOException e) {
            Logger.log(LogLevel.ERROR, e.getMessage());
            connection = null;
        }

        return connection;

    }

    /**
     * Returns at once; for cached hits the listener is called synchronously from here, otherwise
     * later from onPostExecute on the main thread.
     */
    @Override
    public void downloadFileAsync(final URL url, CacheModes cacheMode, final int cacheLevel,
                                  final String category, final IDownloadListener<File> listener) {
        try {

            // The background task receives this same record object and writes etag, max_age and
            // unchanged into it.
            final FileInfo content = getLocalPath(url, category);
            boolean report = false;
            switch (cacheMode) {
                case NO_CACHE:
                    // Clearing the etag means no If-None-Match header is sent and
                    // the file is fetched in full.
                    content.etag = null;
                    //consider the absence of the file as information changed
                    report = true;
                    break;
                case CACHE:
                    if (content.isValid()) {
                        content.unchanged = true;
                        listener.downloadComplete(content.url, content.result, content.expiresIn());
                        return;
                    } else {
                        report = true;
                    }
                    break;
                // HIT_RUN serves what is on disk first: a fresh file ends the call, and a stale
                // one is reported with expiry -1 while a fetch still follows. report stays false,
                // so after the fetch the listener hears again only if new content arrived.
                case HIT_RUN:
                    if (content.exists()) {
                        if (content.isValid()) {
                            content.unchanged = true;
                            listener.downloadComplete(content.url, content.result, content.expiresIn());
                            return;
                        } else {
                            listener.downloadComplete(content.url, content.result, -1);
                        }
                    }
                    break;
            }

            final boolean finalReport = report;

            final DownloadFile bgDownloader = new DownloadFile() {

                @Override
                protected void onProgressUpdate(Progress... values) {
                    Progress p = values[0];
                    if (listener != null) {
                        listener.downloadProgress(url, p.totalBytes, p.downloadedBytes);
                    }
                    super.onProgressUpdate(values);
                }

                @Override
                protected void onPostExecute(IOException result) {
                    if (result != null) {
                        if (listener != null) {
                            listener.downloadError(url, result);
                        }
                    } else {
                        if (listener != null) {
                            // A 304 sets unchanged; the listener is then called only when this
                            // request asked for a report (NO_CACHE, or CACHE with an invalid
                            // copy), since HIT_RUN has already delivered the file.
                            if (finalReport || !content.unchanged) {
                                listener.downloadComplete(url, content.result, content.expiresIn());
                            }
                        }

                        // The record is registered with the caller's cache level and the
                        // completion time, and only when the file exists on disk after the
                        // download.
                        content.cacheLevel = cacheLevel;
                        content.downloadDate = System.currentTimeMillis();
                        if (content.exists()) {
                            sFilesTable.registerFile(content);
                        }

                    }

                    super.onPostExecute(result);
                }
            };
            IConnectionScheduler connectionScheduler
                    = ServiceLocator.getService(IConnectionScheduler.class);
            // The download starts only from the scheduler's callback; its error path is empty, so
            // nothing from it reaches the listener.
            connectionScheduler.schedule(new ICallback<Object, Exception>() {
                @Override
                public void callback(Object value) {
                    bgDownloader.execute(content);
                }

                @Override
                public void error(Exception e) {
                }
            });
        } catch (IOException e) {
            // Only getLocalPath declares IOException in this block; the listener receives the
            // error synchronously.
            Logger.log(LogLevel.ERROR, e.getMessage());
            if (listener != null) {
                listener.downloadError(url, e);
            }
        }
    }

    @Override
    public CachedContent getCachedInstance(URL url) {

        CachedContent cc = null;
        ContentInfo info = sDataTable.getContentInfo(url);
        // Returns null when no cached row exists. The expiry is absolute wall-clock time in ms,
        // e.g. now + expiresIn() seconds converted to ms.
        if (info != null && info.exists()) {
            cc = new CachedContent();
            cc.content = info.result;
            cc.expireDate = System.currentTimeMillis() + info.expiresIn() * 1000L;
        }

        return cc;
    }

    /**
     * Unlike the file variant, the boolean returned by downloadComplete decides whether a result
     * is kept: false on the cached path deletes the row, and false after a fetch skips
     * registration.
     */
    @Override
    public void downloadContentAsync(final URL url, final RequestInfo requestInfo,
                                     final IDownloadListener<Object> listener) {

        try {
            // Gives a record carrying at least the URL, with the stored fields filled when a row
            // was found.
            final ContentInfo content = sDataTable.getContentInfo(url);
            switch (requestInfo.cacheMode) {
                case NO_CACHE:
                    // Clearing result makes exists() false, so no If-None-Match header is sent and
                    // ContentDownloader's validity shortcut is skipped.
                    content.result = null;
                    break;
                case CACHE:
                    if (content.isValid()) {
                        content.unchanged = true;
                        listener.downloadComplete(content.url, content.result, content.expiresIn());
                        return;
                    } else {
                        // Same reason as NO_CACHE: the stale copy is dropped from memory so the
                        // fetch is unconditional.
                        content.result = null;
                    }
                    break;
                case HIT_RUN:
                    if (content.exists()) {
                        if (content.isValid()) {

                            Integer expiration = content.expiresIn();

                            // Only logged: a request max_age shorter than the stored expiry does
                            // not shorten the cached answer.
                            if (expiration != null && requestInfo.max_age != null) {
                                if (requestInfo.max_age < expiration) {
                                    Logger.d("max age specified as " + requestInfo.max_age + " but content says it expires in " + expiration);
                                }
                            }

                            try {

                                // If the listener rejects the cached value or throws, the row is
                                // deleted and the code falls through to schedule a fetch.
                                if (!listener.downloadComplete(content.url, content.result, expiration)) {
                                    content.delete();
                                } else {
                                    return;
                                }
                            } catch (Exception e) {
                                content.delete();
                            }
                            break;
                        } else {
                            // A stale copy is still handed over, with expiry -1, before fetching.
                            listener.downloadComplete(content.url, content.result, -1);
                        }
                    }
                    break;

            }

            final ContentDownloader bgDownloader = new ContentDownloader() {

                @Override
                protected void onProgressUpdate(Progress... values) {
                    Progress p = values[0];
                    if (listener != null) {
                        listener.downloadProgress(url, p.totalBytes, p.downloadedBytes);
                    }
                    super.onProgressUpdate(values);
                }

                @Override
                protected void onPostExecute(Exception result) {
                    if (result != null) {
                        if (listener != null) {
                            listener.downloadError(url, result);
                        }
                    } else {
                        try {
                            if (listener != null) {
                                // On a 304 the listener gets null instead of the cached value.
                                // Storage happens only when the listener accepts the result and
                                // the method is GET, so replies to other methods are not
                                // registered.
                                if (listener.downloadComplete(url, (content.unchanged ? null : content.result), content.expiresIn())) {
                                    content.cacheLevel = requestInfo.cacheLevel;
                                    content.downloadDate = System.currentTimeMillis();
                                    if ("GET".equals(requestInfo.method)) {
                                        sDataTable.registerContent(content);
                                    }

                                }
                            }
                        } catch (Exception e) {
                            // Exceptions from the listener or from registration are logged and do
                            // not reach downloadError.
                            Logger.log(LogLevel.ERROR, e);
                        }
                    }

                    super.onPostExecute(result);
                }
            };

            IConnectionScheduler connectionScheduler
                    = ServiceLocator.getService(IConnectionScheduler.class);


            connectionScheduler.schedule(new ICallback<Object, Exception>() {

                @Override
                public void callback(Object value) {

                    // The timeout task is handed to the download, which cancels it in finally. It
                    // is put on timeoutTimer here.
                    TimerTask timeout = new TimerTask() {

                        @Override
                        public void run() {
                            bgDownloader.cancel(true);
                            if (listener != null) {
                                listener.downloadError(url, new TimeoutException("A timeout has occurred"));
                            }
                        }

                    };
                    // Example: scheduled at time T, the task fires at T + 120000 ms unless
                    // ContentDownloader cancels it first; firing cancels the AsyncTask and reports
                    // a TimeoutException.
                    timeoutTimer.schedule(timeout, REQUEST_TIMEOUT);
                    bgDownloader.execute(new DownloadRequest<ContentInfo>(content, requestInfo, timeout));
                }

                @Override
                public void error(Exception e) {
                }
            });
        } catch (Exception e) {
            // Catches anything thrown before scheduling, including exceptions from listener calls
            // on the cached paths, and reports it synchronously.
            Logger.log(LogLevel.ERROR, e.getMessage());
            if (listener != null) {
                listener.downloadError(url, e);
            }
        }

    }

    /**
     * Bundles what ContentDownloader needs: the record to fill, the caller's request settings and
     * the timeout task it must cancel.
     */
    static class DownloadRequest<T extends DownloadInfo> {

        public T info;
        public RequestInfo request;
        public TimerTask timeout;

        DownloadRequest(T info, RequestInfo request, TimerTask timeout) {
            this.info = info;
            this.request = request;
            this.timeout = timeout;
        }
    }

    /**
     * Streams the response body straight into the record's file and returns a failure as its
     * result instead of throwing, so onPostExecute can report it.
     */
    private class DownloadFile extends AsyncTask<FileInfo, Progress, IOException> {

        @Override
        protected IOException doInBackground(FileInfo... params) {
            HttpURLConnection connection;
            try {
                FileInfo info = params[0];
                info.networkFetch = true;

                connection = createConnection(info);

                connection.connect();
                int responseCode = connection.getResponseCode();

                // 304: the existing file is kept and no headers are read.
                if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    info.unchanged = true;
                    return null;
                } else if (responseCode < 400) {

                    // Every other status below 400 is saved as the file. getContentLength gives -1
                    // when the server sends no length, and the value is only passed on through
                    // Progress.
                    int contentLength = connection.getContentLength();
                    InputStream input = new BufferedInputStream(connection.getInputStream());


                    Logger.d("opening file %s for write (thread %s)", info.result, Thread.currentThread().getId());

                    // Opens the target for overwrite, so the previous contents are gone from this
                    // point.
                    OutputStream output = new FileOutputStream(info.result);

                    byte[] data = new byte[1024];
                    long bytesRead = 0;
                    int read;
                    // Copies in 1 KB chunks and publishes a Progress after each one; e.g. a
                    // 3000-byte body gives progress at 1024, 2048 and 3000 when reads return full
                    // buffers.
                    while ((read = input.read(data)) > 0) {
                        try {
                            output.write(data, 0, read);
                            bytesRead += read;
                            publishProgress(new Progress(contentLength, bytesRead));
                        } catch (IOException e) {
                            // On a write failure the file is closed before the error is rethrown
                            // to the outer catch, which returns it as the task result.
                            Logger.w(e);
                            output.flush();
                            output.close();
                            Logger.d("closed file %s for write (thread %s)", info.result, Thread.currentThread().getId());


                            throw e;
                        }
                    }
                    output.flush();
                    output.close();

                    Logger.d("closed file %s for write (thread %s)", info.result, Thread.currentThread().getId());

                    // Headers are read after the body, so the stored ETag and max_age go with the
                    // bytes just saved; a missing ETag header stores null.
                    info.etag = connection.getHeaderField("ETag");

                    String cache_control = connection.getHeaderField("Cache-Control");
                    if (cache_control != null) {
                        // Example: "public, max-age=600" sets max_age to 600, and matching ignores
                        // case.
                        final Pattern pattern = Pattern.compile("max-age\\s*=\\s*(\\d*)",
                                Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

                        Matcher matcher = pattern.matcher(cache_control);
                        if (matcher.find()) {
                            info.max_age = Integer.parseInt(matcher.group(1));
                        }
                    }
                    input.close();
                } else {
                    // A status of 400 or above produces an IOException whose message repeats the
                    // status code; the body is not read.
                    return new IOException("Http exception " + responseCode
                            + "\r\n" + Integer.toString(responseCode));
                }
            } catch (IOException e) {
                return e;
            }
            return null;
        }
    }

    /**
     * Snapshot of a transfer's progress; totalBytes comes straight from getContentLength.
     */
    static class Progress {
        public long totalBytes;
        public long downloadedBytes;

        /**
         * Example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25; the multiplication is done in
         * long before the int cast.
         */
        public int getPercent() {
            return (int) (downloadedBytes * 100 / totalBytes);
        }

        Progress(long totalBytes, long totalDownloaded) {
            this.totalBytes = totalBytes;
            this.downloadedBytes = totalDownloaded;
        }
    }

    /**
     * Fetches a JSON reply into the record's result, unwraps an optional success envelope and
     * settles max_age; any failure is returned as the result, and the timeout task is cancelled on
     * every exit.
     */
    private class ContentDownloader extends AsyncTask<DownloadRequest<ContentInfo>, Progress, Exception> {


        @Override
        protected Exception doInBackground(DownloadRequest<ContentInfo>... params) {

            DownloadRequest<ContentInfo> request = params[0];
            HttpURLConnection connection;
            try {
                ContentInfo info = request.info;
                // Set first, so that expiresIn() afterwards uses max_age as the remaining lifetime
                // instead of the stored date.
                info.networkFetch = true;

                // A still-valid record needs no request; this happens only when the caller kept a
                // cached result, since NO_CACHE and a stale CACHE clear it.
                if (info.isValid()) {
                    return null;
                }

                connection = createConnection(request);

                connection.connect();
                int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    info.unchanged = true;
                    return null;
                }

                int contentLength = connection.getContentLength();
                InputStream input = new BufferedInputStream(connection.getInputStream());
                InputStreamReader reader = new InputStreamReader(input);

                // Starts with 5000 chars of capacity when the length is unknown (-1) or smaller
                // than that.
                StringBuilder builder = new StringBuilder(Math.max(contentLength, 5000));
                char[] buffer = new char[1024];
                long totalCount = 0;
                int count;
                // The whole body is read even for error codes, so its text can go into the
                // exception message below.
                while ((count = reader.read(buffer)) != -1) {
                    totalCount += count;
                    builder.append(buffer, 0, count);
                    publishProgress(new Progress(contentLength, totalCount));
                }

                if (responseCode >= 400) {
                    return new Exception("Http exception " + responseCode
                            + "\r\n" + builder.toString());
                }

                // nextValue returns a JSONObject, JSONArray, string, number, boolean or
                // JSONObject.NULL, depending on the first token.
                Object result = new JSONTokener(builder.toString()).nextValue();

                JSONObject jResult = null;

                if (result instanceof JSONObject) {
                    jResult = (JSONObject) result;
                    // Envelope handling: {"success":true,"result":[1,2]} stores [1,2],
                    // {"success":false,"error":"x"} fails the task with message x, and an object
                    // without "success" is stored whole.
                    if (jResult.has("success")) {
                        boolean success = jResult.optBoolean("success");
                        if (!success) {
                            throw new Exception(jResult.optString("error"));
                        }

                        info.result = jResult.opt("result");
                    } else {
                        info.result = result;
                    }
                } else {
                    info.result = result;
                }

                info.etag = connection.getHeaderField("ETag");

                // Reset so a max_age from the stored row cannot outlive a fresh response.
                // Precedence is then Cache-Control max-age, then a positive "maxAge" in the JSON
                // object, then the request's max_age.
                info.max_age = null;
                String cache_control = connection.getHeaderField("Cache-Control");
                if (cache_control != null) {
                    final Pattern pattern = Pattern.compile("max-age\\s*=\\s*(\\d*)",
                            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

                    Matcher matcher = pattern.matcher(cache_control);
                    // An empty digit group such as "max-age=" makes parseInt throw; this is only
                    // logged, and max_age stays null so the fallbacks below apply.
                    try {
                        if (matcher.find()) {
                            info.max_age = Integer.parseInt(matcher.group(1));
                        }
                    } catch (Exception e) {
                        Logger.w(e);
                    }
                }

                // Example: with no Cache-Control header, {"maxAge":300,...} gives 300; a maxAge of
                // 0 or a missing one is ignored.
                if (info.max_age == null && jResult != null) {
                    int max_age = jResult.optInt("maxAge", -1);
                    if (max_age > 0) {
                        info.max_age = max_age;
                    }
                }

                if (info.max_age == null) {
                    info.max_age = request.request.max_age;
                }

                reader.close();
                input.close();
            } catch (Exception e) {
                return e;
            } catch (Throwable t) {
                // Other throwables are logged and replaced by a plain Exception, so onPostExecute
                // still receives a non-null failure.
                Logger.log(LogLevel.ERROR, t);
                return new Exception("caught a throwable");
            } finally {
                // Runs on every exit, including the early returns, so the pending timeout is
                // withdrawn once the request ends.
                request.timeout.cancel();
            }
            return null;
        }

    }

    /**
     * Each call schedules a single cleanup, and the cleaner's onPostExecute calls this again, so
     * cleanups repeat as long as each task completes; the 3600000 ms argument is one hour.
     */
    void scheduleCleanup() {
        IScheduler scheduler = ServiceLocator.getService(IScheduler.class);
        scheduler.schedule(Level.General, 3600000L, null, "cache cleanup", new ICallback<Object, Exception>() {
            @Override
            public void callback(Object value) {
                AsyncTask<Void, Void, Void> cleanerTask = createCleanerTask();
                cleanerTask.execute();
            }

            @Override
            public void error(Exception e) {
            }
        });
    }

    private AsyncTask<Void, Void, Void> createCleanerTask() {
        return new AsyncTask<Void, Void, Void>() {

            // Upper bound on the rows at level 2 or below that a run leaves in place.
            private static final int MAX_ITEMS = 30;

            @Override
            protected void onPostExecute(Void result) {
                CachableDownloader.this.scheduleCleanup();
                super.onPostExecute(result);
            }

            @Override
            protected Void doInBackground(Void... params) {

                // Rows come lowest level first and oldest first within a level, following the
                // level, updated_date ordering in getCache.
                List<ContentInfo> cachedItems = sDataTable.getCache(2);
                int remaining = cachedItems.size();
                // The first pass deletes expired rows and stops as soon as the count falls to 30;
                // e.g. 40 rows with 12 expired stops after the 10th deletion, and the second pass
                // is skipped.
                for (ContentInfo info : cachedItems) {
                    if (!info.isValid()) {
                        remaining--;
                        info.delete();
                        if (remaining <= MAX_ITEMS) {
                            return null;
                        }
                    }
                }

                // The second pass re-reads the table and deletes from the front, dropping the
                // lowest-level, oldest rows until 30 remain; e.g. 35 valid rows lose their first
                // 5.
                cachedItems = sDataTable.getCache(2);
                while (cachedItems.size() > MAX_ITEMS) {
                    ContentInfo item = cachedItems.remove(0);
                    item.delete();
                }

                return null;
            }
        };
    }

}
