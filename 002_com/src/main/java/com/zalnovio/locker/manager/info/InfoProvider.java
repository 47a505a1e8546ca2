package com.zalnovio.locker.manager.info;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base wrapper over one JSON object. Subclasses override inflateProvider to choose the child
 * types.
 */
public class InfoProvider implements IInfoProvider
{
	private JSONObject json;
	
	protected InfoProvider(final JSONObject jsonObj)
	{
		json = jsonObj;
	}
	/* (non-Javadoc)
	 * @see com.zalnovio.locker.manager.info.IInfoProvider#get(java.lang.String)
	 */
	@Override
	public Object get(final String key)
	{
		// Returns null for a missing key, and the raw JSON value otherwise.
		return json.opt(key);
	}
	/* (non-Javadoc)
	 * @see com.zalnovio.locker.manager.info.IInfoProvider#getProvider(java.lang.String)
	 */
	@Override
	public IInfoProvider getProvider(final String key)
	{
		// A missing or non-object value is passed on as null. The default inflater then returns
		// null.
		return inflateProvider(json.optJSONObject(key), key);
	}
	
	protected IInfoProvider inflateProvider(final JSONObject jsonObj, final String key)
	{
		return jsonObj == null ? null : new InfoProvider(jsonObj);
	}
	
	/* (non-Javadoc)
	 * @see com.zalnovio.locker.manager.info.IInfoProvider#getProviders(java.lang.String)
	 */
	@Override
	public Collection getProviders(final String key)
	{
		// This is null when the key is missing or not an array. The method then returns null, not
		// an empty collection.
		final JSONArray jsonArray = json.optJSONArray(key); 
		
		Collection result = null;
		
		if (jsonArray != null)
		{
			result = new ArrayList(jsonArray.length());
			
			// Elements that are not objects inflate to null and are skipped. For example, [{}, 5,
			// {}] yields two providers.
			for (int i = 0; i < jsonArray.length(); i++)
			{
				final IInfoProvider provider = inflateProvider(jsonArray.optJSONObject(i), key);
				
				if (provider != null)
				{
					result.add(provider);
				}
			}
		}
		
		return result;
	}
}
