package com.zalnovio.locker.ui.widgets;

/**
 * An object that carries the action to run for it.
 */
public interface IActionProvider {
	IAction getAction();
}
