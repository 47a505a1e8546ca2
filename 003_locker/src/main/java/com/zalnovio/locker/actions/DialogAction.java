/*
 * Base for actions that show dialogs: subclasses register each dialog they open, and every
 * registered dialog is dismissed when the theme changes. The theme listener is added in
 * onInitComplete and removed in dispose, so dispose must be called to stop receiving theme events.
 */
package com.zalnovio.locker.actions;

import android.app.Dialog;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.manager.events.IOnThemeChangedListener;
import com.zalnovio.locker.themes.ITheme;

import java.util.HashSet;

public abstract class DialogAction extends ActionBase implements IOnThemeChangedListener, IDisposable {
	
	/**
	 * Only dialogs passed to registerDialog are tracked; a set ignores duplicate registrations.
	 */
	private HashSet<Dialog> mDialogs = new HashSet<Dialog>();
	
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		getManager().getEventManager().addEvent(IOnThemeChangedListener.class, this, -1);
	}
	
	protected void registerDialog(Dialog dialog) {
		mDialogs.add(dialog);
	}
	
	protected void unregisterDialog(Dialog dialog) {
		mDialogs.remove(dialog);
	}

	@Override
	public void onThemeChanged(ITheme theme) {
		for (Dialog dialog : mDialogs) {
			dialog.dismiss();
		}
		// Cleared after dismissal so later theme changes do not touch dialogs that are already
		// closed.
		mDialogs.clear();
	}

	@Override
	public void dispose() {
		getManager().getEventManager().removeEvent(IOnThemeChangedListener.class, this);
	}

}
