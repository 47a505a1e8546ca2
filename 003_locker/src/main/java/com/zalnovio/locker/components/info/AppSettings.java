/*
 * Builds the app settings from a JSON definition: the theme, search and bundle sections become
 * typed info objects, and the usage trigger array becomes report triggers. The constructor reads
 * each section through getProvider and getProviders. Those call back into the inflateProvider
 * override here, which picks the type for each key.
 */
package com.zalnovio.locker.components.info;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

public class AppSettings extends InfoProvider implements IAppSettings {

	static final String KEY_TRIGGERS = "usageTriggers";
	static final String KEY_THEME = "theme";
	static final String KEY_SEARCH = "search";
	static final String KEY_BUNDLE = "bundle";

	/**
	 * Stays empty when the definition has no trigger array; only entries inflated as report
	 * triggers are added.
	 */
	private final Collection<IReportTrigger> reportTriggers = new ArrayList<IReportTrigger>();
	private final IThemeSettingsInfo themeInfo;
	private final ISearchInfo searchInfo;
	private final IBundleInfo bundleInfo;
	
	protected AppSettings(JSONObject definition) {
		super(definition);

		themeInfo = (IThemeSettingsInfo) getProvider(KEY_THEME);
		searchInfo = (ISearchInfo) getProvider(KEY_SEARCH);
		bundleInfo = (IBundleInfo) getProvider(KEY_BUNDLE);
		
		Collection<IInfoProvider> triggers = getProviders(KEY_TRIGGERS);
		if (triggers != null) {
			for (IInfoProvider provider : triggers) {
				if (provider instanceof IReportTrigger) {
					reportTriggers.add((IReportTrigger) provider);
				}
			}
		}

	}

	@Override
	protected IInfoProvider inflateProvider(JSONObject object, String key) {
		if (KEY_THEME.equals(key)) {
			// Settings without a theme give a theme info with no id: no theme is configured.
			return new ThemeInfo(object == null ? new JSONObject() : object);
		} else if (KEY_TRIGGERS.equals(key)) {
			// Trigger entries that are not JSON objects give null, and getProviders drops them.
			return object == null ? null : new ReportTrigger(object);
		} else if (KEY_SEARCH.equals(key)) {
			// Search and bundle objects are built even when their section is missing; their
			// getters then return null or 0.
			return new SearchInfo(object);
		} else if (KEY_BUNDLE.equals(key)) {
			return new BundleInfo(object);
		} else {
			return super.inflateProvider(object, key);
		}
	}

	@Override
	public Collection<IReportTrigger> getReportTriggers() {
		return reportTriggers;
	}
	
	@Override
	public IThemeSettingsInfo getThemeInfo() { return themeInfo; }

	@Override
	public ISearchInfo getSearchInfo() {
		return searchInfo;
	}
	
	@Override
	public IBundleInfo getBundleInfo() { return bundleInfo; }

}
