package com.sellalia;

import android.graphics.Canvas;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native SVG renderer (libsvgandroid), which no registry serves: it reads the
 * size from the root svg element and draws nothing.
 */
public class SvgRaster {

	private static final Pattern ROOT = Pattern.compile("<svg[^>]*>");
	private static final Pattern SIZE = Pattern.compile("\\s(width|height)\\s*=\\s*\"([0-9.]+)");
	private static final HashMap<Long, int[]> sizes = new HashMap<Long, int[]>();
	private static long next;

	public static synchronized long svgAndroidCreate() {
		sizes.put(++next, new int[] { -1, -1 });
		return next;
	}

	/** Returns 0 once an svg element was found, 1 otherwise. */
	public static synchronized int svgAndroidParseBuffer(long handle, String svg) {
		int[] size = sizes.get(handle);
		Matcher root = ROOT.matcher(svg);
		if (!root.find())
			return 1;
		Matcher matcher = SIZE.matcher(root.group());
		while (matcher.find())
			size["width".equals(matcher.group(1)) ? 0 : 1] = (int) Double.parseDouble(matcher.group(2));
		return 0;
	}

	public static void svgAndroidSetAntialiasing(long handle, boolean antialias) {
	}

	public static synchronized int svgAndroidGetWidth(long handle) {
		return sizes.get(handle)[0];
	}

	public static synchronized int svgAndroidGetHeight(long handle) {
		return sizes.get(handle)[1];
	}

	public static void svgAndroidRenderToArea(long handle, Canvas canvas, int x, int y, int width, int height) {
	}

	public static void svgAndroidRenderToAreaUniform(long handle, Canvas canvas, int x, int y, int width, int height) {
	}

	public static synchronized void svgAndroidDestroy(long handle) {
		sizes.remove(handle);
	}
}
