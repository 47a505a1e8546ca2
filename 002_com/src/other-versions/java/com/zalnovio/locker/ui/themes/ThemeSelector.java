/*
 * Component that shows themes fetched from the theme library. inflateView builds a ViewAnimator
 * with a loading message as its first child and the subclass's adapter view as its second. Item
 * clicks go to ThemeItemClickListener. Once the view exists, OnViewCreated starts the fetch, and a
 * ThemeLibraryCallback gets this selector, the current theme and the animator. Subclasses decide
 * the item view and the adapter.
 */
package com.zalnovio.locker.ui.themes;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.themes.IThemeManager;
import com.zalnovio.locker.themes.library.IThemeLibrary;
import com.zalnovio.locker.ui.ComponentBase;

/**
 * Theme Selector
 * 
 */
public abstract class ThemeSelector extends ComponentBase
{
    TextView loadingText;
	@Override
	protected void OnViewCreated(View view) {
		super.OnViewCreated(view);
		// Requires the view from inflateView to be the ViewAnimator built there.
		loadThemes((ViewAnimator)view);
	}

	public abstract AdapterView getAdapterView();
	public abstract ThemeSelectorAdapter getAdapter();

	protected void loadThemes(ViewAnimator viewAnimator) {
		IThemeManager themeManager = (IThemeManager) ServiceLocator
				.getService(IThemeManager.class);
		try {
			ITheme current = themeManager.getCurrentTheme();
			IThemeLibrary library = (IThemeLibrary) ServiceLocator
					.getService(IThemeLibrary.class);
			// The animator goes to the callback so it can act on the frame once themes arrive.
			library.getThemes(10, new ThemeLibraryCallback(this, current, viewAnimator));

		} catch (InvalidStateException e) {
		}
	}

	@Override
	protected View inflateView() {
        ViewAnimator frame = new ViewAnimator(getContext());
        frame.setLayoutParams(getLayout());
        frame.setBackgroundDrawable(getBackground());
        loadingText = new TextView(getContext());
        loadingText.setText("Fetching themes from server...");
        loadingText.setGravity(Gravity.CENTER);
        // Added first, so it is the child a ViewAnimator shows at the start.
        frame.addView(loadingText, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        AdapterView gridView = getAdapterView();
        // Given the standard android.R.id.list id so it can be looked up by that id.
        gridView.setId(android.R.id.list);
        frame.addView(gridView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        gridView.setOnItemClickListener(new ThemeItemClickListener(this));
        return frame;
    }


}
