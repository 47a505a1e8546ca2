package com.zalnovio.locker.manager.info;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Theme identity parsed once.
 */
public class ThemeInfo extends InfoProvider implements IThemeSettingsInfo
{
	private final UUID id;
	private final double version;
	
	protected ThemeInfo(final JSONObject jsonObj)
	{
		super(jsonObj);
		final String id = jsonObj.optString("id");
		// optString yields an empty string when the key is missing
		if (id != null && id.length() > 0)
		{
			// A non-empty id that is not a valid UUID makes UUID.fromString throw. That exception
			// propagates out of the constructor.
			this.id = UUID.fromString(id); 
		}
		else
		{
			this.id = null;
		}
		
		// A missing or non-numeric version reads as NaN, not 0.
		this.version = jsonObj.optDouble("version");
	}
	
	/* (non-Javadoc)
	 * @see com.zalnovio.locker.manager.info.IThemeSettingsInfo#getId()
	 */
	@Override
	public UUID getId()
	{
		return id;
	}
	/* (non-Javadoc)
	 * @see com.zalnovio.locker.manager.info.IThemeSettingsInfo#getVersion()
	 */
	@Override
	public double getVersion()
	{
		return version;
	}
}
