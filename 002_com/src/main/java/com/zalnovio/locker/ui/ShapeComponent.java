/*
 * Builds a plain View whose background is the solid color from the "color" argument, or blue when
 * that argument is absent.
 */
package com.zalnovio.locker.ui;

import android.graphics.Color;
import android.view.View;

public class ShapeComponent extends ComponentBase {

	@Override
	public View inflateView() {
		View view = new View(getManager().getContext());
        view.setId(getUniqueId());
        view.setLayoutParams(getLayout());
        view.setBackgroundColor(getArgs().optInt("color", Color.BLUE));
		return view;
	}

}
