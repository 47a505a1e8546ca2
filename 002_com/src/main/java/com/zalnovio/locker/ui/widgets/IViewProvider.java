package com.zalnovio.locker.ui.widgets;

import android.view.View;

import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.IInitializable;

/**
 * Abstraction of a widget that can display a view.
 *
 */
public interface IViewProvider extends IInitializable, IImageProvider {
	/**
	 * Widget that has a definition and an icon and can produce its view.
	 */
	IComponentDefinition getDefinition();
	View getView();
}
