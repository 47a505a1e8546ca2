/*
 * Builds a theme catalogue entry in one pass over its JSON: scalar fields, a nested publisher and
 * rating, filtered category strings, and screenshot entries sorted once. Screenshot drawables are
 * created lazily by index and cached, so repeated calls for the same position reuse the same
 * DownloadDrawable. The screenshot order fixed in the constructor defines the index space that
 * getScreenshot uses.
 */
package com.zalnovio.locker.themes.library;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.zalnovio.locker.utils.DownloadDrawable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeInfo implements IThemeInfo {

	private final double version;
	private final UUID id;
	private final String name;
	private final String description;
	private final List categories;
	private final IThemePublisher publisher;
	private final JSONObject args;
	private final IThemeRating ratings;
	private final List screenShots;
	/**
	 * Maps each screenshot index to its DownloadDrawable; every read and write synchronizes on
	 * this map.
	 */
	private SparseArray drawableCache = new SparseArray();

	public ThemeInfo(JSONObject json) {
		// A missing version reads as NaN.
		version = json.optDouble("version");
		String uuid = json.optString("id", null);
		// A missing id leaves id null, and a malformed one makes UUID.fromString throw, which
		// aborts construction.
		if (uuid != null) {
			id = UUID.fromString(uuid);
		} else {
			id = null;
		}

		name = json.optString("name", null);
		description = json.optString("description", null);
		categories = new ArrayList();
		JSONArray array = json.optJSONArray("categories");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				String item = array.optString(i, null);
				// Null results are skipped, so the categories list never holds null.
				if (item != null) {
					categories.add(item);
				}
			}
		}
		JSONObject publisherObj = json.optJSONObject("publisher");
		if (publisherObj != null) {
			publisher = new ThemePublisher(publisherObj);
		} else {
			publisher = null;
		}
		// Args keeps the whole source object rather than one sub-key, so callers can read every
		// field of the entry.
		args = json;
		// Ratings come from the singular key "rating"; if it is absent, ratings is null.
		JSONObject ratingsObj = json.optJSONObject("rating");
		if (ratingsObj != null) {
			ratings = new ThemeRating(ratingsObj);
		} else {
			ratings = null;
		}

		JSONArray screenshots = json.optJSONArray("screenshots");

		screenShots = new ArrayList();

		if (screenshots != null) {

			for (int i = 0; i < screenshots.length(); i++) {
				JSONObject object = screenshots.optJSONObject(i);
				// Array entries that are not objects are skipped.
				if (object != null) {
					screenShots.add(new ScreenShot(object));
				}

			}

			// ScreenShotSorter receives this entry, and the resulting order is what screenshot
			// indexes refer to.
			Collections.sort(screenShots, new ScreenShotSorter(this));

		}

	}

	@Override
	public double getVersion() {
		return version;
	}

	@Override
	public UUID getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public Collection getCategories() {
		return categories;
	}

	@Override
	public JSONObject getArgs() {
		return args;
	}

	@Override
	public IThemePublisher getPublisher() {
		return publisher;
	}

	@Override
	public IThemeRating getRatings() {
		return ratings;
	}

	@Override
	public List getScreenShots() {
		return screenShots;
	}

	@Override
	public Drawable getScreenshot(int index) {
		Drawable drawable = null;
		synchronized (drawableCache) {
			// The cache is checked first, so a repeat call returns the stored drawable without
			// building a new one.
			drawable = (Drawable) drawableCache.get(index, null);
		}
		if (drawable == null) {
			// The index refers to the sorted list; an index outside it makes List.get throw
			// IndexOutOfBoundsException.
			IScreenShot screenShot = (IScreenShot) getScreenShots().get(index);
			if (screenShot != null) {
				synchronized (drawableCache) {
					drawable = new DownloadDrawable(screenShot.getUrl(), screenShot.getWidth(), screenShot.getHeight());
					drawableCache.append(index, drawable);
				}
			}
		}
		return drawable;
	}

}
