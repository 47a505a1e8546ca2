/*
 * Base for the animation providers: holds the duration in milliseconds that subclasses apply to
 * the animations they build, 150 unless the definition's "duration" argument sets another.
 */
package com.zalnovio.locker.ui.animation.impl;

import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.IInitializable;
import com.zalnovio.locker.manager.IContextProvider;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.animation.IAnimationProvider;

import org.json.JSONObject;

public abstract class AnimationProvider implements IInitializable, IAnimationProvider {

	private long duration = 150L;
	
	protected long getDuration()
	{
		return this.duration;
	}
	
	@Override
	public void init(IComponentDefinition definition, ITheme theme, IContextProvider contextProvider) {
		JSONObject args = definition.getArgs();
		if (args != null)
		{
			// A missing "duration" key keeps the current value.
			duration = args.optLong("duration", duration);
		}
	}

}
