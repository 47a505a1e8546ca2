/*
 * Declares one call showing an activity for a context with an icon.
 */
package com.zalnovio.locker.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface IFakeActivityManager {
    void showActivity(Context context, Drawable icon);
}
