package com.zalnovio.locker.themes.library;

import java.net.URL;

/**
 * One screenshot of a library theme: where to download it and its size in pixels.
 */
public interface IScreenShot {

	/**
	 * Null when the listing gave no valid url.
	 */
	URL getUrl();

	int getWidth();

	int getHeight();

}
