/*
 * Contract for a delegate that takes over an Activity's behaviour. ProxyActivity forwards
 * lifecycle callbacks, receiver registration, activity starts and results, and input events to it.
 * Each event method also receives a SuperEvent so the delegate decides whether the Activity's own
 * handling runs.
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
import android.view.View;
import android.view.ViewGroup;

public interface IActivity {

	/**
	 * Called by ProxyActivity when the delegate is attached, before any forwarded onCreate.
	 */
	void attach(Activity activity);
	
    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter);

    Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler);

    void unregisterReceiver(BroadcastReceiver receiver);

    void onResume();

    void onPause();

    void onNewIntent(Intent intent);

    void onStop();

    void onUserLeaveHint();
    
    void onAttachedToWindow ();

    void onWindowFocusChanged(boolean hasFocus);
    
    void setContentView(View view);
    
    void setContentView(View view, ViewGroup.LayoutParams params);

    /**
     * The returned boolean becomes the Activity's return value; call superEvent.run() to get
     * default handling.
     */
    boolean onKeyDown(int keyCode, KeyEvent event, SuperEvent superEvent);

    boolean dispatchKeyEvent(KeyEvent event, SuperEvent superEvent);

    boolean dispatchTouchEvent(MotionEvent ev, SuperEvent superEvent);

    /**
     * Wraps the Activity's superclass implementation of the event being forwarded.
     */
    public interface SuperEvent {
        boolean run();
    }
}
