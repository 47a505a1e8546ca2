/*
 * Base for animation providers that holds the animation length: 150 ms by default, replaced at
 * init by the component's "duration" argument. Subclasses read it through getDuration() when they
 * build an Animation.
 */
package com.zalnovio.locker.ui.animation.impl;

import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.IInitializable;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.animation.IAnimationProvider;

import org.json.JSONObject;

public abstract class AnimationProvider implements IAnimationProvider, IInitializable {

    private long mDuration = 150;

    protected long getDuration() {
        return mDuration;
    }

    public void init(IComponentDefinition args, ITheme theme, IContextProvider contextProvider) {
        JSONObject jArgs = args.getArgs();
        if (jArgs != null) {
            // optLong keeps the current value when the key is absent or not a number.
            mDuration = jArgs.optLong("duration", mDuration);
        }
    }
}
