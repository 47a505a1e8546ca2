/*
 * A TextComponent whose isSelectable always returns true, ignoring the "selectable" argument.
 */
package com.zalnovio.locker.ui;

import com.zalnovio.locker.manager.ISelectable;

public class SelectableTextComponent extends TextComponent implements ISelectable {
    @Override
    protected boolean isSelectable() {
        return true;
    }
}
