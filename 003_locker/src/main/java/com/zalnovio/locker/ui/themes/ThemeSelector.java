/*
 * Builds a theme picker that shows a loading message, fetches the theme catalogue from the library
 * service, then fills a list or grid supplied by a subclass and switches to it. inflateView
 * creates a two-child ViewAnimator holding the message text and then the adapter view with id
 * android.R.id.list. OnViewCreated then starts loadThemes, which finds that view by its id, and
 * showNext depends on this child order. Tapping a theme either uses the stored copy or downloads
 * it behind a progress dialog. Each path that changes the theme ends in replaceTheme, which asks
 * the user to confirm and then calls the bootstrapper's restart.
 */
package com.zalnovio.locker.ui.themes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.IItemCollection;
import com.zalnovio.locker.manager.IBootStrapper;
import com.zalnovio.locker.manager.IDeviceInfo;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IScreenLocker;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.themes.IThemeManager;
import com.zalnovio.locker.themes.library.IThemeInfo;
import com.zalnovio.locker.themes.library.IThemeLibrary;
import com.zalnovio.locker.ui.ComponentBase;

public abstract class ThemeSelector extends ComponentBase {

	/**
	 * The loading message view, child 0 of the animator. A declined retry reuses it to show the
	 * unavailable notice.
	 */
	private TextView mTextView;
	
	public abstract ThemeSelectorAdapter getAdapter();
	
	public abstract AdapterView getAdapterView();
	
	@Override
	protected void OnViewCreated(View view) {
		super.OnViewCreated(view);
		loadThemes((ViewAnimator)view);
	}
	
	protected void loadThemes(final ViewAnimator viewAnimator) {
		IThemeManager manager = ServiceLocator.getService(IThemeManager.class);
		try {
			// If the current theme cannot be read, the InvalidStateException catch returns and the
			// loading message stays up.
			final ITheme currTheme = manager.getCurrentTheme();
			final IThemeLibrary library = ServiceLocator.getService(IThemeLibrary.class);
			library.getThemes(10, new ICallback<IItemCollection<IThemeInfo>, Exception>() {
	
				public void callback(final IItemCollection<IThemeInfo> value) {
					
					// Adapter and view changes are posted to the UI thread, the only thread
					// allowed to touch views.
					getManager().getContext().runOnUiThread(new Runnable() {
						public void run()
						{
							ThemeSelectorAdapter adapter = getAdapter();
							// currIdx records the position whose id matches the current theme.
							// With themes A, B and C and B current it ends at 1, and it stays -1
							// when none match.
							int currIdx = -1; int themeIdx = 0;
							for (IThemeInfo theme : value.getItems()) {
								if (theme.getId().equals(currTheme.getId()))
									currIdx = themeIdx;
								adapter.add(theme);
								themeIdx++;
							}
							AdapterView adapterView = (AdapterView) viewAnimator.findViewById(android.R.id.list);
							adapter.setSelectedTheme(currIdx);
							adapterView.setAdapter(adapter);
							// Advances only while the message is showing, since showNext on the
							// two-child animator would otherwise wrap back to the message.
							if (viewAnimator.getCurrentView() instanceof TextView)
								viewAnimator.showNext();
						}
					});
					
				}
	
				public void error(Exception exception) {
					Logger.log(Logger.LogLevel.ERROR, exception);
					// Dialogs must be built and shown on the UI thread.
					getManager().getContext().runOnUiThread(new Runnable() {
						public void run()
						{
					Context ctx = ServiceLocator.getService(ILockerManager.class).getContext();
					// Declining leaves the message child visible with new text, while accepting
					// runs the whole load again with the same animator.
					AlertDialog dlg = new AlertDialog.Builder(ctx)
							.setMessage("Could not load themes from server. Try again?")
							.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									mTextView.setText("Theme selection currently unavailable.");
								}
							})
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									loadThemes(viewAnimator);
								}
							}).create();
					ServiceLocator.getService(IScreenLocker.class).setDialog(dlg);
					dlg.show();
						}
					});
				} 
			});
		} catch (InvalidStateException e) { 
			return;
		}
	}
	
	
	@Override
	protected View inflateView() {
		ViewAnimator viewAnimator = new ViewAnimator(getContext());
		viewAnimator.setLayoutParams(getLayout());
		viewAnimator.setBackgroundDrawable(getBackground());
		
		mTextView = new TextView(getContext());
		mTextView.setText("Retrieving Themes list...");
		mTextView.setGravity(Gravity.CENTER);
		viewAnimator.addView(mTextView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		AdapterView adapterView = getAdapterView();
		adapterView.setId(android.R.id.list);
		viewAnimator.addView(adapterView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// The adapter is read from the parent at tap time, since loadThemes attaches it only after
		// the catalogue arrives.
		adapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ThemeSelectorAdapter tAdapter = (ThemeSelectorAdapter) parent.getAdapter();
				final IThemeInfo themeInfo = tAdapter.getItem(position);
				final IThemeLibrary library = ServiceLocator.getService(IThemeLibrary.class);
				final ITheme theme = library.getTheme(themeInfo.getId());
				
				// The stored copy is used when it is at least as new as the listed one. Stored
				// version 4 against listed 4 applies directly, while stored 3 against listed 4
				// downloads.
				if (theme != null && theme.getVersion() >= themeInfo.getVersion()) {
					IThemeManager themeManager = ServiceLocator.getService(IThemeManager.class);
					try {
						ITheme currTheme = themeManager.getCurrentTheme();
						// Picking the theme already in use does nothing, but an unreadable current
						// theme is always replaced.
						if (!currTheme.getId().equals(theme.getId()))
							replaceTheme(theme);
					} catch(InvalidStateException e){
						Logger.log(Logger.LogLevel.ERROR, "Current theme is in invalid state, replacing with new theme");
						replaceTheme(theme);
					}
				} else {
					final ProgressDialog progDlg = new ProgressDialog(getContext());
					progDlg.setIndeterminate(true);
					progDlg.setMessage("Downloading");
					// A one-element array lets the anonymous listeners share a mutable flag.
					// Cancel only sets it, so a finished download is discarded instead of applied.
					final boolean []canceled = new boolean[] {false};
					progDlg.setButton("Cancel", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							canceled[0] = true;
						}
					});
					library.downloadTheme(themeInfo.getId(), themeInfo.getVersion(), new ICallback<ITheme, Exception>() {

						public void callback(final ITheme value) {
							progDlg.dismiss();
							if (!canceled[0])
								replaceTheme(value);
						}

						public void error(Exception exception) {
							progDlg.dismiss();
							AlertDialog dlg = new AlertDialog.Builder(getContext())
								.setTitle("Error downloading theme")
								.setMessage("Could not download the desired theme.")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
									
								}).create();
							ServiceLocator.getService(IScreenLocker.class).setDialog(dlg);
							dlg.show();
						} 
					});

					// Each dialog in this class is handed to the screen locker before it is shown.
					ServiceLocator.getService(IScreenLocker.class).setDialog(progDlg);
					progDlg.show();
				}
			}
		});
		
		return viewAnimator;
	}
	
	/**
	 * Defers the actual switch until the user presses OK. Only then is the IntendedRestart flag
	 * saved to shared preferences, the theme set as current and the bootstrapper restarted, in
	 * that order. A null app name falls back to a fixed name in the message.
	 */
	private void replaceTheme(final ITheme theme) {
		Context ctx = ServiceLocator.getService(ILockerManager.class).getContext();
		IDeviceInfo deviceInfo = ServiceLocator.getService(IDeviceInfo.class);
		String productName = deviceInfo.getAppName();
		if (productName == null)
			productName = "Quick Launch";
		AlertDialog dlg = new AlertDialog.Builder(ctx)
			.setMessage(productName + " will now restart to reload this theme.")
			.setPositiveButton(
					android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							IPreferencesManager prefManager = ServiceLocator.getService(IPreferencesManager.class);
							prefManager.saveBoolean(IPreferencesManager.Level.SHARED,
									"IntendedRestart", true);
							IBootStrapper bootStrapper = ServiceLocator.getService(IBootStrapper.class);
							IThemeManager themeManager = ServiceLocator.getService(IThemeManager.class);
							themeManager.setCurrentTheme(theme);
							bootStrapper.restart();
						}
					}).create();
			ServiceLocator.getService(IScreenLocker.class).setDialog(dlg);
			dlg.show();
	}
}
