package com.zalnovio.locker.components.info;

import java.util.Collection;

/**
 * Read-only view over a JSON object. The lookup methods return null when the key is missing or
 * holds the wrong type.
 */
public interface IInfoProvider
{
	Object get(final String name);
	IInfoProvider getProvider(final String name);
	Collection getProviders(final String name);
}
