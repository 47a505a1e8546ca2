/*
 * Base for the locker's actions: each subclass implements execute and can record what it did
 * through logAction. logAction sends an ActionReport made from a name and JSON arguments to the
 * shared report manager. It flushes the manager only when asked.
 */
package com.zalnovio.locker.actions;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.reports.ActionReport;
import com.zalnovio.locker.reports.IReportManager;
import com.zalnovio.locker.ui.widgets.IAction;

import org.json.JSONObject;

public abstract class ActionBase extends Initializable implements IAction{

	/**
	 * Runs the action; caller is whatever triggered it, and the meaning of params is up to each
	 * subclass.
	 */
	public abstract void execute(Object caller, Object... params);
		
	protected void logAction(String actionName, JSONObject args) {
		logAction(actionName, args, false);
	}
	
	/**
	 * Reports are queued with the manager; passing flush as true pushes them out at once instead
	 * of leaving that to the manager.
	 */
	protected void logAction(String actionName, JSONObject args, boolean flush) {
		IReportManager reportMgr = ServiceLocator.getService(IReportManager.class);
		reportMgr.reportAction(new ActionReport(actionName, args));
		if (flush)
			reportMgr.flush();
	}
	
}
