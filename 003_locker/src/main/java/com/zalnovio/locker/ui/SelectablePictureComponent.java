/*
 * A PictureComponent variant whose isSelectable override always returns true.
 */
package com.zalnovio.locker.ui;

import com.zalnovio.locker.manager.ISelectable;

public class SelectablePictureComponent extends PictureComponent implements ISelectable {
    @Override
    protected boolean isSelectable() {
        return true;
    }
}
