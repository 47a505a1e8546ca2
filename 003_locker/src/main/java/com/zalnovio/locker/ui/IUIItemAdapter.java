/*
 * Exposes UI object factories and a replaceable callback for changes.
 */
package com.zalnovio.locker.ui;

import java.util.List;

public interface IUIItemAdapter
{
    List<IuiObjectFactory> getItems();
    Runnable getModifiedCallback();
    void setModifiedCallback(Runnable callback);
}
