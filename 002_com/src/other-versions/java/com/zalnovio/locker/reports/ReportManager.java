/*
 * Gathers reported actions into a JSON bucket and sends it through the USAGE service when flushed.
 * The bucket is kept in REPORT-level preferences so it survives restarts. Every new bucket copies
 * the head of a template built once at construction, then adds theme info and an empty actions
 * array. Each reported action is appended and persisted, then the bucket goes to the ReportFlusher
 * and the action to the inspectors.
 */
package com.zalnovio.locker.reports;

import android.util.Log;

import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger$LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ILazyLoader$ReadyState;
import com.zalnovio.locker.components.IScheduler$Level;
import com.zalnovio.locker.components.IServiceExecutor;
import com.zalnovio.locker.manager.EventManager;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IPreferencesManager$Level;
import com.zalnovio.locker.manager.IReportAction;
import com.zalnovio.locker.manager.IReportInspector;
import com.zalnovio.locker.manager.IReportManager;
import com.zalnovio.locker.phone.IDeviceInfo;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.themes.IThemeManager;

import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager implements IReportManager {

    /**
     * Inspectors are map keys, so registering one twice keeps a single entry.
     */
    private final HashMap<IReportInspector, Integer> inspectors = new HashMap<IReportInspector, Integer>();
    /**
     * Field initializers run before the constructor body, so buildHeader, through
     * getFirstRunTimestamp, has already set firstRun when the constructor checks it.
     */
    private JSONObject bucketTemplate = buildHeader();
    JSONObject bucket;
    ReportFlusher flusher;
    IPreferencesManager preferences = (IPreferencesManager) ServiceLocator.getService(IPreferencesManager.class);
    private IServiceExecutor executor = (IServiceExecutor) ServiceLocator.getService(IServiceExecutor.class);
    /**
     * Has no initializer, so a true set during bucketTemplate's initializer is not overwritten.
     */
    private boolean firstRun;

    public ReportManager() {
        // Restores the unsent bucket saved by persistBucket, or creates a fresh one; a parse
        // failure is only logged and leaves bucket null.
        final String persistedBucket = preferences.getStringSetting(IPreferencesManager$Level.REPORT,
                "reportBucket");
        try {
            if (persistedBucket != null) {
                bucket = new JSONObject(persistedBucket);
            } else {
                bucket = createBucket();
            }
        } catch (JSONException e) {
            Logger.log(Logger$LogLevel.ERROR, e);
        }
        flusher = new ReportFlusher(this);
        // The first run records a firstRun action and flushes at once, so it is sent right away.
        if (firstRun) {
            firstRun = false;
            reportAction(new ActionReport("firstRun", null));
            flush();
        }
    }

    /**
     * Helper for counting the amount of actions inside of a bucket
     *
     * @param bucket
     * @return 0 if no action array is present
     */
    static int countActions(final JSONObject bucket) {
        int count = 0;
        if (bucket != null) {
            final JSONArray actions = bucket.optJSONArray("actions");
            if (actions != null) {
                count = actions.length();
            }
        }
        return count;
    }

    final void sendReport(JSONObject bucket) {
        // don't need to send an empty report
        if (countActions(bucket) == 0) {
            return;
        }
        // puts in updated timestamp in report head
        try {
            this.bucket.getJSONObject("head").put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            Logger.log(Logger$LogLevel.ERROR, e);

        }
        final String data = this.bucket.toString();
        Log.i("Locker Report", "Sending: " + data);
        try {
            // The send is unscheduled and the callback gets the bucket passed in; URL or state
            // errors are only logged, and flush still replaces the bucket afterwards.
            executor.executeService("USAGE", null, data, new ReportSendCallback(this, bucket), IScheduler$Level.No_Schedule);
        } catch (MalformedURLException e) {
            Logger.log(Logger$LogLevel.ERROR, e.getMessage());
        } catch (InvalidStateException e) {
            Logger.log(Logger$LogLevel.ERROR, e.getMessage());
        }
    }

    final long getFirstRunTimestamp() {
        long firstRunTimestamp;
        final IPreferencesManager readerWriter = (IPreferencesManager) ServiceLocator.getService(IPreferencesManager.class);
        // Example: a stored 0 marks the first run, and the current seconds are saved, so later
        // starts read a nonzero value and keep firstRun false.
        firstRunTimestamp = readerWriter.getIntSetting(IPreferencesManager$Level.REPORT, "firstRunTimestamp");
        // if firstRunTimestamp not present in settings then first run
        if (firstRunTimestamp == 0) {
            firstRun = true;
            firstRunTimestamp = System.currentTimeMillis() / 1000;
            readerWriter.saveInt(IPreferencesManager$Level.REPORT, "firstRunTimestamp", (int) firstRunTimestamp);
        }
        return firstRunTimestamp;

    }

    /**
     * Builds a template holding only head: timestamp, device details with a nested display object,
     * and app version, package and first-run time. On a JSON error the bucket is returned without
     * head.
     */
    private JSONObject buildHeader() {
        final JSONObject bucket = new JSONObject();
        final JSONObject header = new JSONObject();
        final IDeviceInfo device = (IDeviceInfo) ServiceLocator.getService(IDeviceInfo.class);
        try {
            header.put("timestamp", System.currentTimeMillis() / 1000);
            final JSONObject deviceDic = new JSONObject();
            deviceDic.put("os_ver", device.getOSVersion());
            deviceDic.put("device_model", device.getModel());
            deviceDic.put("device_id", device.getDeviceId());
            deviceDic.put("country", device.getCountry());
            deviceDic.put("lang", device.getLanguage());
            final JSONObject displayDic = new JSONObject();
            displayDic.put("density", device.getDisplayDPI());
            displayDic.put("width", device.getDisplayWidth());
            displayDic.put("height", device.getDisplayHeight());
            deviceDic.put("display", displayDic);
            header.put("device", deviceDic);
            final JSONObject appDic = new JSONObject();
            appDic.put("version", device.getAppVersion());
            appDic.put("package", device.getAppPackage());
            appDic.put("first_run", getFirstRunTimestamp());
            header.put("app", appDic);
            bucket.put("head", header);
            return bucket;
        } catch (JSONException e) {
            Logger.log(Logger$LogLevel.ERROR, e);
            return bucket;
        }
    }

    /**
     * Returns id, version and install time of the current theme, or null when the manager is not
     * Ready or any step fails; getCurrentTheme is only called once Ready.
     */
    private static JSONObject buildThemeInfo() {
        JSONObject info = null;
        final IThemeManager themeManager = (IThemeManager) ServiceLocator.getService(IThemeManager.class);
        try {
            if (themeManager.getReadyState() == ILazyLoader$ReadyState.Ready) {
                final ITheme theme = themeManager.getCurrentTheme();
                info = new JSONObject();
                info.put("id", theme.getId());
                info.put("version", theme.getVersion());
                info.put("install_date", themeManager.getThemeInstallTime());
            }
        } catch (final Exception e) {
            Logger.log(Logger$LogLevel.ERROR, e);
        }
        return info;
    }

    public JSONObject createBucket() {
        JSONObject newBucket = null;
        try {
            // Copies only the template's head, then adds theme info; a null theme leaves no theme
            // key, since put with null removes the mapping.
            newBucket = new JSONObject(bucketTemplate, new String[]{"head"});
            newBucket.optJSONObject("head").put("theme", buildThemeInfo());
            // An empty actions array makes accumulate in reportAction append to it instead of
            // storing a lone object.
            newBucket.put("actions", new JSONArray());
        } catch (JSONException e) {
            Logger.log(Logger$LogLevel.ERROR, e);
        }
        return newBucket;
    }

    @Override
    public void reportAction(IReportAction action) {
        try {
            // The action is appended before persisting, so the stored copy already holds it.
            bucket.accumulate("actions", action.toJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        persistBucket();
        // pass in the newly modified report
        flusher.onBucketUpdated(bucket);
        inspect(action);
    }

    @Override
    public void flush() {
        sendReport(bucket);
        // done with this bucket
        bucket = createBucket();
        // Overwrites the stored copy, so a restart does not restore actions already handed to
        // sendReport.
        persistBucket();
    }

    private void persistBucket() {
        if (bucket != null) {
            preferences.saveString(IPreferencesManager$Level.REPORT, "reportBucket", bucket.toString());
        }
    }

    @Override
    public void registerReportInspector(IReportInspector reportInspector) {
        inspectors.put(reportInspector, -1);
    }

    @Override
    public void unregisterReportInspector(IReportInspector reportInspector) {
        inspectors.remove(reportInspector);
    }

    protected void inspect(IReportAction action) {
        // EventManager gets the whole inspector map plus an event carrying this manager and the
        // action.
        EventManager.runEvent(inspectors, new InspectionEvent(this, action));
    }

    @Override
    protected void finalize() throws Throwable {
        // Saves the bucket once more on garbage collection; super.finalize runs even if saving
        // throws.
        try {
            IPreferencesManager readerWriter = (IPreferencesManager) ServiceLocator.getService(IPreferencesManager.class);
            if (bucket != null) {
                readerWriter.saveString(IPreferencesManager$Level.REPORT, "reportBucket", bucket.toString());
            }
        } finally {
            super.finalize();
        }
    }
}
