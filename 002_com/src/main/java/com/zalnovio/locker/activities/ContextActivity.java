/*
 * ProxyActivity that also exposes the root layout of its delegate when the delegate implements
 * ILayoutRoot; otherwise getRootLayout returns null.
 */
package com.zalnovio.locker.activities;

import android.os.Bundle;
import android.view.View;

import com.zalnovio.locker.ui.ILayoutRoot;

public abstract class ContextActivity extends ProxyActivity implements ILayoutRoot {
    protected ContextActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View getRootLayout() {
        return impl != null && impl instanceof ILayoutRoot ? ((ILayoutRoot)impl).getRootLayout() : null;
    }
}
