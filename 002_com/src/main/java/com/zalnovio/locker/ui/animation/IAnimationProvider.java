/*
 * Supplies an Android view Animation to callers that animate views.
 */
package com.zalnovio.locker.ui.animation;

import android.view.animation.Animation;

public interface IAnimationProvider {
	Animation getAnimation();
}
