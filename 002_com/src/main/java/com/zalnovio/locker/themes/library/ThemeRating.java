/*
 * Copies rating counters from a JSON object at construction; missing counters read as zero, and a
 * missing rating reads as NaN because optDouble defaults to NaN.
 */
package com.zalnovio.locker.themes.library;

import org.json.JSONObject;

public class ThemeRating implements IThemeRating {

	private final int likes;
	private final int dislikes;
	private final double rating;
	private final long installs;

	public ThemeRating(JSONObject json) {
		likes = json.optInt("likes");
		dislikes = json.optInt("dislikes");
		rating = json.optDouble("rating");
		// Installs is read as a long, so counts beyond int range are kept.
		installs = json.optLong("installs");
	}

	@Override
	public int getLikes() {
		return likes;
	}

	@Override
	public int getDislikes() {
		return dislikes;
	}

	@Override
	public double getRating() {
		return rating;
	}

	@Override
	public long getInstalls() {
		return installs;
	}

}
