package com.zalnovio.locker.manager.info;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

/**
 * Settings tree read from JSON. The theme, search and trigger children are typed at construction,
 * so later reads do not parse the JSON again.
 */
public class AppSettings extends InfoProvider implements IAppSettings
{
	private final Collection reportTriggers = new ArrayList();
	private final IThemeSettingsInfo themeInfo;
	private final ISearchInfo searchInfo;
	
	protected AppSettings(final JSONObject jsonObj)
	{
		super(jsonObj);
		this.themeInfo = (IThemeSettingsInfo) getProvider("theme");
		this.searchInfo = (ISearchInfo) getProvider("search");
		// This is null when "usageTriggers" is missing or is not an array. In that case the
		// trigger list stays empty.
		final Collection usageTriggers = getProviders("usageTriggers");
		
		if (usageTriggers != null)
		{
			for (final Object trigger : usageTriggers)
			{
				// Only entries that inflated as report triggers are kept. The instanceof check
				// guards the raw Collection.
				if (trigger instanceof IReportTrigger)
				{
					reportTriggers.add(trigger);
				}
			}
		}
	}

	@Override
	protected IInfoProvider inflateProvider(final JSONObject jsonObj, final String key)
	{
		// The key picks the concrete child type. Unknown keys fall back to a plain InfoProvider,
		// and a null object yields null.
		return jsonObj == null ? null : "theme".equals(key) ? new ThemeInfo(jsonObj) : "usageTriggers".equals(key) ? new ReportTrigger(jsonObj) : "search".equals(key) ? new SearchInfo(jsonObj) : super.inflateProvider(jsonObj, key);
	}
	
	@Override
	public Collection getReportTriggers()
	{
		// This returns the live internal list, not a copy.
		return reportTriggers;
	}

	@Override
	public IThemeSettingsInfo getThemeInfo()
	{
		return themeInfo;
	}

	@Override
	public ISearchInfo getSearchInfo()
	{
		return searchInfo;
	}

}
