package com.zalnovio.locker.ui.search;

import java.util.Map;

import org.json.JSONObject;

/**
 * One entry of a suggestion list.
 */
public interface ISuggestionItem {
	/**
	 * The text the entry stands for; choosing the entry puts it in the edit box.
	 */
	String getValue();

	/**
	 * The values a row template shows for this entry.
	 */
	Map<String, Object> getProperties();

	/**
	 * The entry's own row template, or null to use the list's template.
	 */
	JSONObject getUIDefinition();
}
