package com.zalnovio.locker.ui.search.apps;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.zalnovio.locker.ui.search.TextSuggestionItem;
import com.zalnovio.locker.ui.widgets.IAction;
import com.zalnovio.locker.ui.widgets.IActionProvider;

/**
 * An installed app found by its label; its action (a LaunchAppAction) starts the intent.
 */
public class AppSuggestionItem extends TextSuggestionItem implements IActionProvider {

	private final Intent intent;

	AppSuggestionItem(String label, String query, Drawable icon, Intent intent, IAction action) {
		super(label, query, icon, action);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}

	/**
	 * Identity is the launched activity, so an app found at several match levels counts once.
	 */
	@Override
	public boolean equals(Object o) {
		return (o instanceof AppSuggestionItem) ? intent.getComponent().equals(((AppSuggestionItem) o).intent.getComponent()) : false;
	}

	@Override
	public int hashCode() {
		return intent.getComponent().hashCode();
	}
}
