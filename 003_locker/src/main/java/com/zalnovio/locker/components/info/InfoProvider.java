/*
 * Wraps a JSON definition and exposes its values and nested sections as further providers.
 * getProvider and getProviders send every nested object through inflateProvider, which subclasses
 * override to choose a type for each key.
 */
package com.zalnovio.locker.components.info;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoProvider implements IInfoProvider {

	final JSONObject mDefinition;

	protected InfoProvider(JSONObject definition) {
		mDefinition = definition;
	}

	@Override
	public Object get(String key) {
		// A null definition makes every key read as null here.
		return mDefinition == null ? null : mDefinition.opt(key);
	}

	@Override
	public IInfoProvider getProvider(String key) {
		return inflateProvider(mDefinition.optJSONObject(key), key);
	}

	protected IInfoProvider inflateProvider(JSONObject object, String key) {
		return object == null ? null : new InfoProvider(object);
	}

	@Override
	public Collection<IInfoProvider> getProviders(String key) {
		// Returns null when the key holds no array. Entries that are not objects inflate to null
		// and are left out, so [{...}, 5, {...}] gives two providers.
		JSONArray arr = mDefinition.optJSONArray(key);
		ArrayList<IInfoProvider> list = null;

		if (arr != null) {

			list = new ArrayList<IInfoProvider>(arr.length());

			for (int i = 0; i < arr.length(); i++) {
				IInfoProvider provider = inflateProvider(
						arr.optJSONObject(i), key);

				if (provider != null) {
					list.add(provider);
				}
			}
		}
		return list;
	}
}
