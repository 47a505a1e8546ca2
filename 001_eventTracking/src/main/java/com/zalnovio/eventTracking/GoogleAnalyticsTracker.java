/*
 * Forwards report actions to Google Analytics, filtered and renamed according to a "tracking.json"
 * definition read from the current theme root. init loads the definition through
 * readPropertiesFromJson and, only in production mode, creates the tracker, turns off periodic
 * dispatch and registers this object with the report manager. After that, inspect filters each
 * action by mode against trackingEvents, optionally renames it and rebuilds its args from a
 * template, then queues a hit. inspectSentBucket flushes the queued hits whenever the report
 * manager sends a bucket.
 */
package com.zalnovio.eventTracking;

import android.content.Context;

import com.zalnovio.locker.Constants;
import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.reports.IBucketSentInspector;
import com.zalnovio.locker.reports.IReportAction;
import com.zalnovio.locker.reports.IReportInspector;
import com.zalnovio.locker.reports.IReportManager;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.themes.IThemeManager;
import com.zalnovio.locker.utils.TextUtils;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GoogleAnalyticsTracker needs a definition file called "tracking.json" to be placed in the theme root directory
 */
public class GoogleAnalyticsTracker implements IReportInspector, IBucketSentInspector {
	String trackingId;
	TrackingMode mode;
	
	/**
	 * Action names from "events". In Include mode they act as a whitelist and in Exclude mode as a
	 * blacklist; duplicates collapse, and a repeated read adds to the existing set.
	 */
	HashSet<String> trackingEvents = new HashSet<String>();
	/**
	 * Optional "transformation" object keyed by the original action name; each entry may hold
	 * "action", a replacement name, and "properties", an args template.
	 */
	JSONObject transformations;
	
	GoogleAnalytics googleAnalytics;
	/**
	 * Created only in production mode, in the same branch that registers this inspector, so
	 * inspect always has a tracker when it is called.
	 */
	Tracker conduitTracker;
	
	enum TrackingMode {
		Include,
		Exclude;
	}
	
	/**
	 * Returns false when the theme service or current theme is unavailable, the file is absent or
	 * "id" is missing. Also returns false after an IO or JSON error, leaving fields set so far.
	 */
	public boolean readPropertiesFromJson(String trackerPropertiesFilename){
		IThemeManager themeMgr;
		ITheme theme;
		try {
			themeMgr = ServiceLocator.getService(IThemeManager.class);
			theme = themeMgr.getCurrentTheme();
		} catch (InvalidStateException e){
			e.printStackTrace();
			return false;
		}
		try {
			JSONObject trackerProperties = theme.getJSON(ITheme.FileType.ROOT, trackerPropertiesFilename);    
	        if (trackerProperties == null){
	        	Logger.i("GoogleAnalyticsTracker: definitions file " + trackerPropertiesFilename + " not found in theme, skipping eventTracking" );
	        	return false;
	        }
	        else{
	        	trackingId = trackerProperties.optString("id", null);
	        	if (trackingId == null){
	        		Logger.i("GoogleAnalyticsTracker: required field 'trackingId' not found in " +  trackerPropertiesFilename);
	        		return false;
	        	}
	        	
	        	String trackingModeString = trackerProperties.optString("mode", TrackingMode.Exclude.toString());
	    		// valueOf is case-sensitive and accepts only "Include" or "Exclude". Any other
	    		// value throws IllegalArgumentException, which neither catch clause handles, so it
	    		// propagates out of init.
	    		mode = TrackingMode.valueOf(trackingModeString);
        		
	    		Logger.d("GoogleAnalyticsTracker trackingId: "+trackingId+" mode: "+mode);
	    		
	    	    JSONArray events = trackerProperties.optJSONArray("events");
	    		if (events != null){
	    			for (int i = 0 ; i < events.length(); i++){
	    				trackingEvents.add(events.getString(i));
	    			}
	    		}
	    				 
	    		transformations = trackerProperties.optJSONObject("transformation");
	       
	        }
	        
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		
		return true;
		
	}

	
	public void init(){
		Logger.d("GoogleAnalyticsTracker starting");
		// load the properties from the theme
		if (!readPropertiesFromJson("tracking.json")){
			return;
		}
		
		if (Constants.MODE != Constants.Mode.PRODUCTION){
			Logger.d("GoogleAnalyticsTracker is disabled because Constants.MODE is "+Constants.MODE);
		}
		else {
			IContextProvider contextProvider;
			contextProvider = ServiceLocator.getService(IContextProvider.class);
			Context c = contextProvider.getContext();
	 
			// Get tracker.
			googleAnalytics = GoogleAnalytics.getInstance(c.getApplicationContext());
			boolean debug = (Constants.MODE != Constants.Mode.PRODUCTION);
			googleAnalytics.setDebug(debug);
			
			conduitTracker = googleAnalytics.getTracker(trackingId); 
			
			// A negative period stops automatic sending, so hits stay queued until
			// inspectSentBucket calls dispatch.
			GAServiceManager.getInstance().setDispatchPeriod(-1); // dispatch manually
	        // register this class with the report manager
	        IReportManager reportManager = ServiceLocator.getService(IReportManager.class);
	        // Registration comes last, after the tracker exists and the properties are loaded,
	        // because inspect reads mode, trackingEvents and conduitTracker.
	        reportManager.registerReportInspector(this);
	        reportManager.registerBucketSentInspector(this);
		}
	  }
	
	@Override
	public void inspect(IReportAction action) {
		String actionName = action.getAction();
		boolean listed = trackingEvents.contains(actionName);
		Logger.d("GoogleAnalyticsTracker: inspecting action: "+actionName+" listed? "+listed);
		boolean allow=false;
    	// Example: with mode Exclude and events ["unlock"], the action "unlock" is listed and
    	// dropped while "swipe" is sent. In Include mode the outcome is inverted.
    	switch(mode){
    	case Exclude:
    		allow = !listed; break;
    	case Include:
    		allow = listed; break;
    	default:
    			throw new IllegalStateException("GoogleAnalyticsTracker: TrackingMode is invalid. value is: "+mode);
    	}
    	
    	if (allow){
    		
    		JSONObject args = action.getArgs();
    		
    		if (transformations != null){
    			// parse the mapping
    			JSONObject eventDefinition = transformations.optJSONObject(actionName);
    			
    			if (eventDefinition != null){
    				// The renamed action is only used for the hit; the lookups above have already
    				// used the original name.
    				actionName = eventDefinition.optString("action", actionName);
    			
	    			JSONObject propertyMapping = eventDefinition.optJSONObject("properties");
		    		
		    		if (propertyMapping != null){
		    			
		    			try {
							// The template is copied through a string round trip, so whatever
							// parseArgs writes lands in a fresh object rather than in the stored
							// transformations that later calls reuse.
							JSONObject template = new JSONObject(propertyMapping.toString());
							TextUtils.parseArgs(args, template);
							args = template;
						} catch (JSONException e) {
							// On a JSON error, args keeps the action's original arguments.
							e.printStackTrace();
						}
		    			
		    		}
    			}
    				
					
	    			
    		}
    		
			String argString = args == null? "{}": args.toString();
	    	Logger.d("GoogleAnalyticsTracker: saving action: "+actionName+" args: "+argString);
	    	
	    	// In this library's trackEvent(category, action, label, value), the action name goes
	    	// in as the category and the args JSON as the event action ("none" when args are
	    	// absent), with an empty label and a value of 0.
	    	conduitTracker.trackEvent(actionName, args == null? "none" : argString, "", 0l);
    	}
	}

	
	@Override
	public void inspectSentBucket(Collection<IReportAction> bucket) {
		Logger.d("GoogleAnalyticsTracker: dispatching report");
		// dispatch immediately all data to GA
		GAServiceManager.getInstance().dispatch();
	}
}
