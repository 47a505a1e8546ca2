/*
 * Builds item views in code rather than from XML: a gradient drag circle, a vertical menu item,
 * and list and grid theme selector items. Views that callers fill later get ids from
 * DrawHelpers$id, so an adapter can find them with findViewById. The three createLayoutParams
 * overloads funnel into one that sets size, weight, gravity and four margins. Most sizes and
 * margins are raw pixels. Text sizes are in sp, and the menu title's bottom margin is the only
 * value scaled by density.
 */
package com.zalnovio.locker;

import static com.zalnovio.locker.DrawHelpers$id.*;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.TextView;

public class DrawHelpers {

	private static LayoutParams createLayoutParams(int width, float weight, int gravity) {
		return createLayoutParams(width, LayoutParams.WRAP_CONTENT, weight, gravity, 0);
	}
	
	private static LayoutParams createLayoutParams(int width, int height, float weight, int gravity, int margin) {
		return createLayoutParams(width, height, weight, gravity, margin, margin, margin, margin);
	}
	
	/**
	 * Produces LinearLayout.LayoutParams, so the weight and gravity set here only take effect for
	 * children of a LinearLayout.
	 */
	private static LayoutParams createLayoutParams(int width, int height, float weight, int gravity, int marginLeft, int marginTop, int marginRight, int marginBottom) {
		LayoutParams params = new LayoutParams(width, height, weight);
		params.gravity = gravity;
		params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		return params;
	}
	
	/**
	 * Radial oval whose intrinsic size equals its diameter, with the first colour at the centre
	 * and the second at the rim, plus a 2-pixel grey stroke.
	 */
	public static Drawable createDragCircle(float radius) {
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor("#11000000"), Color.parseColor("#99000000") });
		
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setStroke(2, Color.parseColor("#88444444"));
		drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		drawable.setGradientRadius(radius);
		// Casting truncates, so a radius of 12.7 gives a 25-pixel square rather than 25.4.
		drawable.setSize((int)(radius * 2), (int)(radius * 2));
		
		return drawable;
	}

	/**
	 * Black vertical column: a 1-pixel divider with a 2-pixel bottom margin, then an icon and a
	 * title, both centred horizontally. Callers fill these through menu_icon and menu_title.
	 */
	public static View createMenuItem(Context context) {
		
		LinearLayout overall = new LinearLayout(context);
		overall.setOrientation(LinearLayout.VERTICAL);
		overall.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		overall.setBackgroundColor(Color.BLACK);
		
		View line = new View(context);
		MarginLayoutParams marginParams = new MarginLayoutParams(LayoutParams.MATCH_PARENT, 1);
		marginParams.setMargins(0, 0, 0, 2);
		line.setLayoutParams(marginParams);
		line.setBackgroundResource(android.R.color.darker_gray);
		overall.addView(line);
		
		ImageView icon = new ImageView(context);
		icon.setId(menu_icon);
		icon.setLayoutParams(createLayoutParams(LayoutParams.WRAP_CONTENT, 0, Gravity.CENTER_HORIZONTAL));
		overall.addView(icon);
		
		// Converts dp to pixels: at density 2.0 the title's bottom margin becomes 4 pixels.
		float density = context.getResources().getDisplayMetrics().density;
		
		TextView text = new TextView(context);
		text.setId(menu_title);
		text.setLayoutParams(createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, Gravity.CENTER_HORIZONTAL, 0, 0, 0, (int)(density * 2)));
		text.setTextColor(Color.WHITE);
		overall.addView(text);
		
		return overall;
	}
	
	/**
	 * Horizontal row with a 150-pixel-wide thumbnail beside a vertical box. The box holds the
	 * title, the description, a rating row of stars, rating and total, and then an installs line.
	 */
	public static View createThemeListSelectorItem(Context context) {
		LinearLayout overall = new LinearLayout(context);
		overall.setOrientation(LinearLayout.HORIZONTAL);
		// AbsListView.LayoutParams is the params type a ListView or GridView expects for its
		// direct children.
		overall.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// gravity -1 leaves the layout's default gravity in place
		ImageView img = new ImageView(context);
		img.setId(theme_thumb);
		// FIT_XY stretches the image to fill its slot without keeping its aspect ratio.
		img.setLayoutParams(createLayoutParams(150, LayoutParams.MATCH_PARENT, 1, -1, 5));
		img.setScaleType(ScaleType.FIT_XY);
		overall.addView(img);
		
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, 1, -1));
		overall.addView(box);
		
		TextView tv = new TextView(context);
		tv.setId(theme_title);
		tv.setLayoutParams(createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, -1, 5, 5, 5, 3));
		box.addView(tv);
		
		tv = new TextView(context);
		tv.setId(theme_description);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(Color.WHITE);
		tv.setLayoutParams(createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, -1, 5));
		box.addView(tv);
		
		LinearLayout rateBox = new LinearLayout(context);
		rateBox.setOrientation(LinearLayout.HORIZONTAL);
		rateBox.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		box.addView(rateBox);
		
		// Passing the small rating bar style as the default style attribute gives the small
		// variant. Five stars with a 0.1 step show a rating of 3.74 as 3.7.
		RatingBar bar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
		bar.setId(theme_rating_stars);
		bar.setNumStars(5);
		bar.setStepSize((float) 0.1);
		// Left margin only, centred vertically against the rating texts that follow it in the row.
		bar.setLayoutParams(createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, Gravity.CENTER_VERTICAL, 5, 0, 0, 0));
		rateBox.addView(bar);

		tv = new TextView(context);
		tv.setId(theme_rating);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(Color.WHITE);
		tv.setLayoutParams(createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, -1, 5));
		rateBox.addView(tv);
		
		tv = new TextView(context);
		tv.setId(theme_rating_total);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(Color.WHITE);
		tv.setLayoutParams(createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, -1, 5));
		rateBox.addView(tv);
		
		tv = new TextView(context);
		tv.setId(theme_rating_installs);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(Color.WHITE);
		tv.setLayoutParams(createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, -1, 5));
		// Added to box rather than rateBox, so the installs text sits on its own line below the
		// rating row.
		box.addView(tv);
		
		return overall;
	}
	
	/**
	 * Vertical cell with a frame above a title. The frame stacks three images: frame art, the
	 * thumbnail and a selector overlay. A FrameLayout draws later children on top, so the selector
	 * covers the thumbnail and the thumbnail covers the frame art.
	 */
	public static View createThemeGridSelectorItem(Context context) {
		LinearLayout overall = new LinearLayout(context);
		overall.setOrientation(LinearLayout.VERTICAL);
		overall.setGravity(Gravity.CENTER_HORIZONTAL);
		overall.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		FrameLayout frame = new FrameLayout(context);
		frame.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		overall.addView(frame);
		
		ImageView frameImage = new ImageView(context);
		frameImage.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		frameImage.setId(theme_thumb_frame);
		frameImage.setScaleType(ScaleType.FIT_XY);
		frame.addView(frameImage);
		
		ImageView img = new ImageView(context);
		FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// The 10-pixel inset leaves the frame image visible around the thumbnail. FIT_CENTER keeps
		// the thumbnail's aspect ratio within that inset.
		imgParams.setMargins(10, 10, 10, 10);
		img.setLayoutParams(imgParams);
		img.setId(theme_thumb);
		img.setScaleType(ScaleType.FIT_CENTER);
		frame.addView(img);

		ImageView imgSel = new ImageView(context);
		imgSel.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		imgSel.setId(theme_thumb_selector);
		imgSel.setScaleType(ScaleType.FIT_XY);
		frame.addView(imgSel);
		
		TextView tv = new TextView(context);
		tv.setId(theme_title);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tv.setTextColor(Color.WHITE);
		overall.addView(tv);
		
		return overall;
	}
	
}
