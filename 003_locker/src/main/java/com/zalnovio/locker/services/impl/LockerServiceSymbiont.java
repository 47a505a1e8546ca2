/*
 * Runs the shared start-up and shutdown logic of a locker service for a hosting Service, which
 * must call attach before it forwards its lifecycle callbacks. The first onStartCommand after
 * process start or after onDestroy does the setup. It registers the service as the context
 * provider, enters the foreground, and creates the screen locker and core managers. It then either
 * reports the disabled state to the host or subscribes to theme changes and replays the current
 * theme. onThemeChanged turns the quick-launch state and theme into a ready state for the host and
 * activates or deactivates the screen locker. The static started flag gates the one-time setup
 * across all instances.
 */
package com.zalnovio.locker.services.impl;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zalnovio.locker.Constants;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.QLState;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IQuickLaunch;
import com.zalnovio.locker.manager.IScreenLocker;
import com.zalnovio.locker.manager.c2dm.IC2dmMessageDispatcher;
import com.zalnovio.locker.manager.events.IOnContextChangeListener;
import com.zalnovio.locker.manager.events.IOnThemeChangedListener;
import com.zalnovio.locker.reports.IReportManager;
import com.zalnovio.locker.services.ILockerService;
import com.zalnovio.locker.services.ILockerServiceHost;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.themes.IThemeManager;

/**
 * Shared locker service logic, attached to a hosting Service.
 *
 */
public class LockerServiceSymbiont implements ILockerService, IContextProvider,
                                                            IOnThemeChangedListener {

    /**
     * Intent action that makes onStartCommand start the activity carried in EXTRA_INTENT instead
     * of running the ready-state checks.
     */
    public static final String ACTION_LAUNCH_ACTIVITY = "LaunchActivity";
    public static final String EXTRA_INTENT = "intent";
    /**
     * Shared preference key whose mere presence marks a restart that should show the lock once;
     * onThemeChanged removes it after use.
     */
    public static final String INTENDED_RESTART="IntendedRestart";

    protected ILockerServiceHost host;
    protected Service service;

    /**
     * Static, so every instance sees the same value and a new symbiont object does not repeat
     * setup; onDestroy resets it so the next start repeats setup.
     */
    public static volatile boolean started = false;

    private IQuickLaunch mQuickLaunch;
    private IScreenLocker mScreenLocker;
    /**
     * Copied from the INTENDED_RESTART preference on each start, and cleared by onThemeChanged
     * once the lock has been shown.
     */
    private boolean mIntendedRestart;
    private IPreferencesManager mPreferencesManager;

    /**
     * Must run before onStartCommand, onDestroy or getContext, because those methods dereference
     * service and host.
     */
    public void attach(Service service, ILockerServiceHost host)
    {
        this.service = service;
        this.host = host;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            ServiceLocator.getCurrent();
            // The setup below runs only on the first start; later starts go straight to the
            // launch-activity or ready-state handling.
            if (!started) {
                Logger.log(Logger.LogLevel.DEBUG, "LockerServiceSymbiont onStartCommand");

                // register this as the context provider and notify listeners of the new context
                if (null == ServiceLocator.getService(IContextProvider.class)) {
                    ServiceLocator.registerService(IContextProvider.class, this);
                    ServiceLocator.getService(IEventManager.class)
                            .fireEvent(IOnContextChangeListener.class,
                                    new IEventManager.Executor<IOnContextChangeListener>() {
                                        @SuppressWarnings("deprecation")
                                        @Override
                                        public void Execute(IOnContextChangeListener event) {
                                            event.onContextChanged(service);
                                        }
                                    });
                }

                registerExceptionHandler();


                // A failure to enter the foreground is only logged, so start-up continues without
                // it.
                try {
                    Notification not = new Notification();
                    service.startForeground(580, not);
                } catch (Exception ex) {
                    Logger.log(Logger.LogLevel.ERROR, ex);
                }

                mQuickLaunch = ServiceLocator.getService(IQuickLaunch.class);
                mScreenLocker = ServiceLocator.getService(IScreenLocker.class);
                // The screen locker gets the Service as its context before any activate or
                // deactivate call in onThemeChanged.
                mScreenLocker.init(service);

                // The report manager's bucket reads the theme manager, whose preloads may ask for
                // the report manager: made first, the theme manager lets only one be made.
                ServiceLocator.getService(IThemeManager.class);
                ServiceLocator.getService(IReportManager.class);
                // requested only for the side effect of registering for push messages
                ServiceLocator.getService(IC2dmMessageDispatcher.class);


            }
            // A launch request returns early, but the finally block still runs, so on a first
            // start it also marks the service started and releases the host's lock.
            if (intent != null && ACTION_LAUNCH_ACTIVITY.equals(intent.getAction())) {
                Logger.log(Logger.LogLevel.DEBUG, "LockerServiceSymbiont - service is requested to launch an activity");
                Intent viewerIntent = intent.getParcelableExtra(EXTRA_INTENT);
                // NEW_TASK is needed because the activity is started from a Service context rather
                // than from an Activity.
                viewerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    service.startActivity(viewerIntent);
                } catch (Exception e) {
                    Logger.log(Logger.LogLevel.ERROR, e);
                }
                return Service.START_STICKY;
            }
            mPreferencesManager = ServiceLocator.getService(IPreferencesManager.class);
            // contains checks only whether the key exists; the stored value is not read.
            mIntendedRestart = mPreferencesManager.contains(IPreferencesManager.Level.SHARED, INTENDED_RESTART);
            // Example: quick launch disabled and no INTENDED_RESTART key gives
            // STATE_READY_DISABLED and no theme listener; with the key present the theme path runs
            // even though quick launch is disabled.
            if (!mQuickLaunch.isEnabled(true) && !mIntendedRestart) {
                host.onReady(QLState.STATE_READY_DISABLED);
            } else if (!started) {

                // Registering before reading the current theme means later theme switches also
                // reach onThemeChanged.
                ServiceLocator.getService(IEventManager.class).addEvent(IOnThemeChangedListener.class, this, -1);
                // requested only for the side effect of creating the theme manager
                ServiceLocator.getService(IThemeManager.class);
                ILockerManager lockerManager = ServiceLocator.getService(ILockerManager.class);
                ITheme theme = lockerManager.getTheme();
                if (theme != null) {
                    // Replays the already selected theme so the host gets a ready state now
                    // instead of waiting for the next change event.
                    onThemeChanged(theme);
                }
            }

        } finally {

            // On a first start this writes the current isEnabled(true) value back through
            // setEnabled, and it does so even when the try block threw.
            if (!started)
            mQuickLaunch.setEnabled(mQuickLaunch.isEnabled(true));

            started = true;
            // Reached on normal completion, on the early launch-activity return and when the try
            // block throws, so the host's lock is released in each of those cases.
            host.releaseLock();
        }

        return Service.START_STICKY;
    }

    public void onCreate() {

    }

    public void onDestroy() {
        Logger.d("LockerService onDestroy called");
        // ask the host to restart the service while it is enabled
        if (mQuickLaunch.isEnabled(true)){
            // chooseLife is the same host call that the crash handler makes before exiting.
            host.chooseLife();
        }
        if (mScreenLocker != null) {
            mScreenLocker.deactivate(false);
        }
        // Reset so that a re-created service runs the one-time setup again.
        started = false;
    }

    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // intents.
        return null;
    }

    public boolean isStarted() {
        return started;
    }

    private void registerExceptionHandler()
    {
        // Only in production mode is the process-wide default uncaught-exception handler replaced.
        if (Constants.MODE == Constants.Mode.PRODUCTION)
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Logger.log(Logger.LogLevel.ERROR, "QuickLaunch crashed!! Trying to restart. " + throwable.toString());
                throwable.printStackTrace();
                // chooseLife runs before System.exit(2) terminates the process; nothing after the
                // exit runs.
                host.chooseLife();
                System.exit(2);

            }
        });
    }

    @Override
    public Context getContext() {
        // Returns the hosting Service, which onStartCommand registered as the process-wide
        // IContextProvider when none existed yet.
        return service;
    }

    @Override
    public void onThemeChanged(ITheme theme) {
        Logger.log(Logger.LogLevel.INFO, "onThemeChanged");
        // Example: a null theme gives STATE_ERR_NO_THEME and deactivate(true) even when quick
        // launch is enabled.
        if ((!mQuickLaunch.isEnabled(true) && !mIntendedRestart) || theme == null) {
            host.onReady(QLState.STATE_ERR_NO_THEME);
            mScreenLocker.deactivate(true);
        } else {
            // Reaching here means the theme is non-null and either isEnabled(true) or an intended
            // restart holds. If isEnabled(false) is also true, or a restart was intended, the
            // state is READY_ENABLED; otherwise it is READY_USER_PREFERENCE_UNSET. The locker is
            // activated in both cases.
            host.onReady(mQuickLaunch.isEnabled(false) || mIntendedRestart ?
                    QLState.STATE_READY_ENABLED :
                    QLState.STATE_READY_USER_PREFERENCE_UNSET
            );
            mScreenLocker.activate();
            // The intended restart is used only once: the field and the preference are cleared
            // before showLock, so a later theme change does not show the lock again.
            if(mIntendedRestart){
                mIntendedRestart = false;
                mPreferencesManager.clear(IPreferencesManager.Level.SHARED, INTENDED_RESTART);
                mScreenLocker.showLock();
            }
        }
    }
}
