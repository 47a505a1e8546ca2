/*
 * Read-only description of a theme listing: id and version, text, categories, publisher, raw
 * arguments, ratings, screenshot entries and a drawable per screenshot position.
 */
package com.zalnovio.locker.themes.library;

import android.graphics.drawable.Drawable;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public interface IThemeInfo {

	double getVersion();

	UUID getId();

	String getName();

	String getDescription();

	Collection getCategories();

	IThemePublisher getPublisher();

	JSONObject getArgs();

	IThemeRating getRatings();

	List getScreenShots();

	Drawable getScreenshot(int index);
}
