/*
 * Callback that receives an IReportAction to inspect.
 */
package com.zalnovio.locker.manager;

public interface IReportInspector {
	
	void inspect(IReportAction action);

}
