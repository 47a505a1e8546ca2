/*
 * Wraps one JSON definition as a drop item. Its "item" object, when present, is built once in the
 * constructor into the drop target through the IBuilder service, and any key can be read back as a
 * parameter.
 */
package com.zalnovio.locker.ui.drag;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.ComponentBase;

import org.json.JSONObject;

public class DropItem implements IDropItem {
	/**
	 * Null when the definition has no "item"; DropContainer skips such items.
	 */
	private final IDropTarget mDropTarget;
	JSONObject definition;

	DropItem(JSONObject def, ITheme theme) {
		definition = def;
		final JSONObject item = def.optJSONObject("item");

		if (item != null) {
			IBuilder builder = ServiceLocator.getService(IBuilder.class);
			mDropTarget = (IDropTarget) ComponentBase.buildItem(item, builder, theme);
		} else {
			mDropTarget = null;
		}
	}

	@Override
	public IDropTarget getDropTarget() {
		return mDropTarget;
	}

	@Override
	public boolean hasParam(String name) {
		return definition.has(name);
	}

	@Override
	public Object getParam(String name) {
		return definition.opt(name);
	}
}
