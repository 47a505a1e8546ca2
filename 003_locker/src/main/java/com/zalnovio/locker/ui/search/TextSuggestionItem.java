package com.zalnovio.locker.ui.search;

import android.graphics.drawable.Drawable;

import com.zalnovio.locker.ui.widgets.IAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A suggestion shown as text and an image, with the action to run when it is chosen.
 */
public class TextSuggestionItem implements ISuggestionItem {

	private final String value;
	private final String query;
	private final Drawable image;
	private final IAction action;
	private JSONObject uiDefinition;

	public TextSuggestionItem(String value, String query, Drawable image, IAction action) {
		this.value = value;
		this.query = query;
		this.image = image;
		this.action = action;
	}

	@Override
	public String getValue() {
		return value;
	}

	public IAction getAction() {
		return action;
	}

	@Override
	public JSONObject getUIDefinition() {
		return uiDefinition;
	}

	public TextSuggestionItem setUIDefinition(JSONObject uiDefinition) {
		this.uiDefinition = uiDefinition;
		return this;
	}

	/**
	 * A template reads "value", "query" and "image", and can hand "item" to an action.
	 */
	@Override
	public Map<String, Object> getProperties() {
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("value", value);
		properties.put("query", query);
		properties.put("image", image);
		properties.put("item", this);
		return properties;
	}

	/**
	 * The value, so a list without a template shows the text.
	 */
	@Override
	public String toString() {
		return value;
	}
}
