/*
 * Lays out drop targets on a circle around the dragged command's center and pulls drag points back
 * onto that circle. addDropTargets sets mCenter, which fixBounds reads, so fixBounds only works
 * after layout. The radius and center offset are read lazily from the arguments and cached.
 */
package com.zalnovio.locker.ui.drag;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnovio.locker.DrawHelpers;
import com.zalnovio.locker.ui.ComponentBase;

import java.util.Collection;

import org.json.JSONObject;

public class CircularDropContainer extends DropContainer {

	private Point mCenterOffset;
	private Point mCenter;
	Float mRadius = null;

	/**
	 * Cached after the first call; without a "centerOffset" argument the offset stays (0,0).
	 */
	protected Point getCenterOffset(){
		if(mCenterOffset == null) {
			mCenterOffset = new Point();
			JSONObject jOffset = getArgs().optJSONObject("centerOffset");
			if(jOffset != null) {
				mCenterOffset.x = getUnit(jOffset.opt("x"));
				mCenterOffset.y = getUnit(jOffset.opt("y"));
			}
		}
		return mCenterOffset;
	}

	/**
	 * Radius defaults to 150 units and is kept in a nullable Float so it is computed once.
	 */
	protected float getRadius(){
		if(mRadius == null) {
			mRadius = (float) getUnit(getArgs().opt("radius"), 150, false);
		}
		return mRadius;
	}

	@Override
	public boolean fixBounds(Point point, Point offsets){
		Point center = new Point(mCenter);
		center.offset(offsets.x, offsets.y);
		
		Point newPoint = new Point(point);
		
		float rad = getRadius();
		
		double d = Math.sqrt(Math.pow(center.x - newPoint.x, 2) + Math.pow(center.y - newPoint.y,2));
		// Points farther out than radius minus snap are projected onto the rim. With center (0,0),
		// radius 150 and snap 10, the point (0,-145) gives d=145>140 and a=0, so it moves to
		// (0,-150). Angle 0 points straight up, as the "angle" parameter does.
		if(d > rad - getSnap()){
			double a = Math.atan2(center.x - newPoint.x, center.y - newPoint.y);
			newPoint.x = (int) (center.x - rad * Math.sin(a));
			newPoint.y = (int) (center.y - rad * Math.cos(a));
		}
		
		// The point is changed in place, and true is returned only if it actually moved.
		boolean handled = !newPoint.equals(point);
		if(handled){
			point.x = newPoint.x;
			point.y = newPoint.y;
		}
		
		return handled;
	}

	@Override
	public void doOutAnimation(Animation a, View container, View leftCommand){
		//alpha should be different for circular: all is disappearing together
		super.doOutAnimation(a, container, leftCommand);
		// Fades the whole container out over the same duration as the given animation.
		AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
		alphaAnim.setDuration(a.getDuration());
		container.startAnimation(alphaAnim);
	}
	
	@Override
	protected void addDropTargets(RelativeLayout layout, View leftCommand) {
		float rad = getRadius();
		
		ViewGroup parent = (ViewGroup) leftCommand.getParent();
		
		// Uses leftCommand's laid-out position inside its parent, so leftCommand must already be
		// laid out.
		mCenter = new Point(
				leftCommand.getLeft() + leftCommand.getWidth() / 2,
				leftCommand.getTop() + leftCommand.getHeight() / 2
				); 
		Point centerOffset = getCenterOffset();
		mCenter.offset(centerOffset.x, centerOffset.y);
		
		Drawable circleDrawable;
		JSONObject jCircleImage = getArgs().optJSONObject("circleImage");
		if(jCircleImage != null) {
			circleDrawable = createDrawable(jCircleImage);
		} else {
			circleDrawable = DrawHelpers.createDragCircle(rad);
		}
		ImageView circleView = new ImageView(getContext());
		circleView.setBackgroundDrawable(circleDrawable);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)rad*2, (int)rad*2);
		// The left and top margins put the square's center on mCenter.
		params.setMargins(mCenter.x - (int)rad, mCenter.y - (int)rad, - (int)rad*2, - (int)rad*2);
		circleView.setLayoutParams(params);
		layout.addView(circleView);
		// Clipping is turned off so that the circle and targets outside the layout bounds still
		// draw.
		layout.setClipChildren(false);
		layout.setClipToPadding(false);
		Collection<IDropItem> dropItems = getDropItems();
		for (IDropItem dropItem : dropItems) {
			IDropTarget dropTarget = dropItem.getDropTarget();
			if(dropTarget != null) {
				View commandView = dropTarget.getView();
				ensureNoParent(commandView);
				layout.addView(commandView);
				if(dropItem.hasParam("angle")) {
					Point location = new Point();
					// The angle is in degrees, with 0 at the top and 90 to the left, because x =
					// cx - r*sin(a).
					double a = ((Integer)dropItem.getParam("angle"))*Math.PI/180;
					location.x = (int)(mCenter.x - rad * Math.sin(a));
					location.y = (int)(mCenter.y - rad * Math.cos(a));
					commandView.measure(parent.getWidth(), parent.getHeight());
					ViewGroup.MarginLayoutParams commandParams = ComponentBase.getViewLayout(commandView);
					
					int height = commandParams.height;
					int width = commandParams.width;
					// Negative sizes such as MATCH_PARENT or WRAP_CONTENT fall back to the
					// measured size.
					if(height < 0) height = commandView.getMeasuredHeight();
					if(width < 0) width = commandView.getMeasuredWidth();
					
					Integer iGravity = (Integer) dropItem.getParam("gravity");
					int gravity = iGravity != null ? iGravity : (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					location = getPosition(location, width, height, gravity);
					if(dropItem.hasParam("positionOffset")) {
						
						JSONObject jOffset = (JSONObject) dropItem.getParam("positionOffset");
				
						location.x += getUnit(jOffset.opt("x"));
						location.y += getUnit(jOffset.opt("y"));
					}
					
					// Margins set the view's top-left corner at the computed location.
					commandParams.setMargins(location.x,location.y,-width,-height);
					commandView.setLayoutParams(commandParams);
					
					
				}
			}
		}
	}

	/**
	 * Turns an anchor point into a top-left corner according to the gravity. RIGHT keeps bit 4 and
	 * shifts left by the width, LEFT leaves x unchanged, and CENTER_HORIZONTAL shifts by half the
	 * width. BOTTOM gives 64 and shifts up by the height, TOP leaves y unchanged, and
	 * CENTER_VERTICAL shifts by half the height. Anchor (100,100) with a 40x20 view gives (80,90)
	 * when centered and (60,80) for RIGHT|BOTTOM.
	 */
	static Point getPosition(Point location, int width, int height, int gravity) {
		
		Point res = new Point(location);
		
		// masks drop the lowest bit, so "no gravity" is handled like center
		switch(gravity & 6){
			case 4 : res.x -= width; break;
			case 0 : res.x -= width/2; break;
			default: break;
		}
		switch(gravity & 0x60){
			case 64: res.y -= height; break;
			case 0 : res.y -= height/2; break;
			default: break;
		}
		return res;
	}
}
