package com.zalnovio.locker.themes.library;

/**
 * Rating figures of a library theme: likes, dislikes, the average rating and the install count.
 */
public interface IThemeRating {

	int getLikes();

	int getDislikes();

	double getRating();

	long getInstalls();

}
