/*
 * Static client for a bound service inside the caller's own package. Each public call goes through
 * initService, which binds if needed and stores the shared static connection and the
 * IQuickLaunchSDK proxy in service. On connect, readyLockerService registers an IReadyCallback and
 * starts LockerService. When the remote side reports ready, the operation's callback makes one
 * remote call and usually unbinds through disconnect. Calls made while a bind is still pending are
 * chained onto that connection rather than binding twice.
 */
package com.zalnovio.locker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.services.IQuickLaunchSDK;
import com.zalnovio.locker.services.IReadyCallback;
import com.zalnovio.locker.services.LockerService;
import com.zalnovio.locker.services.QLException;

public class QuickLaunchAPI {

    private static final String TAG = "ExternalQuickLaunchService";
    /**
     * Shared by every call: non-null while a binding exists or is pending, cleared by
     * releaseService.
     */
    static QuickLaunchServiceConnection connection;

    /**
     * Proxy for the bound service; non-null means initService can reuse it without binding again.
     */
    static IQuickLaunchSDK service;

    /**
     * Holds the pending callback and the context until the system delivers the binder, then hands
     * both to readyLockerService.
     */
    static class QuickLaunchServiceConnection implements ServiceConnection
    {
        private IBinder savedBoundService = null;
        private ICallback<String, Exception> onConnectCallback;
        private Context context;

        public QuickLaunchServiceConnection(ICallback<String, Exception> onServiceConnectedCallback, Context context)
        {
            onConnectCallback = onServiceConnectedCallback;
            this.context = context;
        }

        public void onServiceConnected(ComponentName componentName, IBinder boundService)
        {
            savedBoundService = boundService;
            try
            {
                // If linkToDeath throws because the remote process is already gone, service is not
                // assigned and the stored callback never runs.
                savedBoundService.linkToDeath(deathRecipient,0);
                service = IQuickLaunchSDK.Stub.asInterface(savedBoundService);
                Log.d(TAG,"onServiceConnected() connected");
                if (service == null)
                {
                    Log.w(TAG,"onServiceConnected: service is NULL!");
                }
                // Passes the possibly chained onConnectCallback, so every caller queued through
                // addCallback is served from this one connection.
                QuickLaunchAPI.readyLockerService(onConnectCallback, context);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Only logs the death; clearing service is left to onServiceDisconnected.
         */
        IBinder.DeathRecipient deathRecipient = new  IBinder.DeathRecipient()
        {
            public void binderDied()
            {
                Log.w(TAG,"binderDied!!");
            }
        };

        private void doDisconnect()
        {
            savedBoundService.unlinkToDeath (deathRecipient, 0);
            // Clearing the static proxy makes the next initService take a binding branch instead
            // of reusing a dead proxy.
            service = null;
            savedBoundService = null;
        }

        public void onServiceDisconnected(ComponentName componentName)
        {
            Log.i(TAG,"onServiceDisconnected() disconnected by UNEXPECTED condition");
            // The connection object stays registered here, so later initService calls take the
            // addCallback branch and wait for the system to reconnect.
            doDisconnect();
        }

        // Chains another caller onto a binding that has not connected yet; it runs after the
        // earlier callback, on a fresh or reused binding.
        void addCallback(final ICallback<String, Exception> next)
        {
            final ICallback<String, Exception> first = onConnectCallback;
            // Each call wraps the previous wrapper, so callers run in the order added: add B then
            // C to A, and the final callback runs A, then initService for B, then initService for
            // C.
            onConnectCallback = new ICallback<String, Exception>() {
                @Override
                public void callback(String qlStateAsString) {
                    first.callback(qlStateAsString);
                    QuickLaunchAPI.initService(context, next);
                }

                @Override
                public void error(Exception exception) {
                    first.error(exception);
                    next.error(exception);
                }
            };
        }

        //Call when we want to disconnect properly from the service.
        public void disconnectNormally()
        {
            Log.d(TAG,"disconnectNormally() disconnected by NORMAL program flow");
            // Needed because unbindService does not trigger onServiceDisconnected, so the static
            // state would otherwise keep a stale proxy.
            doDisconnect();
        }
    }

    private static void readyLockerService(final ICallback<String, Exception> onConnectCallback, final Context context ) {
        try {
            // The stub's ready method is invoked by the remote side, so onConnectCallback runs on
            // a binder thread rather than the main thread.
            service.registerReadyCallback(new IReadyCallback.Stub() {
                @Override
                public void ready(String qlStateAsString) throws RemoteException {
                    Log.d(TAG,"onServiceConnected() - LockerService is ready, invoking onConnectCallback");
                    onConnectCallback.callback(qlStateAsString);
                }
            });
            // Runs only after registration succeeded; a RemoteException from registerReadyCallback
            // skips the start and the callback.
            Intent serviceIntent = new Intent(context, LockerService.class);
            context.startService( serviceIntent );
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }


    }

    private static boolean initService(Context context, final ICallback<String, Exception> callback)
    {
        boolean ret = true;

        // Three cases: a live proxy is reused directly, a pending binding gets the callback
        // chained, otherwise a new binding is made. Only the last can return false.
        if ( service != null )
        {
            readyLockerService(callback, context);
        }
        else if (connection != null)
        {
            connection.addCallback(callback);
        }
        else
        {
            // The application context is kept so the binding outlives the calling Activity and can
            // be unbound later from any context.
            connection = new QuickLaunchServiceConnection(callback, context.getApplicationContext());

            Intent serviceIntent = new Intent();
            // Explicit component addressed by class name inside the caller's own package.
            serviceIntent.setClassName(context.getPackageName(), "com.zalnovio.locker.services.ExternalQuickLaunchService");

            ret = context.getApplicationContext().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "initService() bound with " + ret);
            if (!ret)
            {
                // Resetting connection after a failed bind lets the next call attempt a fresh bind
                // instead of waiting on a connection that will never arrive.
                connection = null;
            }
        }
        return ret;
    }

    private static void releaseService(Context context)
    {
        if (connection != null)
        {
            try
            {
                connection.disconnectNormally();
                // Unbinds through the application context because that is the context the binding
                // was made with in initService.
                context.getApplicationContext().unbindService(connection);
                connection = null;
                Log.d(TAG,"releaseService() unbound.");
            }
            catch (Exception e)
            {
                Log.i(TAG,"Cannot unbindService - " + e.toString());
            }
        }
    }

    public static void disconnect(Context context)
    {
        releaseService(context);
    }

    public static boolean connect(final Context context, final ICallback<QLState, QLException> callback ) {
        return connect(context, null, callback);
    }

    /**
     * Returns the initService result: false only when a new bind attempt was refused.
     */
    public static boolean connect(final Context context, final Bundle options, final ICallback<QLState, QLException> callback ) {
        return initService(context, new ICallback<String, Exception>() {
            @Override
            public void callback(String qlStateAsString) {
                // The service reports its state as a name string, which is turned back into a
                // QLState before clientConnect is sent and the caller is notified.
                final QLState qlState = QLState.valueOf(qlStateAsString);
                try {
                    service.clientConnect();
                } catch (RemoteException e) {
                    e.printStackTrace();

                }
                callback.callback(qlState);
                disconnect(context);
            }

            @Override
            public void error(Exception exception) {
                disconnect(context);
            }
        });
    }

    public static void setEnabled(final Context context, final boolean enabled) {
        initService(context, new ICallback<String, Exception>() {
            @Override
            public void callback(String qlStateAsString) {
                try {
                    service.setEnabled(enabled);
                    // Unbinds only after the remote call succeeds; on RemoteException the binding
                    // and proxy are kept for the next call.
                    disconnect(context);
                } catch (RemoteException e1) {
                    e1.printStackTrace();

                }
            }

            @Override
            public void error(Exception exception) {
                disconnect(context);
            }
        });
    }

    public static void checkEnabled(final Context context, final ICallback<Boolean, Exception> onEnabledResultCallback)
    {
        // A null callback makes this a no-op: nothing is bound.
        if (onEnabledResultCallback != null)
        {
            initService(context, new ICallback<String, Exception>() {
                @Override
                public void callback(String qlStateAsString) {

                    try {
                        boolean isEnabled = service.isEnabled();
                        onEnabledResultCallback.callback(isEnabled);
                        disconnect(context);
                    } catch (Exception e) {
                        Log.d(TAG,"error calling isEnabled!");
                        e.printStackTrace();
                        onEnabledResultCallback.error(e);
                    }
                    finally
                    {
                        // releaseService checks connection first, so after the disconnect on the
                        // success path this second call does nothing.
                        disconnect(context);
                    }
                }

                @Override
                public void error(Exception exception) {
                    onEnabledResultCallback.error(exception);
                    disconnect(context);
                }
            });
        }
    }

    public static void showLayout(final Context context, final int layoutId, final boolean asDialog) {
        initService(context, new ICallback<String, Exception>()
        {
            @Override
            public void callback(String qlStateAsString) {
                try {
                    service.showLayout(layoutId, asDialog);
                    disconnect(context);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.d(TAG,"error calling showDialog with id " +  layoutId);
                }
            }

            @Override
            public void error(Exception exception) {
                disconnect(context);
            }
        });
    }

    public static void showActivationDialog(final Context context) {

        // Delegates to showLayout with a fixed layout id, requesting non-dialog display.
        showLayout(context, 500, false);
    }

    public static void showSettingActivity(final Context context) {
        initService(context, new ICallback<String, Exception>() {
            @Override
            public void callback(String qlStateAsString) {
                try {
                    // Same pattern as showLayout: the binding is released only if the remote call
                    // returns normally.
                    service.showSettingActivity();
                    disconnect(context);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.d(TAG,"error calling showSettingActivity!");
                }
            }

            @Override
            public void error(Exception exception) {
                disconnect(context);
            }
        });
    }
}
