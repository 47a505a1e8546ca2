/*
 * Supplies a plain ListView with a transparent cache colour hint, paired with a ListThemeAdapter.
 */
package com.zalnovio.locker.ui.themes;

import android.widget.AdapterView;
import android.widget.ListView;

public class ListThemeSelector extends ThemeSelector
{
	@Override
	public AdapterView getAdapterView() {
		ListView view = new ListView(getContext());
		view.setCacheColorHint(0);
		return view;
	}

	@Override
	public ThemeSelectorAdapter getAdapter() {
		return new ListThemeAdapter(getContext());
	}
}
