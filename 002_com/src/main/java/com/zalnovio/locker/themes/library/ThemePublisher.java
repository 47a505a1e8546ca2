/*
 * Holds a publisher id and name read once from a JSON object; each is null when its key is absent.
 */
package com.zalnovio.locker.themes.library;

import java.util.UUID;

import org.json.JSONObject;

public class ThemePublisher implements IThemePublisher {

	private final UUID id;
	private final String name;

	public ThemePublisher(JSONObject json) {
		String uuid = json.optString("id", null);
		if (uuid != null) {
			// A malformed id string makes UUID.fromString throw, so construction fails.
			id = UUID.fromString(uuid);
		} else {
			id = null;
		}
		name = json.optString("name", null);
	}

	@Override
	public UUID getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

}
