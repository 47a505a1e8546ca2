/*
 * Builds a new accelerating fade on each call, from full opacity down to 0.1 alpha, so the view
 * never becomes fully transparent during it.
 */
package com.zalnovio.locker.ui.animation.impl;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeOutAnimation extends AnimationProvider {

	@Override
	public Animation getAnimation() {
		Animation animationFadeIn = new AlphaAnimation(1F, 0.1F);
		animationFadeIn.setDuration(getDuration());
		animationFadeIn.setInterpolator(new AccelerateInterpolator());
		return animationFadeIn;
	}
}
