/*
 * Builds a fade-in in which alpha rises from 0.0 to 1.0 over the configured duration, starting
 * slowly and speeding up through the accelerate interpolator.
 */
package com.zalnovio.locker.ui.animation.impl;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeInAnimation extends AnimationProvider {

    @Override
    public Animation getAnimation() {
        Animation screenAnim = new AlphaAnimation(0.0f, 1.0f);
        screenAnim.setDuration(getDuration());
        screenAnim.setInterpolator(new AccelerateInterpolator());
        return screenAnim;
    }

}
