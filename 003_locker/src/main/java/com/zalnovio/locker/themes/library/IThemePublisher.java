package com.zalnovio.locker.themes.library;

import java.util.UUID;

/**
 * The publisher of a library theme; either value may be null when the listing omits it.
 */
public interface IThemePublisher {

	UUID getId();

	String getName();

}
