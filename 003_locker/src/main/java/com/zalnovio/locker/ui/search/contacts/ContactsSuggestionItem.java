/*
 * A contact search suggestion that, when run, reports a selection event and then either runs the
 * supplied action or opens the contact's lookup URI through the intent launcher with unlock.
 * Equality and hashing use only the lookup URI, so two items for the same contact count as equal
 * whatever their text.
 */
package com.zalnovio.locker.ui.search.contacts;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.IIntentLauncher;
import com.zalnovio.locker.reports.ActionReport;
import com.zalnovio.locker.reports.IReportManager;
import com.zalnovio.locker.ui.search.TextSuggestionItem;
import com.zalnovio.locker.ui.widgets.IAction;
import com.zalnovio.locker.ui.widgets.IActionProvider;

import org.json.JSONObject;

public class ContactsSuggestionItem extends TextSuggestionItem implements IActionProvider {

	public static final String REPORT_ACTION = "SearchContactSelected";
	
	Uri lookupUri;

	ContactsSuggestionItem(String value, String query, Drawable image, Uri lookupUri, final IAction action) {
		// The wrapper action captures the constructor's lookupUri and action parameters rather
		// than the fields, so it works even though the field is set after super returns.
		super(value, query, image, new IAction() {

			@Override
			public void execute(final Object sender, Object... params) {
				IReportManager reportManager = ServiceLocator.getService(IReportManager.class);
				// An empty parameter object is sent with every report.
				JSONObject reportParams = new JSONObject();
				
				//Report
				reportManager.reportAction(new ActionReport(REPORT_ACTION, reportParams));
				
				if(action != null) {
					action.execute(sender, params);
				} else {
					// No custom action: open the contact
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(lookupUri);
					IIntentLauncher launcher = ServiceLocator.getService(IIntentLauncher.class);

					launcher.startActivityWithUnlock(ServiceLocator.getService(IContextProvider.class).getContext(), intent, false, null);
				}
			}
		});
		
		this.lookupUri = lookupUri;
	}
	
	@Override
	public boolean equals(Object o) {
		// Only the lookup URI is compared; value, query, image and action are ignored.
		return (o instanceof ContactsSuggestionItem)? lookupUri.equals(((ContactsSuggestionItem)o).lookupUri): false;
	}
	
	@Override
	public int hashCode() {
		return lookupUri.hashCode();
	}
}
