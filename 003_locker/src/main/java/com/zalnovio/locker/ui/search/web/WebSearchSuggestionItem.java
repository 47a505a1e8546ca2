/*
 * A plain text suggestion for a web search term that passes its value, query, image and action
 * straight to TextSuggestionItem.
 */
package com.zalnovio.locker.ui.search.web;

import android.graphics.drawable.Drawable;

import com.zalnovio.locker.ui.search.TextSuggestionItem;
import com.zalnovio.locker.ui.widgets.IAction;

public class WebSearchSuggestionItem extends TextSuggestionItem {

	WebSearchSuggestionItem(String value, String query, Drawable image, IAction action) {
		super(value, query, image, action);
	}

}
