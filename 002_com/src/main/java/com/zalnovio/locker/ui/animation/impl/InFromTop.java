package com.zalnovio.locker.ui.animation.impl;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class InFromTop extends AnimationProvider {

	@Override
	public Animation getAnimation() {
		// Moves from one parent height above its place (Y delta -1) to its final position; X does
		// not change.
		Animation animationInFromTop = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, -1,
				Animation.RELATIVE_TO_PARENT, 0);
		animationInFromTop.setDuration(getDuration());
		animationInFromTop.setInterpolator(new AccelerateInterpolator());
		return animationInFromTop;
	}
}
