package com.zalnovio.locker.ui.drag;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.themes.ITheme;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DropContainer reader and provider, that can make two different types of DropItems. Option is stored in the preferences
 * 
 *
 */
public class CallsMultiplexerDropItems extends Initializable implements IDropItemProvider, IDisposable {

	IDropItemProvider mProvider;
	String mPrefName;
	int lastChosenIndex = -1;

	private final List<JSONObject> providersList = new ArrayList<JSONObject>();

	private final Collection<IDisposable> mItems = new ArrayList<IDisposable>();
	
	/**
	 * Constructor
	 */
	public CallsMultiplexerDropItems(){
	}
	
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		
		Logger.d("CallsMultiplexerDropItems onInitComplete");
		
		mPrefName = "calls_type_favorite";
		
		readProviderDescriptionsFromJson();
	}
	
	private void readProviderDescriptionsFromJson(){
		IBuilder mManager = ServiceLocator.getService(IBuilder.class);
		JSONArray jMatches = getArgs().optJSONArray("items");

		// Entries that are not JSON objects are skipped, so the later entries move down and take
		// their indices.
		if(jMatches != null) {
			for(int i=0;i<jMatches.length();i++) {
				JSONObject grabber = jMatches.optJSONObject(i);
				if(grabber != null) {
					providersList.add(grabber);
				}
			}
		}
	}
	
	IDropItemProvider createProvider(JSONObject jProvider){
		return jProvider == null ? null :
		jProvider != null ? 
				DropContainer.createDropItemsProvider(
						jProvider,
						getManager().getBuilder(),
						getTheme()) : null; 
	}

	@Override
	public void dispose() {
		Logger.d("CallsMultiplexerDropItems dispose");
		// The provider is disposed only if it implements IDisposable.
		disposeProvider(mProvider);
		mProvider = null;
	}
	
	private void disposeProvider(IDropItemProvider provider){
		if(provider instanceof IDisposable) {
			((IDisposable)provider).dispose();
		}
	}

	/**
	 * Provide all the dropItems to the DropContainer.
	 */
	@Override
	public Collection<IDropItem> getDropItems() {
		mProvider = chooseProvider(mProvider);
		return mProvider.getDropItems();
	}

	/**
	 * Helper method that choose and create/dispose provider on demand.
	 * @param existingProvider existing provider
	 * @return provider needed
	 */
	private IDropItemProvider chooseProvider(IDropItemProvider existingProvider){
		JSONObject config = null;
		int chosenIndex = 0;
		IDropItemProvider provider = existingProvider;

		//retrieves an index for provider by checking preferences
		IPreferencesManager manager = ServiceLocator.getService(IPreferencesManager.class);
		boolean isFavorite = manager.getBooleanSetting(IPreferencesManager.Level.SHARED, mPrefName, false);
		// A stored false selects items[0] and true selects items[1]. The list therefore needs at
		// least two valid entries, or get() throws IndexOutOfBoundsException.
		chosenIndex = isFavorite ? 1 : 0;
		//if index is differ then create appropriate provider
		if(chosenIndex != lastChosenIndex) {
			config = providersList.get(chosenIndex);
			provider = createProvider(config);
		}
		//deletes existing provider if it unnecessary anymore
		if(existingProvider != provider) {
			disposeProvider(existingProvider);
		}
		lastChosenIndex = chosenIndex;
		return provider;
	}

	@Override
	public boolean isModified() {
		// This relies on getDropItems having already set mProvider.
		return mProvider.isModified();
	}

}
