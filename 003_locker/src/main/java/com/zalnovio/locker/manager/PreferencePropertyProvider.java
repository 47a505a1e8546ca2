/*
 * Mirrors one preference into a named property of a container. Initialization reads the
 * "preference" JSON and the "name" string from the arguments and subscribes to preference changes.
 * The current value is pushed when a container is set and whenever the changed key equals the
 * preference's "key".
 */
package com.zalnovio.locker.manager;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.manager.events.IOnPreferenceChangedListener;
import com.zalnovio.locker.ui.IPropertyContainer;
import com.zalnovio.locker.ui.IPropertyProvider;

import org.json.JSONObject;

public class PreferencePropertyProvider extends Initializable implements IPropertyProvider, IOnPreferenceChangedListener
{
	protected IPreferencesManager mPrefManager;
	protected IPropertyContainer mContainer;
	protected String mPropName;
	protected JSONObject mPrefJSON;
	
	@Override
	protected void onInitComplete()
	{
		// Either value may be absent, leaving its field null, which disables notifyContainer.
		mPrefJSON = getArgs().optJSONObject("preference");
		mPropName = getArgs().optString("name", null);
		mPrefManager = ServiceLocator.getService(IPreferencesManager.class);
		ServiceLocator.getService(IEventManager.class).addEvent(IOnPreferenceChangedListener.class, this, -1);
	}
	
	@Override
	public void setContainer(IPropertyContainer container)
	{
		mContainer = container;
		notifyContainer();
	}
	
	@Override
	public void onChange(IPreferencesManager.Level level, String key)
	{
		// A change to any other key is ignored.
		if(mPrefJSON != null && key.equals(mPrefJSON.optString("key")))
		{
			notifyContainer();
		}
	}
	
	protected void notifyContainer()
	{
		// Initialization itself pushes nothing, so a container set before init gets a value only
		// on the next matching change.
		if(mPrefJSON != null && mPropName != null && mContainer != null)
		{
			Object prefValue = mPrefManager.get(mPrefJSON);
			mContainer.setProperty(mPropName, prefValue);
		}
	}
}
