/*
 * Supplies a property map, built from a JSON value passed through an optional transformer, to a
 * property container, and pushes it again whenever the value or the container changes.
 */
package com.zalnovio.locker.ui.providers;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.JSONHelpers;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.ui.IPropertyContainer;
import com.zalnovio.locker.ui.IPropertyProvider;
import com.zalnovio.locker.ui.provider.IPropertyTransformer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JSONObjectProvider extends Initializable implements
		IPropertyProvider {
	private IPropertyContainer container;
	private IPropertyTransformer transformer;
	private Map<String, Object> properties = new HashMap<String, Object>();

	public JSONObjectProvider() {

	}

	/**
	 * This runs before any init, so the transformer is still unset and the value is used as it is.
	 */
	public JSONObjectProvider(JSONObject properties) {
		setProperties(properties);
	}

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		transformer = (IPropertyTransformer) ComponentDefinition.build(
				getArgs().optJSONObject("transformer"),
				getManager().getBuilder(), getTheme());
	}

	protected Object transform(Object value) {
		return transformer != null ? transformer.transform(value) : value;
	}

	/**
	 * Sets every value in the current map to null rather than removing the keys, so the existing
	 * keys stay with null values.
	 */
	void clear() {
		for (String k : properties.keySet()) {
			properties.put(k, null);
		}
	}

	protected void setProperties(Object properties) {
		clear();
		properties = transform(properties);
		// When the transform yields null, the old map stays in place with all of its values nulled
		// by clear.
		if (properties != null) {
			this.properties = JSONHelpers.getMap(properties);
		}

		if (container != null) {
			container.setProperties(this.properties);
		}
	}

	@Override
	public void setContainer(IPropertyContainer container) {
		this.container = container;
		if (container != null) {
			container.setProperties(properties);
		}
	}
}
