package com.zalnovio.locker.manager.locker;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zalnovio.locker.IKeyguard;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.activities.IContextActivity;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.IClassProvider;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IHomeKeyBlocker;
import com.zalnovio.locker.manager.ILockState;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.manager.IQuickLaunch;
import com.zalnovio.locker.manager.IScreenLocker;
import com.zalnovio.locker.manager.events.IOnEnabledChangedListener;
import com.zalnovio.locker.manager.events.IOnPauseListener;
import com.zalnovio.locker.manager.events.IOnPhoneStateChangedListener;
import com.zalnovio.locker.manager.events.IOnResumeListener;
import com.zalnovio.locker.manager.events.IOnUnlockListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;

public class ScreenLocker
        implements IScreenLocker, com.zalnovio.locker.manager.events.IOnPauseListener, com.zalnovio.locker.manager.events.IOnResumeListener,
                   IOnEnabledChangedListener, IOnPhoneStateChangedListener {

    static final Class<?>                    LockerActivityClass      =
                                                     ServiceLocator.getService(IClassProvider.class).getClass(1);
    private static final int                 KEYGUARD_DONE            = 9;
    private static final int                 KEYGUARD_DONE_DRAWING    = 10;
    private static final int                 KEYGUARD_DONE_AUTHENTICATING = 11;
    private static final int                 KEYGUARD_TIMEOUT         = 13;
    private static final int                 WAKE_WHEN_READY          = 8;
    private static final int                 NOTIFY_SCREEN_OFF        = 6;
    private static final int                 NOTIFY_SCREEN_ON         = 7;
    private static final int                 RESET                    = 4;
    private static final int                 VERIFY_UNLOCK            = 5;
    private static final int                 TIMEOUT                  = 1;
    private static final int                 SHOW                     = 2;
    private static final int                 HIDE                     = 3;
    private static final int                 SET_HIDDEN               = 12;
    private static final String LOCK_SOUND =
                              "lock_sound";
    private static final String UNLOCK_SOUND =
                                "unlock_sound";
    private static final String LOCKSCREEN_SOUNDS_ENABLED =
                    "lockscreen_sounds_enabled";
    public static final int PASSWORD_QUALITY_UNSPECIFIED                  =
                    0x0000;
    public static final int PASSWORD_QUALITY_SOMETHING                    =
                    0x10000;
    public static final int DISABLE_NONE                                 =
                    0x00000000;

    public static final int DISABLE_EXPAND                               =
                    0x00000001;
    public static final int FLAG_HARDWARE_ACCELERATED                    =
                    1 << 24;
    public static final int FLAG_KEEP_SURFACE_WHILE_ANIMATING            =
                    1 << 28;
    static Method screenOffMethod;
    Boolean lastSecureMode;
    private Context                          mContext;
    private boolean                          mIsReceiverRegistered;
    private PowerManager                     mPowerManager;
    private PowerManager.WakeLock            mShowKeyguardWakeLock;
    private Method disable;
    private ILockState mLockState;
    private String mPhoneState = TelephonyManager.EXTRA_STATE_IDLE;
    private boolean duringCall = false;

    private Handler                          mHandler                 = new Handler() {
                                                                          public void handleMessage(Message msg) {
                                                                              switch (msg.what) {
                                                                                  case SHOW:
                                                                                      handleShow();
                                                                                      break;

                                                                                  case HIDE:
                                                                                      handleHide((ICallback<Boolean, Exception>)msg.obj);
                                                                                      break;
                                                                              }
                                                                          }
                                                                      };

    static final int                         FLAG_RECEIVER_REPLACE_PENDING                    = 0x20000000;
    private boolean                          mIsLocked;
    private final Object                     locker                   = new Object();

    private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isScreenOffIntent = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
            Logger.i("Received screen broadcast, screen off is: " + isScreenOffIntent);

            // The lock is shown on screen off, not screen on, so that it is already in place when
            // the screen comes back.
            if (isScreenOffIntent
                    && mLockState.shouldLock()) {
                showLock();
            }
        }
    };

    private IHomeKeyBlocker mHomeKeyBlocker;

    final Timer mTimer = new Timer(true);

    /**
     * Looks up the hidden android.os.Power.setScreenState(boolean) by reflection once and caches
     * the method. If the class or method is missing, the error is logged and the call does
     * nothing.
     */
    static synchronized void turnScreenOff(Context context) {
        if (screenOffMethod == null) {
            try {
                Class<?> powerClass = ScreenLocker.class.getClassLoader().loadClass("android.os.Power");
                screenOffMethod = powerClass.getMethod("setScreenState", new Class<?>[] {
                        boolean.class
                });
            } catch (ClassNotFoundException e) {
                Logger.log(Logger.LogLevel.ERROR, e);
            } catch (NoSuchMethodException e) {
                Logger.log(Logger.LogLevel.ERROR, e);
            }
        }
        if (screenOffMethod != null) {
            try {
                screenOffMethod.invoke(null, new Object[] {
                        //Screen on = true, off = false 
                        false
                });
            } catch (IllegalAccessException e) {
                Logger.log(Logger.LogLevel.ERROR, e);
            } catch (InvocationTargetException e) {
                Logger.log(Logger.LogLevel.ERROR, e);
            }
        }
    }

    private void handleShow() {
        // Runs under the same lock as handleHide, so mIsLocked is set only after the keyguard is
        // disabled and the lock activity is requested.
        synchronized (this.locker) {
            ensureKeyguardDisabled();
            displayLockActivity();
            mIsLocked = true;
        }
    }

    private void handleHide(final ICallback<Boolean, Exception> callback) {
        synchronized (this.locker) {
            // Hiding when not locked still answers true, so callers can unlock at any time without
            // checking isLocked first.
            if (!mIsLocked) {
                Logger.d("was not locked, invoking callback with TRUE");
                callback.callback(true);
            } else {
                Logger.d("OnDismiss event fired");
                ServiceLocator.getService(IEventManager.class).fireEvent(com.zalnovio.locker.manager.events.IOnDismissListener.class,
                                                          new IEventManager.Executor<com.zalnovio.locker.manager.events.IOnDismissListener>() {
                                                              @Override
                                                              public void Execute(com.zalnovio.locker.manager.events.IOnDismissListener event) {
                                                                  event.onDismiss();
                                                              }
                                                          });
                // Cleared before the secure exit finishes, so isLocked already reads false while
                // the system keyguard is still asking for credentials.
                mIsLocked = false;
                if (isSecureLockerEnabled(mContext)) {
                    Logger.d("exitKeyguardSecurely");
                    // In secure mode the unlock listeners fire only when the system reports a
                    // successful exit, and the caller receives that same result.
                    ManagedKeyguard.exitKeyguardSecurely(new ICallback<Boolean, Exception>() {

                        @Override
                        public void callback(Boolean value) {
                            if (value) {
                                onUnlock();
                            } else {
                                mIsLocked = true;
                            }
                            callback.callback(value);
                        }

                        @Override
                        public void error(Exception e) {
                            mIsLocked = true;
                            callback.error(e);
                        }
                    });
                } else {
                    // Without a secure lock there is nothing left to verify, so unlock listeners
                    // fire at once and the result is always true.
                    onUnlock();
                    Logger.d("secure locker is not enabled, invoking callback with TRUE");
                    callback.callback(true);
                }
            }
        }
    }

    void onUnlock() {
        Logger.d("OnUnlock event fired");
        ServiceLocator.getService(IEventManager.class).fireEvent(com.zalnovio.locker.manager.events.IOnUnlockListener.class,
                new IEventManager.Executor<com.zalnovio.locker.manager.events.IOnUnlockListener>() {
                    @Override
                    public void Execute(IOnUnlockListener event) {
                        event.onUnlock();
                    }
                });
    }

    void FireOnLock() {
        Logger.d("OnLock event fired");
        ServiceLocator.getService(IEventManager.class).fireEvent(com.zalnovio.locker.manager.events.IOnLockListener.class,
                                                  new IEventManager.Executor<com.zalnovio.locker.manager.events.IOnLockListener>() {
                                                      @Override
                                                      public void Execute(com.zalnovio.locker.manager.events.IOnLockListener event) {
                                                          event.onLock();
                                                      }
                                                  });
    }

    private void playSounds(boolean locked) {
        // User feedback for keyguard.
        final ContentResolver cr = mContext.getContentResolver();
        // A missing setting counts as enabled (default 1).
        if (Settings.System.getInt(cr, LOCKSCREEN_SOUNDS_ENABLED, 1) == 1) {
            final String whichSound = locked ? LOCK_SOUND : UNLOCK_SOUND;
            final String soundPath = Settings.System.getString(cr, whichSound);
            if (soundPath != null) {
                // The setting holds a plain file path, so a file scheme is added before it is
                // parsed as a Uri.
                final Uri soundUri = Uri.parse("file://" + soundPath);
                if (soundUri != null) {
                    final Ringtone sfx = RingtoneManager.getRingtone(mContext, soundUri);
                    if (sfx != null) {
                        sfx.setStreamType(AudioManager.STREAM_SYSTEM);
                        sfx.play();
                    } else
                        Logger.d("playSounds: failed to load ringtone from uri: " + soundUri);
                } else {
                    Logger.d("playSounds: could not parse Uri: " + soundPath);
                }
            } else {
                Logger.d("playSounds: whichSound = " + whichSound + "; soundPath was null");
            }
        }
    }

    @Override
    public void init(Context context) {
        // Only the first successful call initializes. Later calls are ignored, so listener
        // registration happens at most once.
        if (mContext == null) {
            try {
                mContext = context.getApplicationContext();
            } catch (Exception e) {
                Logger.log(Logger.LogLevel.WARNING, "Could not get application context");
                return;
            }
            if (mContext != null) {
                mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

                // create a new wake lock for displaying keyguard
                mShowKeyguardWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "show keyguard");
                mShowKeyguardWakeLock.setReferenceCounted(false);

                mHomeKeyBlocker = ServiceLocator.getService(IHomeKeyBlocker.class);
                IEventManager eventsMgr = ServiceLocator.getService(IEventManager.class);
                // Registrations are removed before being added again, so an earlier registration
                // cannot lead to duplicate callbacks.
                eventsMgr.removeEvent(com.zalnovio.locker.manager.events.IOnPauseListener.class, this);
                eventsMgr.removeEvent(IOnResumeListener.class, this);
                eventsMgr.removeEvent(IOnPhoneStateChangedListener.class, this);
                
                eventsMgr.addEvent(IOnPauseListener.class, this, -1);
                eventsMgr.addEvent(IOnResumeListener.class, this, -1);
                eventsMgr.addEvent(IOnEnabledChangedListener.class, this, -1);
                eventsMgr.addEvent(IOnPhoneStateChangedListener.class, this, -1);

                ManagedKeyguard.initialize(mContext);
                // mLockState is set last, and the screen-off receiver uses it. activate() must
                // therefore follow a successful init; activate and deactivate do nothing while
                // mContext is null.
                mLockState = ServiceLocator.getService(ILockState.class);
            }
        }
    }

    private void ensureKeyguardDisabled() {
        if (mContext != null) {
            final boolean secureMode = isSecureLockerEnabled(mContext);
            // A change in secure mode since the last show means the system keyguard was disabled
            // under the other mode, so it is dismissed and re-enabled before being disabled again.
            // On the first show lastSecureMode is null and this step is skipped.
            if (lastSecureMode != null && secureMode != lastSecureMode) {
                final IKeyguard keyguard = ServiceLocator.getService(IKeyguard.class);
                if (keyguard != null) {
                    keyguard.dismiss(true);
                }
                ManagedKeyguard.reenableKeyguard();
            }
            // Remembered so the next show can tell whether the secure setting changed in between.
            lastSecureMode = secureMode;
            ManagedKeyguard.disableKeyguard();
        }
    }

    private void registerScreenReceiver() {
        // The flag keeps the receiver from being registered twice, or unregistered when it was
        // never registered, which would throw.
        if (!mIsReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            mContext.registerReceiver(mScreenReceiver, filter);
            mIsReceiverRegistered = true;
        }
    }

    private void unregisterScreenReceiver() {
        if (mIsReceiverRegistered) {
            mContext.unregisterReceiver(mScreenReceiver);
            mIsReceiverRegistered = false;
        }
    }

    @Override
    public void showLock() {
        // The partial wake lock keeps the CPU running until the lock activity is up. It times out
        // after 7000 ms if onResume never releases it, and it is not reference counted, so
        // repeated shows do not stack.
        mShowKeyguardWakeLock.acquire(7000);
        // Showing goes through the handler so that it runs on the handler's thread and in order
        // with HIDE messages.
        Message msg = mHandler.obtainMessage(SHOW);
        mHandler.sendMessage(msg);
    }

    private void hideLocked(final ICallback<Boolean, Exception> callback) {
        Message msg = mHandler.obtainMessage(HIDE);
        msg.obj = new ICallback<Boolean, Exception>() {

            @Override
            public void callback(Boolean value) {
                if (value) {
                }
                callback.callback(value);
            }

            @Override
            public void error(Exception exception) {
                callback.error(exception);
            }
        };
        mHandler.sendMessage(msg);
    }

    void displayLockActivity() {
        IKeyguard keyguard = ServiceLocator.getService(IKeyguard.class);
        // The activity is started only when there is no IKeyguard service or its show() returns
        // false. FireOnLock fires only on this path.
        if (keyguard == null || !keyguard.show()) {
            Logger.log(Logger.LogLevel.INFO, "service displayLockActivity");
            Intent lockScreenIntent = new Intent(mContext, LockerActivityClass);
            // The activity is started from an application context, so FLAG_ACTIVITY_NEW_TASK is
            // required.
            lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NO_ANIMATION
                        | Intent.FLAG_ACTIVITY_NEW_TASK | FLAG_RECEIVER_REPLACE_PENDING);
            // Lets the activity know it was started by this locker rather than by the user.
            // setDialog checks the same fact through isServiceLaunch to decide on home key
            // blocking.
            lockScreenIntent.putExtra("serviceLaunch", true);
            mContext.startActivity(lockScreenIntent);
    
            FireOnLock();
        }
    }

    /**
     * Secure unless the stored password type is 0 (no lock), or is 65536, the same value as
     * PASSWORD_QUALITY_SOMETHING, with pattern auto-lock off. Missing settings count as 0, so with
     * no settings at all the result is not secure.
     */
    public static boolean isSecureLockerEnabled(Context context) {
        boolean secure = true;
        long passwordType = Settings.Secure.getLong(context.getContentResolver(), "lockscreen.password_type", 0L);

        int autoLock = Settings.Secure.getInt(context.getContentResolver(), "lock_pattern_autolock", 0);

        // if locker type is none then it's not secure
        boolean usingNoLocker = (passwordType == 0L);

        // if it's slide to unlock and auto lock is zero (and only then) the slide to unlock can be defined as not secure
        boolean usingSlideToUnlock = (passwordType == 65536L && autoLock == 0);

        secure = !(usingNoLocker || usingSlideToUnlock);

        return (secure);
    }

    @Override
    public void setWindowParams(Window window, boolean editor) {
        // FLAG_HARDWARE_ACCELERATED is built from a local constant, 1 << 24, so it does not need a
        // newer SDK constant at compile time.
        int params = FLAG_HARDWARE_ACCELERATED;
        if (editor) {
            params |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
            // The keyguard is dismissed along with this window only when no secure lock is set.
            // Otherwise the system keyguard stays in place for credentials.
            if (!isSecure()) {
                params |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            }
        }
        params |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        window.addFlags(params);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void setWindowAttachParams(Window window, boolean editor) {
        setWindowParams(window, editor);

        if (editor) {
            // Only the editor window is raised to the keyguard layer.
            window.setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
        }
    }

    void toggleStatusBar(boolean show) {
    }

    @Override
    public void setDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A system alert window type is used so the dialog can show above the lock activity's
        // window.
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        Activity activity = dialog.getOwnerActivity();
        boolean enableBlocker = false;
        // Home key blocking is turned off for the dialog's lifetime only when the owning activity
        // was started by the locker.
        if (activity instanceof IContextActivity && ((IContextActivity)activity).isServiceLaunch()) {
            enableBlocker = true;
        }
        
        if (enableBlocker) {
            mHomeKeyBlocker.disable();
        }
        final boolean enabled = enableBlocker;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The manager's current activity is preferred when turning blocking back on. The
                // dialog's owner activity is used only when the manager has none.
                Activity act = ServiceLocator.getService(ILockerManager.class).getContext();
                if (act == null) {
                    act = activity;
                }
                if (enabled) {
                    mHomeKeyBlocker.enable(act);
                }
            }
        });

    }

    @Override
    public boolean filterKeyEvent(KeyEvent event) {
        // Keys up to HOME are always suppressed. Above that, only volume keys are suppressed,
        // and only while the screen is off and there is no phone call.
        boolean suppressKey = true;
        
        // Code 3 (KEYCODE_HOME) is the last possible key we want to block
        if (event.getKeyCode() > KeyEvent.KEYCODE_HOME) {
            // For readability
            final Context ctx =
                    ServiceLocator.getService(IContextProvider.class).getContext();
            final boolean isScreenOn =
                    ((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).isScreenOn();
            final boolean isAcceptableKey =
                    event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                            || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN;
            // Volume keys are suppressed only while the screen is off and no call is in progress.
            // Every other key above HOME is passed through.
            suppressKey = isAcceptableKey && !isScreenOn && !duringCall;
        }
        return suppressKey;
    }

    @Override
    public void activate() {
        if (mContext != null) {
            Logger.d("ScreenLocker Activate");
            registerScreenReceiver();
        }
    }

    @Override
    public void deactivate(boolean pauseOnly) {
        if (mContext != null) {
            Logger.d("ScreenLocker Deactivate");
            if (mHomeKeyBlocker != null) {
                mHomeKeyBlocker.disable();
            }
            toggleStatusBar(true);
            unregisterScreenReceiver();
            ManagedKeyguard.reenableKeyguard();
        }
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        if (enabled)
            activate();
        else
            deactivate(true);
    }

    @Override
    public boolean isLocked() {
        return mIsLocked;
    }

    @Override
    public void unlock(final ICallback<Boolean, Exception> callback) {
        if (mHomeKeyBlocker != null) {
            mHomeKeyBlocker.disable();
        }
        toggleStatusBar(true);
        hideLocked(callback);
        // The system keyguard is given back on unlock unless quick launch is enabled.
        if (!ServiceLocator.getService(IQuickLaunch.class).isEnabled(false)) {
            ManagedKeyguard.reenableKeyguard();
        }
    }

    /**
     * Covers calls made before init, such as isSecure, by initializing from the context provider
     * when one is registered.
     */
    void ensureContext() {
        if (mContext == null) {
            IContextProvider provider = ServiceLocator.getService(IContextProvider.class);
            if (provider != null) {
                init(provider.getContext());
            }
        }
    }

    @Override
    public boolean isSecure() {
        ensureContext();
        return isSecureLockerEnabled(mContext);
    }

    @Override
    public void onPause(ILockerManager manager) {
        if (mHomeKeyBlocker != null) {
            mHomeKeyBlocker.disable();
        }
        setKeyguardVisibile(manager.getContext().getWindowManager(), false);
    }

    @Override
    public void onResume(ILockerManager manager) {
        // In secure mode the status bar is hidden while the lock is visible.
        if (isSecure()) {
            toggleStatusBar(false);
        }

        setKeyguardVisibile(manager.getContext().getWindowManager(), true);
        
        // The lock is now showing, so the wake lock taken in showLock is no longer needed.
        mShowKeyguardWakeLock.release();
    }

    static void setKeyguardVisibile(WindowManager mgr, boolean visible) {
    }

    @Override
    public void OnPhoneStateChanged(final Intent intent,
                                     final String state) {
    }
}
