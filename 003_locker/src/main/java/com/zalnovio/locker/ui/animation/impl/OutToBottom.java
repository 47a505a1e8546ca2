/*
 * Builds an exit animation that slides a view straight down over the configured duration and
 * speeds up as it moves.
 */
package com.zalnovio.locker.ui.animation.impl;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class OutToBottom extends AnimationProvider {

    @Override
    public Animation getAnimation() {
        // Only the Y delta moves, from 0 to 1.0 parent heights, so the view ends exactly one
        // parent height below its start.
        Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        outtoRight.setDuration(getDuration());
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }
}
