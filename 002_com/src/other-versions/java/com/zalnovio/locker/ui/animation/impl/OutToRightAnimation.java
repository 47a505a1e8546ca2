/*
 * Builds a new accelerating slide on each call that moves a view right by one full parent width
 * from its place while Y stays fixed, lasting the configured duration.
 */
package com.zalnovio.locker.ui.animation.impl;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class OutToRightAnimation extends AnimationProvider {

	@Override
	public Animation getAnimation() {
		Animation animationFollowFinger = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 1,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		animationFollowFinger.setDuration(getDuration());
		animationFollowFinger.setInterpolator(new AccelerateInterpolator());
		return animationFollowFinger;
	}
}
