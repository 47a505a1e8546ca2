/*
 * Contract for browsing theme listings page by page through asynchronous callbacks, and for
 * recording, fetching, downloading and pruning installed themes keyed by id and version.
 */
package com.zalnovio.locker.themes.library;

import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.IItemCollection;
import com.zalnovio.locker.themes.ITheme;

import java.io.File;
import java.util.UUID;

public interface IThemeLibrary {

	void searchThemes(String searchPhrase, int take, ICallback<IItemCollection<IThemeInfo>, Exception> callback);

	void getThemes(int take, ICallback<IItemCollection<IThemeInfo>, Exception> callback);

	/**
	 * Continues from a collection that an earlier listing call returned.
	 */
	void getNextThemes(IItemCollection<IThemeInfo> current, ICallback<IItemCollection<IThemeInfo>, Exception> callback);

	Double getInstalledVersion(UUID id);

	ITheme getTheme(UUID id);

	void registerTheme(UUID id, double version, File path);

	void downloadTheme(UUID id, double version, ICallback<ITheme, Exception> callback);

	void clearOldThemes(UUID id, double currentVersion);

	void removeTheme(UUID id, double version);

}
