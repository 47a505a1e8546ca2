package com.zalnovio.locker.actions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.manager.IScreenLocker;
import com.zalnovio.locker.widgets.IViewProvider;

import org.json.JSONObject;

/**
 * Dialog action whose content view comes from a component built from the "provider" JSON in the
 * action args, using the action's theme.
 */
public class ShowDialogAction extends DialogAction implements IDisposable {
	private IViewProvider viewProvider;
	
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		// Without a "provider" object viewProvider stays null and execute does nothing.
		JSONObject provider = getArgs().optJSONObject("provider");
		if (provider != null) {
			viewProvider = (IViewProvider)
				ServiceLocator.getService(IBuilder.class).Build(
						ComponentDefinition.create(provider, getTheme()), 
						getTheme());			
		}	
	}

	public void execute(Object ui, Object... args) {
		if (viewProvider != null) {
			AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
			View vw = viewProvider.getView();
			AlertDialog alertDialog = ab
					.setTitle(getArgs().optString("title")).setView(vw)
					.setNegativeButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									unregisterDialog((Dialog)dialog);
								}
							}).create();
			
			// The owner is the manager's context, which can differ from getContext().
			alertDialog.setOwnerActivity(this.getManager().getContext());
			ServiceLocator.getService(IScreenLocker.class).setDialog(alertDialog);
			alertDialog.show();
			// Registered after show(); the OK handler unregisters it, so each shown dialog is
			// registered once and released on OK.
			registerDialog(alertDialog);
		}
	}
}
