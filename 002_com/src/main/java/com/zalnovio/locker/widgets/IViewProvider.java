package com.zalnovio.locker.widgets;

import android.view.View;

import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.IDescribeMyself;
import com.zalnovio.locker.components.IInitializable;
import com.zalnovio.locker.ui.IImageProvider;

/**
 * Interface that needs to be implemented for objects that want to provide components to be added to the locker widgets collection
 */
public interface IViewProvider extends IImageProvider, IInitializable, IDescribeMyself {

    /**
     * @return Component definition of the provided item
     */
    public IComponentDefinition getDefinition();

    /**
     * @return Provided view
     */
    public View getView();
}
