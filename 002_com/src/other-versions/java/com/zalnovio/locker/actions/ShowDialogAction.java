/*
 * Shows a dialog over the lock screen that hosts a view from a configured provider, and dismisses
 * every dialog it opened when the theme changes. The provider is built once in onInitComplete,
 * which also subscribes to theme changes; dispose unsubscribes.
 */
package com.zalnovio.locker.actions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IBuilder;
import com.zalnovio.locker.manager.events.IOnThemeChangedListener;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.widgets.IDisposable;
import com.zalnovio.locker.ui.widgets.IViewProvider;

import java.util.HashSet;

import org.json.JSONObject;

public class ShowDialogAction extends ActionBase implements IOnThemeChangedListener, IDisposable {

	private IViewProvider viewProvider;
	/**
	 * Dialogs shown by execute, held so that a theme change can dismiss all of them.
	 */
	HashSet dialogs=new HashSet();

	@Override
	protected void onInitComplete() {
		super.onInitComplete();	
		JSONObject providerDef=getArgs().optJSONObject("provider");
		if (providerDef!=null) {
			viewProvider=(IViewProvider) ((IBuilder)ServiceLocator.getService(IBuilder.class)).Build(new ComponentDefinition(providerDef), getTheme());
		}
		getManager().getEventManager().addOnThemeChangedListener(this,-1);	
	}
	
	@Override
	public void execute(Object sender, Object... args) {
		if (viewProvider==null)
			return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		View view=viewProvider.getView();
		// Each run creates a new dialog titled from the title argument, with a Close button wired
		// to DialogCloseListener.
		AlertDialog dialog=builder
			.setTitle(getArgs().optString("title"))
			.setView(view)
			.setNegativeButton("Close", new DialogCloseListener(this))
			.create();
		// TYPE_KEYGUARD_DIALOG places the window in the keyguard dialog layer so it can appear
		// above the lock screen; the type is set before show.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		dialog.show();
		dialogs.add(dialog);

	}

	@Override
	public void onThemeChanged(ITheme theme) {
		for (Object object:dialogs) {
			((Dialog)object).dismiss();
		}
		dialogs.clear();
	}

	@Override
	public void dispose() {
		getManager().getEventManager().removeOnThemeChangedListener(this);	
	}
	
}
