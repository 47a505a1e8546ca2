/*
 * Drop item backed by a JSON config. The optional "item" object is built into a drop target once,
 * in the constructor, through the builder service and the given theme, while parameter lookups
 * read straight from the same config object.
 */
package com.zalnovio.locker.ui.drag;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IBuilder;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.ComponentBase;

import org.json.JSONObject;

public class DropItem implements IDropItem {
	private final IDropTarget dropTarget;
	private JSONObject config;
	
	DropItem(JSONObject config, ITheme theme) {
		this.config = config;
		JSONObject dt = config.optJSONObject("item");
		if(dt != null) {
			dropTarget = (IDropTarget) ComponentBase.buildItem(dt, (IBuilder) ServiceLocator.getService(IBuilder.class), theme);
		} else {
			// Without an "item" object getDropTarget returns null, so callers have to cope with an
			// item that has no target.
			dropTarget = null;
		}
	}
	
	@Override
	public IDropTarget getDropTarget() {
		return dropTarget;
	}
	
	@Override
	public boolean hasParam(String key) {
		return config.has(key);
	}
	
	@Override
	public Object getParam(String key) {
		// Missing keys yield null rather than an exception.
		return config.opt(key);
	}
}
