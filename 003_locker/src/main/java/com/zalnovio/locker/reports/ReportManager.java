/*
 * Collects usage actions into a JSON bucket, keeps it in the REPORT preferences so it survives
 * restarts, and sends it through the USAGE service. The bucket's head joins device, display and
 * app data built once into baseBucket with theme, secure-lock and background data that
 * createBucket adds to each new bucket, and reportAction appends actions under "actions".
 * SendManager decides when a bucket goes out: when the action count reaches the current trigger's
 * limit, when a scheduled flush timer fires, or on a retry after a failed send. flush sends the
 * current bucket and starts a new one. Registered inspectors are told of each added action and of
 * each bucket the service accepted.
 */
package com.zalnovio.locker.reports;

import android.provider.Settings;

import com.zalnovio.locker.Constants;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.actions.SelectBackgroundAction;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.ILazyLoader;
import com.zalnovio.locker.components.ILogicInfo;
import com.zalnovio.locker.manager.EventManager;
import com.zalnovio.locker.manager.IBootStrapper;
import com.zalnovio.locker.manager.IDeviceInfo;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IScheduler;
import com.zalnovio.locker.manager.IScreenLocker;
import com.zalnovio.locker.manager.IServiceExecutor;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.themes.IThemeManager;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field initializers and the constructor look up IPreferencesManager, IServiceExecutor,
 * IScreenLocker, IDeviceInfo, IContextProvider, IBootStrapper and IThemeManager through
 * ServiceLocator, so these must be registered before construction.
 */
public class ReportManager implements IReportManager {

	private static final String KEY_THEME = "theme";
	private static final String KEY_VERSION = "version";
	private static final String KEY_ID = "id";
	private static final String KEY_INSTALL_DATE = "install_date";
	private static final String KEY_IS_CUSTOM_BACKGROUND = "custom_background";
	
	private static final String KEY_SECURE = "secure";
	private static final String KEY_TIMEOUT = "timeout";

	private static final String KEY_HEIGHT = "height";

	private static final String KEY_WIDTH = "width";

	private static final String KEY_DENSITY = "density";

	private static final String KEY_DISPLAY = "display";

	private static final String KEY_LANGUAGE = "lang";

	private static final String KEY_COUNTRY = "country";

	private static final String KEY_DEVICE_ID = "device_id";

	private static final String KEY_DEVICE_MODEL = "device_model";

	private static final String KEY_OS_VER = "os_ver";

	private static final String KEY_ACTIONS = "actions";

	private static final String KEY_DEVICE = "device";

	private static final String KEY_FIRST_RUN_TIMESTAMP = "first_run";
	
	private static final String KEY_LOGIC_VERSION = "logic_version";

	private static final String KEY_APPSTORE = "app_store";

        // App info is a JSON property of the head object
	private static final String KEY_APP = "app";
	private static final String KEY_HEADER = "head";
	private static final String KEY_TIMESTAMP = "timestamp";
	private static final String ACTION_FIRST_RUN = "firstRun";
	private static final String KEY_PACKAGE = "package";

	/**
	 * True only while logError is writing to the log; reportAction checks it and skips the send
	 * check when an action is reported from inside that logging.
	 */
	private volatile boolean internalError;
	
	/**
	 * Inspectors are map keys, so registering one twice keeps a single entry; the value stored is
	 * always -1.
	 */
	private final HashMap<IReportInspector, Integer> inspectors = new HashMap<IReportInspector, Integer>();
	private final HashMap<IBucketSentInspector, Integer> bucketSentInspectors = new HashMap<IBucketSentInspector, Integer>();

	/**
	 * Depth of reportAction calls now on the stack, used by reportAction to cap nesting.
	 */
	private int reportingNestingLevel = 0;

	/**
	 * Runs during field initialization, before the constructor body, so getFirstInstallTime has
	 * already set isFirstRun by the time the constructor checks it.
	 */
	final JSONObject baseBucket = buildBaseBucket();

	private IPreferencesManager mPrefMgr;
	private IServiceExecutor mReportExecutor;
	private IScreenLocker mScreenLocker;
	/**
	 * Set by getFirstInstallTime when no first-run timestamp was stored yet; the constructor
	 * clears it after reporting the firstRun action.
	 */
	private boolean isFirstRun;
	
	private static final String SERVICE_KEY = "USAGE";
	
		/**
		 * The bucket now collecting actions; flush replaces it, and it is mirrored to the
		 * reportBucket preference after each change.
		 */
		private JSONObject mBucket;
		
	private SendManager mSendManager;

	public ReportManager() {
		mPrefMgr = ServiceLocator.getService(IPreferencesManager.class);
		mReportExecutor = ServiceLocator.getService(IServiceExecutor.class);
		mScreenLocker = ServiceLocator.getService(IScreenLocker.class);
            	// Created before the bucket is restored or built, because both createBucket and
            	// the restore branch call its scheduleTimer.
            	mSendManager = new SendManager();

            // Restore a bucket saved earlier, if any
	    String reportString = mPrefMgr.getStringSetting(IPreferencesManager.Level.REPORT, "reportBucket");
	    try{
                if (reportString == null){
                	mBucket = createBucket();
                } else{
	            mBucket = new JSONObject(reportString);
                    // A restored bucket skips createBucket, so its flush timer is scheduled here
                    // instead.
                    mSendManager.scheduleTimer();
	        }	                    
	    }catch (JSONException e){
                logError(e);
	    }

	    // On first install the firstRun action is sent at once rather than waiting for a trigger.
	    if (isFirstRun){
	    	isFirstRun = false;
	    	reportAction(new ActionReport(ACTION_FIRST_RUN, null));
	    	flush();
	    }
	}

	private static volatile long requestCount = 0;

        /**
         * Returns 0 for a null bucket or for one without an actions array.
         */
        private int getActionCount(JSONObject bucket) {
            int result = 0;
            if(bucket != null) {
        	JSONArray actions = bucket.optJSONArray(KEY_ACTIONS);
        	if(actions != null) {
    	          result = actions.length();
        	}
            }
            return result;
        }

        /**
         * Saves and restores the flag instead of clearing it, so a nested logError does not end
         * the outer call's suppression early.
         */
        void logError(Exception e) {
	    boolean oldInternalError = internalError;
	    try {
		internalError = true;
		Logger.log(Logger.LogLevel.ERROR, e);
	    }
	    finally {
		internalError = oldInternalError;
	    }
        }

	/**
	 * Sends the given bucket without replacing mBucket; a bucket with no actions is dropped
	 * without contacting the service.
	 */
	void sendReport(final JSONObject bucket) {
            if(getActionCount(bucket) == 0) {
                return;
            }
            // Counter shared by all instances; it only ties the send log line to the matching
            // result line.
            final long request = ++ReportManager.requestCount;
	    try{
		// Stamps and serializes the bucket argument, which on a retry is no longer mBucket.
		bucket.getJSONObject(KEY_HEADER).put(KEY_TIMESTAMP, System.currentTimeMillis()/1000);
	    }catch (JSONException e){
                logError(e);
	    }
	    // Serialized after stamping, so the sent text and the copy handed to inspectors carry the
	    // same timestamp.
	    final String mReport = bucket.toString();	    
            Logger.log(Logger.LogLevel.INFO, "Locker Report: Sending: " + mReport + " (request #" + request + ")");
	    try{
	        mReportExecutor.executeService(SERVICE_KEY, null , 
	            mReport,
				new ICallback<IServiceExecutor.ServiceResponse, Exception>() {
					@Override
					public void callback(IServiceExecutor.ServiceResponse value) {
						// value.result is Boolean TRUE if the report was sent
						if(Boolean.TRUE.equals(value.result)) {
							Logger.log(Logger.LogLevel.DEBUG, "Locker Report: sent log successfully (request #" + request + ")");
						} else {
							Logger.log(Logger.LogLevel.DEBUG, "Locker Report: callback: " + value.result + " (request #" + request + ")");
							// A report the server did not take is retried as after a send error.
							mSendManager.onSendError(bucket);
							return;
						}
						// Inspectors get actions parsed from the text that was sent, not from
						// mBucket, which may have grown in the meantime.
						inspectSentBucket(mReport);
						// Delete stored usage logs; the current bucket, which may have taken actions
						// since this one was sent, is stored again.
						mPrefMgr.clear(IPreferencesManager.Level.REPORT, "report");
						mPrefMgr.clear(IPreferencesManager.Level.REPORT, "reportBucket");
						persistBucket();
					}

					@Override
					public void error(Exception value) {
						logError(new Exception("Locker Report: error executing usage service: ", value));
						mSendManager.onSendError(bucket);
					}
				}, IScheduler.Level.No_Schedule);
		}catch (MalformedURLException e){
                    logError(e);
		}
		
	}

	/**
	 * Reads the stored first-run time in Unix seconds; a stored 0 means none, so the current time
	 * is saved and isFirstRun is set. SendManager's constructor calls this again later, when the
	 * value is already stored, so isFirstRun keeps what the first call set.
	 */
	private long getFirstInstallTime(){
		IPreferencesManager preferencesManager = ServiceLocator.getService(IPreferencesManager.class);
		long firstRun = preferencesManager.getIntSetting(IPreferencesManager.Level.REPORT, "firstRunTimestamp");
		if (firstRun == 0){
			isFirstRun = true;
                        firstRun = System.currentTimeMillis() / 1000;
			preferencesManager.saveInt(IPreferencesManager.Level.REPORT, "firstRunTimestamp", (int)firstRun);
		}
		return firstRun;
	}

	/**
	 * Gathers the per-install head data once. A JSONException stops the filling and returns
	 * whatever was put so far, which may be a bucket without a head.
	 */
	JSONObject buildBaseBucket() {
        IDeviceInfo info = ServiceLocator.getService(IDeviceInfo.class);
        IContextProvider contextProvider = ServiceLocator.getService(IContextProvider.class); 

        JSONObject jBucket = new JSONObject();
        JSONObject jHead = new JSONObject();

        JSONObject jDevice = null;
        JSONObject jDisplay = null;
        JSONObject jApp = null;

        try {
            // sendReport overwrites this with the send time.
            jHead.put(KEY_TIMESTAMP, System.currentTimeMillis() / 1000);

            jDevice = new JSONObject();
            jDevice.put(KEY_OS_VER, info.getOSVersion());
            jDevice.put(KEY_DEVICE_MODEL, info.getModel());
            jDevice.put(KEY_DEVICE_ID, info.getDeviceId());
	
            jDevice.put(KEY_COUNTRY, info.getCountry());
            jDevice.put(KEY_LANGUAGE, info.getLanguage());

          jDisplay = new JSONObject();
          jDisplay.put(KEY_DENSITY, info.getDisplayDPI());
          jDisplay.put(KEY_WIDTH, info.getDisplayWidth());
          jDisplay.put(KEY_HEIGHT, info.getDisplayHeight());
          // If the system has no screen-off timeout setting, the display object is kept without a
          // timeout key.
          try {
        	  jDisplay.put(KEY_TIMEOUT, Settings.System.getInt(contextProvider.getContext().getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT));
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

        	jApp = new JSONObject();
                jApp.put(KEY_VERSION, info.getAppVersion());
        	jApp.put(KEY_PACKAGE, info.getAppPackage());
        	jApp.put(KEY_FIRST_RUN_TIMESTAMP, getFirstInstallTime());
        	jApp.put(KEY_APPSTORE, Constants.getAppStoreName());
        	IBootStrapper boot = ServiceLocator.getService(IBootStrapper.class);
        	ILogicInfo info2 = boot.getLogicInfo();
        	// The logic version is added only when the bootstrapper reports logic info.
        	if (info2 != null){
        	    jApp.put(KEY_LOGIC_VERSION, info2.getVersionCode());
        	}

            jDevice.put(KEY_DISPLAY, jDisplay);
            jHead.put(KEY_DEVICE, jDevice);
            jHead.put(KEY_APP, jApp);
            jBucket.put(KEY_HEADER, jHead);
        } catch (JSONException e) {
            logError(e);
        }
        
        return jBucket;
    }

    /**
     * Returns null until the theme manager is Ready, or if reading the theme throws;
     * createBucket's put with a null value then removes any theme key from the head.
     */
    JSONObject getThemeInfo() {
    	final IThemeManager themeManager = ServiceLocator.getService(IThemeManager.class);
    	JSONObject result = null;
        try {
            if(themeManager.getReadyState() == ILazyLoader.ReadyState.Ready)
	    {
                ITheme theme = themeManager.getCurrentTheme();
                result = new JSONObject();
                result.put(KEY_ID, theme.getId());
                result.put(KEY_VERSION, theme.getVersion());
                result.put(KEY_INSTALL_DATE, themeManager.getThemeInstallTime());
	    }	
        } catch (Exception e1) {
            logError(e1);
        }
        return result;
    }

    /**
     * Starts a bucket from the head of baseBucket plus the current theme, secure-lock and
     * background state, with an empty actions array, and restarts the flush timer for the current
     * trigger. On a JSONException the bucket may lack parts, or be null if the copy itself failed.
     */
    public JSONObject createBucket() {
    	JSONObject jBucket = null;
        final String bgSource;
        try {
	    jBucket = new JSONObject(baseBucket,new String[] {KEY_HEADER});
	    JSONObject jHead = jBucket.optJSONObject(KEY_HEADER);

	    jHead.put(KEY_THEME, getThemeInfo());
	    jHead.put(KEY_SECURE, mScreenLocker.isSecure());
	    bgSource = mPrefMgr.getStringSetting(IPreferencesManager.Level.SHARED, "backgroundSource");
	    // True only when the stored backgroundSource equals SelectBackgroundAction.BG_SOURCES[1];
	    // a missing setting gives false.
	    jHead.put(KEY_IS_CUSTOM_BACKGROUND, bgSource != null && bgSource.equals(SelectBackgroundAction.BG_SOURCES[1]));
	    // Because the key already holds an array, reportAction's accumulate appends each action to
	    // it instead of storing the first action as a bare object.
	    jBucket.put(KEY_ACTIONS, new JSONArray());
	} catch (JSONException e) {
	    logError(e);
	}
        mSendManager.scheduleTimer();
	return jBucket;
    }
    
    @Override
    public void reportAction(IReportAction action) {
		// Levels 0 to 3 are let in, so at most four reportAction calls nest; a deeper call is
		// logged and dropped, which stops an inspector that reports actions from recursing without
		// end.
		if ( reportingNestingLevel > 3 ) {
			Logger.w("Detected deep nested reportAction inside reportAction");
			return;
		}

		++reportingNestingLevel;
		try {
		    Logger.i(" adding to report bucket: " + action.toJSON().toString());
                    try{
		        mBucket.accumulate(KEY_ACTIONS, action.toJSON());
		    }catch (JSONException e){	        
		        e.printStackTrace();
		    }
		    // Stored after each action, so the action is kept across restarts even before its
		    // bucket is sent.
		    persistBucket();
                    if(!internalError) {
                      mSendManager.checkSend(mBucket);
		    }
		    // Inspectors see the action after the send check, by which time checkSend may already
		    // have replaced mBucket through flush.
		    inspect(action);
		}
		finally {
		    --reportingNestingLevel;
		}
    }

    // Explicit flush of the report
    @Override
    public void flush(){
        // sendReport returns early on an empty bucket, but a new bucket is still created and the
        // flush timer restarted.
        sendReport(mBucket);
	// Start a new bucket
	mBucket = createBucket();
	persistBucket();
    }

    /**
     * Overwrites the single reportBucket preference; nothing is written while mBucket is null.
     */
    private void persistBucket() {
        if (mBucket != null) {
            mPrefMgr.saveString(IPreferencesManager.Level.REPORT, "reportBucket", mBucket.toString());
        }
    }
    
    public void registerReportInspector(IReportInspector inspector){
        inspectors.put(inspector, -1);
    }
    
    public void unregisterReportInspector(IReportInspector inspector){
    	inspectors.remove(inspector);
    }

    public void registerBucketSentInspector(IBucketSentInspector inspector){
        bucketSentInspectors.put(inspector, -1);
    }

    public void unregisterBucketSentInspector(IBucketSentInspector inspector){
        bucketSentInspectors.remove(inspector);
    }

    /**
     * Hands the actions of the bucket the server took to the bucket-sent inspectors.
     */
    void inspectSentBucket(String report) {
        final ArrayList<IReportAction> sent = new ArrayList<IReportAction>();
        try {
            JSONArray actions = new JSONObject(report).optJSONArray(KEY_ACTIONS);
            for (int i = 0; actions != null && i < actions.length(); i++) {
                JSONObject action = actions.getJSONObject(i);
                // Each sent action is rebuilt from its action and params keys. An entry that
                // cannot be read ends the loop, and the actions read up to that point are still
                // handed on.
                sent.add(new ActionReport(action.optString("action"), action.optJSONObject("params")));
            }
        } catch (JSONException e) {
            logError(e);
        }
        EventManager.runEvent(bucketSentInspectors, new IEventManager.Executor<IBucketSentInspector>() {
            @Override
            public void Execute(IBucketSentInspector event) {
                event.inspectSentBucket(sent);
            }
        });
    }

    /**
     * An exception from an inspector is logged instead of escaping into reportAction.
     */
    protected void inspect(final IReportAction action) {
    	EventManager.runEvent(inspectors, new IEventManager.Executor<IReportInspector>() {
			@Override
			public void Execute(IReportInspector event) {
				try{
					event.inspect(action);
				}catch(Throwable t){
					Logger.log(Logger.LogLevel.ERROR,t);
				}
			}
		});
    }

    /** 
     * Override finalize of ReportManager class.
     * 
     * Saves bucket when ReportManager destructed.
     * 
     */
    @Override
	protected void finalize() throws Throwable {
		try{
			IPreferencesManager prefMgr = ServiceLocator.getService(IPreferencesManager.class);
			if (mBucket != null) {
				prefMgr.saveString(IPreferencesManager.Level.REPORT, "reportBucket", mBucket.toString());
			}
		}finally{
			super.finalize();
		}    	
    }

	/**
	 * Keeps send triggers on a stack: the top one applies during the first six days after install,
	 * the bottom one afterwards. Each trigger holds an age threshold in seconds, a timeout in
	 * seconds for the flush timer and for retries, and an action count that forces a flush.
	 */
	class SendManager{
	    
	    private static final int MAX_ACTIONS = 3;
	    private static final int HOUR_IN_SEC = 3600;
	    
	    class SendTrigger{
		SendTrigger(int threshold, int timeout, int actions){
		    mThreshold = threshold;
		    mTimeout = timeout;
		    mActions = actions;
		}
		int mThreshold;
		int mTimeout;
		int mActions;
	    }
	    Stack<SendTrigger> mTriggers;
	    long mInstallTime;
	    UUID mScheduleId;
	    
	    SendManager(){
	    	mTriggers = new Stack<SendTrigger>();
	    	// Bottom trigger: a threshold of 0 means it never expires; flush every 6 hours (21600
	    	// s) or at 10 actions.
	    	mTriggers.push(new SendTrigger(0,6*HOUR_IN_SEC,10));
	    	// Top trigger for installs younger than 518400 s (6 days): flush every hour or at 5
	    	// actions.
	    	mTriggers.push(new SendTrigger(6*24*HOUR_IN_SEC,1*HOUR_IN_SEC,5));
	    	mInstallTime = getFirstInstallTime();
	    	mScheduleId = null;
	    }
	    
	    /**
	     * Counts actions in mBucket rather than in the argument; reportAction passes mBucket, so
	     * the two agree. Example: on day 2 the top trigger needs 5, so the fifth action flushes.
	     */
	    public void checkSend(JSONObject bucket){
	    	SendTrigger trigger = getCurrentTrigger();
            	if (trigger == null){
                    sendReport(bucket);
            	}else if (getActionCount(mBucket) >= trigger.mActions){
                    flush();
            	}
	    }
	    
	    /**
	     * Pops triggers whose age threshold has passed, never going below one entry, and returns a
	     * top with threshold 0 without checking age. Example: 700000 s after install exceeds
	     * 518400, so the top is popped for good and the 10-action, 6-hour trigger applies from
	     * then on.
	     */
	    private SendTrigger getCurrentTrigger(){
	    	if (mTriggers.empty()){
                    return null;
            	}
            	long timeSinceInstall = System.currentTimeMillis() / 1000 - mInstallTime;
            	SendTrigger top = mTriggers.peek();
            	if (top.mThreshold != 0){
                    while ((top.mThreshold < timeSinceInstall) && (mTriggers.size() > 1)){
                        mTriggers.pop();
                	top = mTriggers.peek();
                    }
            	}
            	return top;
	    }
	    
	    public void onSendError(final JSONObject bucket){
	    	// Reads the top without calling getCurrentTrigger, so an expired top trigger can still
	    	// set the retry delay until the next getCurrentTrigger call pops it. Example: the
	    	// hourly trigger waits 3600 * 1000 = 3600000 ms.
	    	SendTrigger trigger = mTriggers.peek();
	    	if (trigger.mTimeout > 0){
	    		IScheduler scheduler = ServiceLocator.getService(IScheduler.class);    		
	    		scheduler.schedule(IScheduler.Level.General, trigger.mTimeout*1000, null, "ReportManager.onSendError", new ICallback<Object, Exception>() {
				
				@Override
				public void callback(Object value) {
					// Retries the same bucket object; sendReport stamps a new timestamp, and
					// another failure schedules another retry.
					sendReport(bucket);
				}
			
				@Override
				public void error(Exception value) {
					// Do nothing
				}
			});
	    		// Also schedules a flush with the same timeout; the retry above is not its timer, so
	    		// both run.
	    		scheduleTimer(trigger.mTimeout);
	    	}
	    }
	    
	    /**
	     * Uses the current trigger's timeout in seconds, popping expired triggers first.
	     */
	    public void scheduleTimer(){
	    	SendTrigger trigger = getCurrentTrigger();
            	if (trigger != null)
            	    scheduleTimer(trigger.mTimeout);
	    }
	
	    private void scheduleTimer(long timeout){
	    	if (timeout > 0){
    		    IScheduler scheduler = ServiceLocator.getService(IScheduler.class);
    		    // Cancels any pending timer flush first, so at most one is pending, and each call
    		    // pushes the next flush a full timeout away.
    		    if (mScheduleId != null){
    			scheduler.cancel(mScheduleId);
    			mScheduleId = null;
    		    }
    		    // The scheduler takes milliseconds, so 21600 s becomes 21600000 ms.
    		    mScheduleId = scheduler.schedule(IScheduler.Level.General, timeout*1000, null, "ReportManager.scheduleTimer", new ICallback<Object, Exception>() {
    			
    			@Override
    			public void callback(Object value) {
    				flush();
    			}
    			
    			@Override
    			public void error(Exception value) {
    				logError(value);
    			}
    		    });
	    	}
	    }
    }
}
