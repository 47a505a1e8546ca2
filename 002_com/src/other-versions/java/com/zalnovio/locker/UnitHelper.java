/*
 * Turns theme values into numbers and pixels. Numbers, UnitValue objects and strings parsed by
 * UnitValue are accepted. Pixels are scaled by the theme's multiplier, or without a theme by
 * display density from metrics captured when the class loads.
 */
package com.zalnovio.locker;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zalnovio.locker.manager.IContextProvider;
import com.zalnovio.locker.themes.ITheme;

public class UnitHelper {

	public static DisplayMetrics displayMetrics;
	
	static {
		try {
			displayMetrics = ((IContextProvider) ServiceLocator.getService(IContextProvider.class))
				.getContext().getResources().getDisplayMetrics();
		} catch (Exception e) {
			displayMetrics = new DisplayMetrics();
			displayMetrics.setToDefaults();
		}
	}
	
	public static Number getUnit(Object value, ITheme theme) {
		if (value instanceof Number) {
			return (Number)value;
		} else if (value instanceof UnitValue) {
			return ((UnitValue)value).getValue();
		} else if (value instanceof String) {
			return UnitValue.parse((String)value, theme).getValue();
		}
		return null;
	}

	/**
	 * The number is truncated before scaling: 2.5 with multiplier 2 becomes 2, then 4. Zero and
	 * negative results pass through unscaled unless forceConvert is set.
	 */
	public static int getIntUnit(Object value, ITheme theme, int defaultValue, boolean forceConvert) {
		Number number = getUnit(value, theme);
		if (number != null) {
			defaultValue = number.intValue();
		}
		if (defaultValue > 0 || forceConvert) {
			defaultValue = toPixels(defaultValue, theme).intValue();
		}
		return defaultValue;
	}
	
	public static Number toPixels(Number value, ITheme theme) {
		if (value == null) {
			return null;
		}
		return value.floatValue() * theme.getPixelMultiplier();
	}
	
	public static Number toPixels(Number value) {
		if (value == null) {
			return null;
		}
		// Converts dp to pixels, so 10 at density 2.0 gives 20.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.floatValue(), displayMetrics);
	}
	
}
