/*
 * Puts access to an Android Context behind one getter.
 */
package com.zalnovio.locker.manager;

import android.content.Context;

public interface IContextProvider {

	Context getContext();
}
