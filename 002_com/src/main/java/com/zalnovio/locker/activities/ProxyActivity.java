/*
 * Abstract Activity that forwards lifecycle, context and input calls to an IActivity delegate
 * supplied by subclasses through createActivity. The delegate is created in the constructor when a
 * ServiceLocator is already current, otherwise in onCreate after SimpleServiceLocator.init. Every
 * forwarding method falls back to the Activity's own behaviour when no delegate is attached. Input
 * events hand the delegate a SuperEvent so it can invoke that default. onDestroy drops the
 * delegate.
 */
package com.zalnovio.locker.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.SimpleServiceLocator;

public abstract class ProxyActivity extends Activity {

    /**
     * Null until attach runs and reset to null in onDestroy; while null, every override uses plain
     * Activity behaviour.
     */
    protected IActivity impl = null;

    /**
     * Can run from the ProxyActivity constructor, before subclass field initializers, so
     * implementations must not depend on their own instance fields.
     */
    protected abstract IActivity createActivity();

    protected ProxyActivity() {
        super();
        // Without a current locator the lookup is deferred to onCreate.
        if (impl == null && ServiceLocator.getCurrent() != null) {
            attach(createActivity());
        }
    }

    protected void attach(IActivity activity){
        // Re-attaching the same delegate is skipped, so its attach is not called twice. Passing
        // null clears impl without any callback.
        if(impl != activity){
            impl = activity;
            if(impl != null) impl.attach(this);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the deferred createActivity, so a delegate skipped in the constructor is
        // looked up after this initialization.
        SimpleServiceLocator.init(this);
        if (impl == null) {
            attach(createActivity());
        }

        // Forwarded only after Activity.onCreate, so the delegate sees a created Activity; a null
        // lookup leaves the Activity running undelegated.
        if(impl != null)
            impl.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (impl != null) {
            impl.onNewIntent(intent);
        }
    }

    public void onAttachedToWindow(){
        super.onAttachedToWindow();
        if(impl != null)
            impl.onAttachedToWindow();
    }
    
    public void onWindowFocusChanged(boolean hasFocus) {
        // Unlike the lifecycle callbacks, the delegate sees the focus change before the superclass
        // does.
        if(impl != null)
            impl.onWindowFocusChanged(hasFocus);
    	super.onWindowFocusChanged(hasFocus);
    }    
    
    @Override
    protected void onPause() {
        // Superclass first, then delegate; onStop and onResume follow the same order.
        super.onPause();

        if (impl != null) {
            impl.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (impl != null) {
            impl.onStop();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (impl != null) {
            impl.onUserLeaveHint();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (impl != null) {
            impl.onResume();
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        try {
            // The delegate decides whether default dispatch happens by calling run().
            return impl != null ? impl.dispatchKeyEvent(event, new IActivity.SuperEvent() {
                @Override
                public boolean run() {
                    return ProxyActivity.super.dispatchKeyEvent(event);
                }
            }) : super.dispatchKeyEvent(event);
        } catch (Exception ex) {
            Logger.w(ex);
        }
        return false;
    }
    
    @Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // With a delegate, the Activity's default key handling runs only if the delegate calls
        // run().
        return  impl == null ? super.onKeyDown(keyCode, event) : impl.onKeyDown(keyCode, event, new IActivity.SuperEvent() {
            @Override
            public boolean run() {
            	return ProxyActivity.super.onKeyDown(keyCode, event);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        return impl == null ? super.dispatchTouchEvent(ev) : impl.dispatchTouchEvent(ev, new IActivity.SuperEvent() {
            @Override
            public boolean run() {
                return ProxyActivity.super.dispatchTouchEvent(ev);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The delegate is torn down before the Activity, then cleared so any later call falls back
        // to defaults.
        if (impl != null) {
            impl.onDestroy();
        }
        impl = null;
        super.onDestroy();
    }
    
    public void startActivity(Intent intent){
        // With a delegate attached the Activity does not start the intent itself; the delegate is
        // responsible.
        if(impl != null) impl.startActivity(intent);
        else super.startActivity(intent);
    }

    public void startActivityForResult(Intent intent,int requestCode){
        if(impl != null) impl.startActivityForResult(intent, requestCode);
        super.startActivityForResult(intent, requestCode);
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results go only to the delegate when one is attached.
        if(impl != null) impl.onActivityResult(requestCode, resultCode, data);
        else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The delegate returns the Intent from registration; without one the Activity registers
        // the receiver itself.
        return impl != null ? impl.registerReceiver(receiver, filter) : super.registerReceiver(receiver, filter);
    }
    
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler){
        return impl != null ? impl.registerReceiver(receiver, filter, broadcastPermission, scheduler) : super.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }
    
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver){
        // Unregistration is routed the same way as registration, so a receiver is removed through
        // the path that added it.
        if(impl != null) impl.unregisterReceiver(receiver);
        else super.unregisterReceiver(receiver);
    }

}
