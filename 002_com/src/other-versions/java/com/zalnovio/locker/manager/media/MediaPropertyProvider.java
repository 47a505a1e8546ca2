/*
 * Hands a property container to MediaPropertyHelper. setContainer removes the previous container
 * from the helper before adding the new one, and passing null only removes the old one.
 */
package com.zalnovio.locker.manager.media;

import com.zalnovio.locker.ui.IPropertyContainer;
import com.zalnovio.locker.ui.IPropertyProvider;

public class MediaPropertyProvider implements IPropertyProvider {
	private IPropertyContainer container;

	public void setContainer(IPropertyContainer container) {
		if ( this.container != null )
			MediaPropertyHelper.removeContainer(this.container);
		this.container = container;
		if ( container != null )
			MediaPropertyHelper.addContainer(container);
	}
}
