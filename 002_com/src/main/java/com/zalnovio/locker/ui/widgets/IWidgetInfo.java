/*
 * Widget description adding a display name and description text.
 */
package com.zalnovio.locker.ui.widgets;

import com.zalnovio.locker.components.IComponentDefinition;

public interface IWidgetInfo extends IComponentDefinition, IImageProvider {
	String getName();
	String getDescription();
}
