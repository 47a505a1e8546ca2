package com.zalnovio.locker.components;

public interface ISelector {
	/**
	 * Passed to IServiceExecutor.executeService as paramsSelector.
	 */
	public Object Select();
}
