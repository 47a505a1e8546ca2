/*
 * Exposes Android Resources through a single getter.
 */
package com.zalnovio.locker.manager;

import android.content.res.Resources;

public interface IResourcesProvider {
	
	Resources getResources();

}
