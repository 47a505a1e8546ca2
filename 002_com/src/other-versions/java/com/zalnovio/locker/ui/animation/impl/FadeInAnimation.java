/*
 * Builds a new accelerating fade from fully transparent to fully opaque on each call, lasting the
 * configured duration.
 */
package com.zalnovio.locker.ui.animation.impl;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeInAnimation extends AnimationProvider {

	@Override
	public Animation getAnimation() {
		Animation animationFadeIn = new AlphaAnimation(0F, 1F);
		animationFadeIn.setDuration(getDuration());
		animationFadeIn.setInterpolator(new AccelerateInterpolator());
		return animationFadeIn;
	}
}
