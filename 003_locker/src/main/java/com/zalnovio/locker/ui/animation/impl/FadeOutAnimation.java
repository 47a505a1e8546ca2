/*
 * Builds a fade-out in which alpha falls from 1.0 to 0.1 over the configured duration, starting
 * slowly and speeding up through the accelerate interpolator.
 */
package com.zalnovio.locker.ui.animation.impl;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeOutAnimation extends AnimationProvider {

    @Override
    public Animation getAnimation() {
        Animation screenAnim = new AlphaAnimation(1.0f, 0.1f);
        screenAnim.setDuration(getDuration());
        screenAnim.setInterpolator(new AccelerateInterpolator());
        return screenAnim;
    }

}
