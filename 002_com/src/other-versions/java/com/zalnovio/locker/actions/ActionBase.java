/*
 * Common base for actions: each subclass implements execute, and logAction lets any of them send a
 * named report with JSON details to the report manager found through the service locator.
 */
package com.zalnovio.locker.actions;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.manager.IReportManager;
import com.zalnovio.locker.reports.ActionReport;
import com.zalnovio.locker.ui.widgets.IAction;

import org.json.JSONObject;

public abstract class ActionBase extends Initializable implements IAction {
	

	protected void logAction(String methodName,JSONObject args) {
		IReportManager reportManager=(IReportManager) ServiceLocator.getService(IReportManager.class);
		reportManager.reportAction(new ActionReport(methodName,args));	
	}

	@Override
	public abstract void execute(Object sender, Object... args);
	
}
