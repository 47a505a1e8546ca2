/*
 * Reads a theme's id and version from its JSON definition.
 */
package com.zalnovio.locker.components.info;

import java.util.UUID;

import org.json.JSONObject;

public class ThemeInfo extends InfoProvider implements IThemeSettingsInfo {

	private final UUID id;
	private final double version;
	
	protected ThemeInfo(JSONObject definition) {
		super(definition);
		
		// optString yields "" when the id is missing
		String id = definition.optString("id");
		if (id != null && id.length() > 0) {
			// A non-empty id that is not a valid UUID makes UUID.fromString throw, so construction
			// fails.
			this.id = UUID.fromString(id);
		} else {
			this.id = null;
		}
		
		// A missing version reads as NaN from optDouble.
		version = definition.optDouble("version");
		
	}

	@Override
	public UUID getId() {
		return id;
	}

	@Override
	public double getVersion() {
		return version;
	}
	
}
