/*
 * Opens, closes and blocks the system notification panel by calling methods of the platform's
 * hidden StatusBarManager class through reflection. The calls go to the object returned for the
 * "statusbar" system service. The constructor looks the methods up once. Any method not found
 * stays null, and calls to it do nothing. A failing call is logged.
 */
package com.zalnovio.locker.manager;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;

import java.lang.reflect.Method;

/**
 * The Status bar manager is responsible for collapsing/expanding the android
 * notification panel.
 *
 */
public class StatusBarManager implements IStatusBarManager {

    void resetService() {
        // Fetches the system service object again; collapse and expand call this after a failed
        // invoke, so the next call uses a fresh object.
        service = ServiceLocator.getService(IContextProvider.class).getContext().getSystemService("statusbar");
    }

    public StatusBarManager() {
        // need to get android.app.StatusBarManager;
        resetService();
        try {
            // The lookups run in order, so if expand is not found, collapse is already set while
            // expand and disable stay null.
            final Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            collapse = statusbarManager.getDeclaredMethod("collapse");
            expand = statusbarManager.getDeclaredMethod("expand");
            // disable is matched by name only, taking the first declared method with that name
            // whatever its parameters.
            for (Method method : statusbarManager.getDeclaredMethods()) {
                if (method.getName().equals("disable")) {
                    disable = method;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR, e);
        }

    }

    private Object service;
    public static final int DISABLE_NONE = 0;
    public static final int DISABLE_EXPAND = 1;

    private Method collapse;
    private Method expand;
    private Method disable;

    @Override
    public void disableExpand(boolean disable) {
        if (this.disable != null) {
            try {
                // Passes DISABLE_EXPAND to block expanding the panel and DISABLE_NONE to lift the
                // block; unlike collapse and expand, a failure here does not refetch the service.
                this.disable.invoke(service, disable ? DISABLE_EXPAND : DISABLE_NONE);
            } catch (Exception e) {
                Logger.log(LogLevel.ERROR, e);
            }
        }
    }

    @Override
    public void collapse() {
        if (collapse != null) {
            try {
                collapse.invoke(service);
            } catch (Exception e) {
                Logger.log(LogLevel.ERROR, e);
                this.resetService();
            }
        }
    }

    @Override
    public void expand() {
        if (expand != null) {
            try {
                expand.invoke(service);
            } catch (Exception e) {
                Logger.log(LogLevel.ERROR, e);
                this.resetService();
            }
        }
    }
}
