/*
 * Builds Android views and drawables in code: LayoutParams factories, a shaded circle drawable, a
 * menu item, and two theme picker items (a row for lists and a tile for grids). The item builders
 * tag child views with the numeric ids from the nested id class so callers can find those children
 * and fill them. The shorter params overloads fill in zero or uniform margins and delegate to the
 * eight-argument version, which is the only one that constructs the object.
 */
package com.zalnovio.locker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * DrawHelpers is a class which contains methods for drawing view trees and
 * other routines related to drawing.
 * 
 */
public class DrawHelpers
{
	/**
	 * Creates a LinearLayout.LayoutParams instance.
	 * 
	 * @param width
	 * @param height
	 * @param weight
	 * @param gravity
	 * @return The constructed LinearLayout.LayoutParams object.
	 */
	static LinearLayout.LayoutParams createLinearParams(int width, int height, float weight, int gravity)
	{
		// Delegates with a zero margin on every side.
		return createLinearParams(width, height, weight, gravity, 0);
	}

	/**
	 * Creates a LinearLayout.LayoutParams instance.
	 * 
	 * @param width
	 * @param height
	 * @param weight
	 * @param gravity
	 * @param margin
	 * @return The constructed LinearLayout.LayoutParams object.
	 */
	static LinearLayout.LayoutParams createLinearParams(int width, int height, float weight, int gravity, int margin)
	{
		// Copies the one margin value to all four sides.
		return createLinearParams(width, height, weight, gravity, margin, margin, margin, margin);
	}

	/**
	 * Creates a LinearLayout.LayoutParams instance.
	 * 
	 * @param width
	 * @param height
	 * @param weight
	 * @param gravity
	 * @param leftMargin
	 * @param topMargin
	 * @param rightMargin
	 * @param bottomMargin
	 * @return The constructed LinearLayout.LayoutParams object.
	 */
	static LinearLayout.LayoutParams createLinearParams(int width, int height, float weight, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin)
	{
		// Width and height take pixel sizes or the MATCH_PARENT and WRAP_CONTENT constants; weight
		// shares leftover space among siblings in a LinearLayout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, weight);
		params.gravity = gravity;
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		return params;
	}

	/**
	 * Creates a ViewGroup.MarginLayoutParams instance.
	 * 
	 * @param width
	 * @param height
	 * @param leftMargin
	 * @param topMargin
	 * @param rightMargin
	 * @param bottomMargin
	 * @return The constructed ViewGroup.MarginLayoutParams object.
	 */
	static ViewGroup.MarginLayoutParams createMarginParams(int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin)
	{
		// Carries margins but no weight or gravity.
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, height);
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		return params;
	}

	/**
	 * Creates a drag circle.
	 * 
	 * @param radius
	 *            The radius for the drag circle.
	 * @return A drawable containing the drag cirlce.
	 */
	public static Drawable createDragCircle(float radius)
	{
		// Radial gradient from a faint to a darker translucent black; the hex strings put alpha
		// first.
		GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor("#11000000"), Color.parseColor("#99000000") });
		grad.setShape(GradientDrawable.OVAL);
		// Stroke width 2 is in pixels and is not scaled by screen density.
		grad.setStroke(2, Color.parseColor("#88444444"));
		grad.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		grad.setGradientRadius(radius);
		// The intrinsic size is the diameter, truncated: radius 12.5 gives 25 by 25.
		grad.setSize((int) (radius * 2), (int) (radius * 2));
		return grad;
	}

	/**
	 * Creates a menu item.
	 * 
	 * @param context
	 *            The context representing the Conduit Locker.
	 * @return A view object representing a menu item
	 */
	public static View createMenuItem(Context context)
	{
		LinearLayout menuItem = new LinearLayout(context);
		menuItem.setOrientation(LinearLayout.VERTICAL);
		menuItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] {}, new ColorDrawable(0xFF000000));
		sld.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFF2E3031));
		menuItem.setBackgroundColor(0xFF000000);

		View dummy = new View(context);
		// A line one pixel high across the full width, with a 2-pixel gap below it, serves as a
		// divider above the icon.
		dummy.setLayoutParams(createMarginParams(LayoutParams.MATCH_PARENT, 1, 0, 0, 0, 2));
		dummy.setBackgroundResource(android.R.color.darker_gray);
		menuItem.addView(dummy);

		ImageView image = new ImageView(context);
		// Ids come from the nested id class so a caller can look up the icon and title inside this
		// item.
		image.setId(id.menu_icon);
		image.setLayoutParams(createLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, Gravity.CENTER_HORIZONTAL));
		menuItem.addView(image);

		TextView text = new TextView(context);
		// density converts dp to pixels: at density 2.0 the 2 dp bottom margin becomes (int)(2 *
		// 2.0) = 4 px.
		float dp = context.getResources().getDisplayMetrics().density;
		text.setId(id.menu_title);
		text.setLayoutParams(createLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, Gravity.CENTER_HORIZONTAL, 0, 0, 0, (int) (2 * dp)));
		text.setTextColor(0xFFFFFFFF);
		menuItem.addView(text);

		return menuItem;
	}

	/**
	 * Creates a theme selector item
	 * 
	 * @param context
	 *            The context representing the Conduit Locker.
	 * @return A view object representing a theme selector item
	 */
	public static View createThemeListSelectorItem(Context context)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// AbsListView.LayoutParams suit a view returned as a row of a list or grid adapter.
		layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ImageView image = new ImageView(context);
		image.setId(id.theme_thumb);
		// Fixed 150-pixel thumbnail width with 5-pixel margins; -1 is the value the gravity field
		// of LinearLayout.LayoutParams starts with, so no gravity is set.
		image.setLayoutParams(createLinearParams(150, LayoutParams.MATCH_PARENT, 1, -1, 5));
		// FIT_XY stretches the image to the view bounds, ignoring its aspect ratio.
		image.setScaleType(ScaleType.FIT_XY);
		layout.addView(image);

		LinearLayout info = new LinearLayout(context);
		info.setOrientation(LinearLayout.VERTICAL);
		info.setLayoutParams(createLinearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1, -1));
		layout.addView(info);

		TextView text = new TextView(context);
		text.setId(id.theme_title);
		// The title gets a 3-pixel bottom margin, tighter than the 5 pixels on its other sides.
		text.setLayoutParams(createLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, -1, 5, 5,
				5, 3));
		info.addView(text);

		text = new TextView(context);
		text.setId(id.theme_description);
		// SP units follow the user's font scale setting.
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setTextColor(0xFFFFFFFF);
		text.setLayoutParams(createLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, -1, 5));
		info.addView(text);

		// Stars, average and total sit side by side in this horizontal row; the install count is
		// added to info afterwards, so it appears below the row.
		LinearLayout rating = new LinearLayout(context);
		rating.setOrientation(LinearLayout.HORIZONTAL);
		rating.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		info.addView(rating);

		// Passing the small rating bar style attribute as the default style gives compact stars.
		RatingBar ratingbar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
		ratingbar.setId(id.theme_rating_stars);
		ratingbar.setNumStars(5);
		// A step of 0.1 lets a rating such as 3.7 show a partly filled star instead of snapping to
		// coarser steps.
		ratingbar.setStepSize((float) 0.1);
		ratingbar.setLayoutParams(createLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, Gravity.CENTER_VERTICAL, 5, 0, 0, 0));
		rating.addView(ratingbar);

		text = new TextView(context);
		text.setId(id.theme_rating);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setTextColor(0xFFFFFFFF);
		text.setLayoutParams(createLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, -1, 5));
		rating.addView(text);

		text = new TextView(context);
		text.setId(id.theme_rating_total);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setTextColor(0xFFFFFFFF);
		text.setLayoutParams(createLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, -1, 5));
		rating.addView(text);

		text = new TextView(context);
		text.setId(id.theme_rating_installs);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setTextColor(0xFFFFFFFF);
		text.setLayoutParams(createLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, -1, 5));
		info.addView(text);

		return layout;
	}

	public static View createThemeGridSelectorItem(Context context)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		FrameLayout image = new FrameLayout(context);
		image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		layout.addView(image);

		ImageView view = new ImageView(context);
		// Three image layers stack in this FrameLayout in add order: the frame, then the inset
		// thumbnail, then the selector drawn on top.
		view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		view.setId(id.theme_thumb_frame);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		image.addView(view);

		// 18 goes through UnitHelper.toPixels, and the result insets the thumbnail on every side
		// so the frame image shows around it.
		int m18 = UnitHelper.toPixels(18).intValue();

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		params.setMargins(m18, m18, m18, m18);
		FrameLayout frm = new FrameLayout(context);
		image.addView(frm);
		view = new ImageView(context);
		view.setLayoutParams(params);
		view.setId(id.theme_thumb);
		// FIT_CENTER keeps the thumbnail's aspect ratio inside the inset area, unlike the
		// stretched frame and selector layers.
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		frm.addView(view);

		view = new ImageView(context);
		view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		view.setId(id.theme_thumb_selector);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		image.addView(view);

		TextView text = new TextView(context);
		text.setId(id.theme_title);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		text.setTextColor(0xFFFFFFFF);
		layout.addView(text);

		return layout;
	}

	/**
	 * DrawHelper's internal ID class containing various type of IDs.
	 */
	public static class id
	{
		/**
		 * Values repeat between the menu ids and the theme ids (100 and 101); each set is placed
		 * in its own item tree, and findViewById searches only the tree it is called on.
		 */
		static public final int menu_icon = 100;
		static public final int menu_title = 101;

		static public final int theme_thumb = 100;
		static public final int theme_title = 101;
		static public final int theme_description = 102;
		static public final int theme_rating_stars = 103;
		static public final int theme_rating = 104;
		static public final int theme_rating_total = 105;
		static public final int theme_rating_installs = 106;
		static public final int theme_thumb_frame = 107;
		static public final int theme_thumb_selector = 108;
	}
}
