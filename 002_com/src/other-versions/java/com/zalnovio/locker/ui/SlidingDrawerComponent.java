/*
 * Builds a drawer that slides in from the top or the left: a LinearLayout holding a handle built
 * from the "dragger" definition and a container of children built from "items". A negative margin
 * equal to the measured size of the items hides them, so at first only the handle shows. Touches
 * on the handle drag the left-edge variant by changing its left margin. Property updates sent to
 * the drawer are forwarded to every child that is an IPropertyContainer.
 */
package com.zalnovio.locker.ui;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.phone.IDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlidingDrawerComponent extends ComponentBase {

	/**
	 * Holds the collapsed margins in its left and top edges; the left edge is the lower limit for
	 * a drag's left margin.
	 */
	Rect dragBounds;
	Point dragStart;
	boolean dragFromTop;
	/**
	 * Children that accept properties, collected during inflateView and used to forward later
	 * property changes.
	 */
	private final List propertyContainers;

	public SlidingDrawerComponent() {
		super();
		propertyContainers = new ArrayList();
	}
	
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		// Defaults to true, so a drawer with no "topDrag" argument opens from the top.
		dragFromTop = getArgs().optBoolean("topDrag", true);
	}
	
	@Override
	public void setProperty(String key, Object value) {
		super.setProperty(key, value);
		Iterator it = propertyContainers.iterator();
		while(it.hasNext())
		{
			((IPropertyContainer)it.next()).setProperty(key, value);
		}
	}
	
	@Override
	public void setProperties(Map properties) {
		super.setProperties(properties);
		Iterator it = propertyContainers.iterator();
		while(it.hasNext())
		{
			((IPropertyContainer)it.next()).setProperties(properties);
		}
	}
	
	@Override
	protected View inflateView()
	{
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(dragFromTop ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		
		layout.setId(getUniqueId());
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		if(dragFromTop)
		{
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		else
		{
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// In the left variant, yOffset sets the vertical position as a raw int with no unit
			// conversion.
			layoutParams.topMargin = getArgs().optInt("yOffset");
		}
		
		
	
		RelativeLayout childContainer = new RelativeLayout(getContext());
		int branchSize = 0;
		IDeviceInfo deviceInfo = (IDeviceInfo)ServiceLocator
				.getService(IDeviceInfo.class);
		
		final IuiObjectFactory branch = (IuiObjectFactory)buildItem(getArgs().optJSONObject("dragger"));
		if(branch != null)
		{
			if(branch instanceof IPropertyContainer)
			{
				((IPropertyContainer)branch).setProperties(mProperties);
				propertyContainers.add(branch);
			}	
			RelativeLayout branchRoot = new RelativeLayout(getContext());
			// The handle root fills the width for a top drawer and the height for a left drawer,
			// and takes its other dimension from its content.
			branchRoot.setLayoutParams(new ViewGroup.LayoutParams(dragFromTop ? ViewGroup.LayoutParams.FILL_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, 
					dragFromTop ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.FILL_PARENT ));
			
			layout.addView(branchRoot);
			View branchView = branch.getView();
			branchRoot.addView(branchView);
			branchView.setOnTouchListener(new View.OnTouchListener()
			{

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(dragFromTop)
					{
						// For a top drawer, the handle consumes a touch only when it lies inside
						// the layout's bounds; no dragging happens here.
						boolean shouldIntercept = event.getX() > 0 && event.getX() < layout.getWidth() && 
								event.getY() > 0 && event.getY() < layout.getHeight(); 
								
						return shouldIntercept;
					}
					else
					{
						
						boolean shouldIntercept = event.getX() > 0 && event.getX() < layout.getWidth() && 
								event.getY() > 0 && event.getY() < layout.getHeight(); 
						// For a left drawer, a touch outside the bounds starts a drag on down and
						// moves it on move. For example, with dragBounds.left at -300, a move at x
						// = -120 sets the left margin to -120, while a move at -350 or 10 is
						// consumed without moving.
						if(!shouldIntercept)
						{
							switch(event.getAction() & MotionEvent.ACTION_MASK)
							{
							case MotionEvent.ACTION_MOVE:
								if(event.getX() < 0 && event.getX() > dragBounds.left)
								{
									shouldIntercept = true;
									layoutParams.leftMargin = (int)event.getX();
									layout.setLayoutParams(layoutParams);
								}
								else
								{
									return true;
								}
								break;
							case MotionEvent.ACTION_DOWN:
								shouldIntercept = true;
								dragStart = new Point((int)event.getX(), (int)event.getY());
								break;
							}
						}
						return shouldIntercept;
					}
					
				}
				
			});
			// Measuring the whole layout, at most the display size, gives the handle root a
			// measured width for sizing the items.
			layout.measure(View.MeasureSpec.makeMeasureSpec(deviceInfo.getDisplayWidth(), View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(deviceInfo.getDisplayHeight(), View.MeasureSpec.AT_MOST));
			branchSize = branchRoot.getMeasuredWidth();
		}
		
		// For a left drawer, the items get the display width minus the handle width, for example
		// 1080 - 120 = 960 pixels; a top drawer lets them fill the width.
		childContainer.setLayoutParams(new LinearLayout.LayoutParams(dragFromTop ? LinearLayout.LayoutParams.MATCH_PARENT : deviceInfo.getDisplayWidth()-branchSize, LinearLayout.LayoutParams.WRAP_CONTENT));
		JSONArray items = getArgs().optJSONArray("items");
		if(items != null)
		{
			for (int i = 0; i <items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				if (item != null) {
					IuiObjectFactory uiItem = (IuiObjectFactory)buildItem(item);
					if(uiItem instanceof IPropertyContainer)
					{
						((IPropertyContainer)uiItem).setProperties(mProperties);
						propertyContainers.add(uiItem);
					}	
					if(uiItem != null)
					{
						View itemView = uiItem.getView();
						if(itemView != null)
						{
							childContainer.addView(itemView);
						}
					}
				}
			}
		}
		
		int otherSize = 0;
        // Measured with AT_MOST against the space beside the handle, so the measured size follows
        // the content.
        childContainer.measure(View.MeasureSpec.makeMeasureSpec(deviceInfo.getDisplayWidth()-branchSize, View.MeasureSpec.AT_MOST),
        		View.MeasureSpec.makeMeasureSpec(deviceInfo.getDisplayHeight(), View.MeasureSpec.AT_MOST));
        childContainer.forceLayout();
		if(dragFromTop)
		{
			otherSize = childContainer.getMeasuredHeight();
		}
		else
		{
			otherSize = childContainer.getMeasuredWidth();
			// Capped to the space beside the handle; content measuring 1000 with 960 available
			// gives 960.
			otherSize = Math.min(otherSize, deviceInfo.getDisplayWidth()-branchSize);
		}	
		// Index 0 puts the items before the handle: above it for a top drawer, left of it for a
		// left drawer.
		layout.addView(childContainer, 0);		
		
		
		
		if(dragFromTop)
		{
			// A measured height of 400 gives a top margin of -400, which pushes the items off
			// screen and leaves only the handle visible.
			layoutParams.topMargin = -otherSize;
		}
		else
		{
			layoutParams.leftMargin = -otherSize;
		}
		
		layout.setLayoutParams(layoutParams);
		
		// Only the left and top edges carry the collapsed position.
		dragBounds = new Rect(layoutParams.leftMargin, layoutParams.topMargin, 0, 0);
		return layout;
	}

}
