/*
 * LayoutActivity that replaces the window background with a ColorDrawable after normal creation
 * and the delegate's onCreate.
 */
package com.zalnovio.locker.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

public class LayoutDialogActivity extends LayoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(0xaa000000));
    }
}
