/*
 * Chooses a UI provider for each item by matching the item's properties against switch entries
 * held by SwitchHelper. When no entry matches, it falls back to a provider built from the
 * "default" argument, or returns null when neither applies. createProvider turns each entry, and
 * the default, into a provider: it builds the entry's "provider" definition, or else wraps its
 * "item" definition.
 */
package com.zalnovio.locker.ui.providers;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.ui.ComponentBase;
import com.zalnovio.locker.ui.IUIProvider;
import com.zalnovio.locker.ui.IuiObjectFactory;
import com.zalnovio.locker.ui.providers.transformers.SwitchHelper;

import java.util.Map;

import org.json.JSONObject;

public class JSONSwitchUIProvider extends Initializable implements
		IUIProvider {

	SwitchHelper<IUIProvider> switchHelper;
	private IUIProvider defaultProvider;
	/**
	 * When true, each wrapped item definition builds its factory once and returns that same
	 * instance for every later item; otherwise every call builds a new one.
	 */
	private boolean singleItem;

	IUIProvider createProvider(final JSONObject args) {
		if (args == null) {
			return null;
		}

		IUIProvider uiProvider = null;

		JSONObject jProvider = args.optJSONObject("provider");
		if (jProvider != null) {
			uiProvider = (IUIProvider) ComponentDefinition.build(jProvider,
					getManager().getBuilder(), getTheme());
		}
		if (uiProvider == null) {
			uiProvider = new IUIProvider() {

				IuiObjectFactory factory;

				@Override
				public IuiObjectFactory getUIFactory(Map<String, Object> properties) {

					try {
						if (factory == null) {
							factory = (IuiObjectFactory) ComponentBase.buildItem(
									args.optJSONObject("item"), getManager()
											.getBuilder(), getTheme());

						}
						return factory;

					} finally {

						// The finally block runs after the return value has been taken, so the
						// current call still receives the factory before the cache is cleared.
						if (!singleItem) {
							factory = null;
						}
					}

				}
			};
		}

		return uiProvider;
	}

	@Override
	protected void onInitComplete() {
		super.onInitComplete();

		singleItem = getArgs().optBoolean("singleItem");

		switchHelper = new SwitchHelper<IUIProvider>(getArgs(), getTheme(),
				new SwitchHelper.Factory<IUIProvider>() {

					@Override
					public IUIProvider build(JSONObject entry) {
						return createProvider(entry);
					}
				
				});
		defaultProvider = createProvider(getArgs().optJSONObject("default"));

	}

	@Override
	public IuiObjectFactory getUIFactory(Map<String, Object> properties) {
		IUIProvider factory = switchHelper.match(properties);
		return factory == null ? ( defaultProvider !=null ?defaultProvider.getUIFactory(properties) :null): factory
				.getUIFactory(properties);
	}

}
