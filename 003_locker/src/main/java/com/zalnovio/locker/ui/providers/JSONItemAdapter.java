/*
 * Turns a JSON array into a list of UI item factories. Each element is optionally transformed,
 * converted to a property map and handed to a UI provider. That provider is built from the
 * "provider" argument, or else falls back to building the "item" definition. Factories are
 * produced only in setItems, which subclasses are expected to call from the loadItems hook that
 * getItems runs once. Components built while setItems runs are recorded, so the next setItems or
 * disposeOld releases them together with the previous factories. The modified callback fires after
 * each rebuild.
 */
package com.zalnovio.locker.ui.providers;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.JSONHelpers;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.manager.events.IOnComponentBuiltListener;
import com.zalnovio.locker.ui.ComponentBase;
import com.zalnovio.locker.ui.IPropertyConsumer;
import com.zalnovio.locker.ui.IUIItemAdapter;
import com.zalnovio.locker.ui.IUIProvider;
import com.zalnovio.locker.ui.IuiObjectFactory;
import com.zalnovio.locker.ui.provider.IPropertyTransformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONItemAdapter extends Initializable implements IUIItemAdapter, IOnComponentBuiltListener {
	/**
	 * Filled by onComponentBuilt only while setItems has this adapter registered as a builder
	 * listener, and emptied in disposeItems.
	 */
	private final Collection<IDisposable> mDisposables = new ArrayList<IDisposable>();
	private IPropertyTransformer itemTransformer;
	private IPropertyTransformer listTransformer;
	IUIProvider uiProvider;
	List<IuiObjectFactory> factories;
	boolean loaded;
	private Runnable callback;

	
	/**
	 * Hook for subclasses. The base version loads nothing, so getItems returns null until setItems
	 * has been called.
	 */
	protected void loadItems(){
		
	}
	
	@Override
	protected void onInitComplete() {
		super.onInitComplete();

		JSONObject jProvider = getArgs().optJSONObject("provider");
		if (jProvider != null) {
			uiProvider = (IUIProvider) ComponentDefinition.build(jProvider,
					getManager().getBuilder(), getTheme());
		}
		if (uiProvider == null) {
			uiProvider = new IUIProvider() {
				@Override
				public IuiObjectFactory getUIFactory(Map<String, Object> properties) {
					// Builds a new factory from the "item" definition on every call; the
					// properties map plays no part in the choice.
					return (IuiObjectFactory) ComponentBase.buildItem(
							getArgs().optJSONObject("item"), getManager()
									.getBuilder(), getTheme());
				}
			};
		}

		// When build yields null for either transformer, transformItem and transformList pass
		// values through unchanged.
		itemTransformer = (IPropertyTransformer) ComponentDefinition.build(
				getArgs().optJSONObject("itemTransformer"),
				getManager().getBuilder(), getTheme());

		listTransformer = (IPropertyTransformer) ComponentDefinition.build(
				getArgs().optJSONObject("listTransformer"),
				getManager().getBuilder(), getTheme());

	}

	protected Object transformItem(Object value) {
		return itemTransformer != null ? itemTransformer.transform(value)
				: value;
	}

	protected JSONArray transformList(JSONArray items) {
		return listTransformer != null ? (JSONArray) listTransformer
				.transform(items) : items;

	}

	void disposeFactories(List<IuiObjectFactory> facs) {
		if (facs != null) {
			for (IuiObjectFactory fac : facs) {
				if (fac instanceof IDisposable) {
					((IDisposable) fac).dispose();
				}
			}
		}
	}

	@Override
	public void onComponentBuilt(Object component) {
		if (component instanceof IDisposable) {
			mDisposables.add((IDisposable) component);
		}
	}

	void disposeItems() {
		IBuilder bld = getManager().getBuilder();
		for (IDisposable d : mDisposables) {
			bld.disposeItem(d, getTheme());
		}

		mDisposables.clear();
	}

	public void disposeOld() {

		disposeItems();
		disposeFactories(factories);
	}

	protected void setItems(JSONArray items) {
		disposeOld();
		IBuilder builder = getManager().getBuilder();
		// Registering before the loop and removing the listener after it means only components
		// built for these items are captured for later disposal.
		builder.addOnComponentBuiltListener(this, -1);

		factories = new ArrayList<IuiObjectFactory>();
		JSONArray array = transformList(items);

		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				Object item = array.opt(i);
				// Null elements are skipped; for an array of three elements whose middle one is
				// null, at most two factories result.
				if (item == null) {
					continue;
				}
				Map<String, Object> properties = JSONHelpers
						.getMap(transformItem(array.opt(i)));
				IuiObjectFactory f = uiProvider
						.getUIFactory(properties);
				if (f == null) {
					continue;
				}

				// Factories that consume properties receive the same map that was used to obtain
				// them.
				if (f instanceof IPropertyConsumer) {
					((IPropertyConsumer) f).setProperties(properties);
				}
				factories.add(f);
			}
		}

		builder.removeOnComponentBuiltListener(this);
		// Runs after every rebuild, including one that yields an empty list.
		if (callback != null) {
			callback.run();
		}
		
	}

	@Override
	public List<IuiObjectFactory> getItems() {
		if (!loaded) {
			loaded = true;
			loadItems();
		}
 
		return factories;
	}

	@Override
	public void setModifiedCallback(Runnable callback) {
		this.callback = callback;
	}

	@Override
	public Runnable getModifiedCallback() {
		return callback;
	}
}
