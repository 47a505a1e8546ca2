/*
 * Command callback taking a target object and optional extra arguments.
 */
package com.zalnovio.locker.ui.widgets;

public interface IAction {
	void execute(Object object, Object ...parameters);
}
