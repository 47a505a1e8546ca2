/*
 * Opens a widget selector for the container named in the arguments and, once a widget is chosen,
 * reports the choice and stores the chosen view provider for that container. A container id of 0,
 * the default when "container" is missing, makes execute do nothing.
 */
package com.zalnovio.locker.actions;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.reports.ActionReport;
import com.zalnovio.locker.reports.IReportManager;
import com.zalnovio.locker.ui.widgets.IWidgetLibrary;
import com.zalnovio.locker.ui.widgets.IWidgetSelectedListener;
import com.zalnovio.locker.ui.widgets.IWidgetSelector;
import com.zalnovio.locker.widgets.IViewProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectWidgetAction extends ActionBase {

	public static final String REPORT_ACTION = "inSelectWidget";

	@Override
	public void execute(Object ui, Object... args) {
		
		final int containerId = getArgs().optInt("container", 0);
		// Handed to the selector unchanged; false when the argument is missing.
		final boolean allowRemove = getArgs().optBoolean("allowRemove", false);
		
		if (containerId != 0) {
			
			IWidgetSelector widgetSelector = ServiceLocator.getService(IWidgetSelector.class);
			widgetSelector.SelectWidget(getTheme(), containerId, new IWidgetSelectedListener() {
				
				@Override
				public void onWidgetSelected(IViewProvider viewProvider) {
					
					IReportManager reportManager = ServiceLocator.getService(IReportManager.class);
					
					// A null provider still produces a report, with empty params, and is still
					// stored for the container.
					JSONObject params = new JSONObject();
					if (viewProvider != null) {
						try {
							params.put("class_name", viewProvider.getDefinition().getClassName());
							params.put("name", viewProvider.getName());
						} catch (JSONException e) {
						}
					}
					reportManager.reportAction(new ActionReport(REPORT_ACTION, params));
					
					IWidgetLibrary widgetLibrary = ServiceLocator.getService(IWidgetLibrary.class);
					widgetLibrary.storeViewProvider(containerId, viewProvider);
				}
			}, allowRemove);
		}

	}

}
