/*
 * Supplies a plain View hidden with GONE, so it takes no layout space.
 */
package com.zalnovio.locker.ui;

import android.view.View;

public class PropertyViewProvider extends UIObjectFactory {

    @Override
    protected View inflateView() {
        View vw =new View(getContext());
        vw.setVisibility(View.GONE);
        return vw;
    }
}
