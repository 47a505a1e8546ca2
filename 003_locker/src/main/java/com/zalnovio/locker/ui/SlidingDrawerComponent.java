/*
 * Builds a drawer that hides its content past its parent's top edge, or the left edge when
 * "topDrag" is false, and leaves a dragger handle visible. inflateView stacks content and handle
 * in a LinearLayout, sets a negative margin equal to the measured content size, and records it as
 * the drag limit in mMaxDrag. Dragging the handle moves the layout through fixDrag. On release,
 * the drawer snaps open or closed according to the last movement. Property updates are forwarded
 * to the handle and items that hold properties.
 */
package com.zalnovio.locker.ui;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlidingDrawerComponent extends ComponentBase {
    /**
     * The layout position captured at each press. fixDrag adds the finger's travel to it.
     */
    Point startPosition;
    /**
     * left and top hold the closed margins, and right and bottom are 0, so positions are clamped
     * between fully hidden and fully open.
     */
    Rect mMaxDrag;

    private boolean topDrag;
    private final List<IPropertyContainer> propertyContainers = new ArrayList<IPropertyContainer>();

    @Override
    protected void onInitComplete() {
        super.onInitComplete();
        this.topDrag = getArgs().optBoolean("topDrag", true);

    }

    @Override
    public void setProperties(Map<String, ? extends Object> properties) {
        // Children get the same map this call received and apply it under their own rules.
        super.setProperties(properties);
        for (IPropertyContainer propertyContainer : propertyContainers) {
            propertyContainer.setProperties(properties);
        }
    }

    Point fixDrag(Point offset, Point point) {
        // A bound of -1 is treated as absent. Example with topDrag and content 300 high: start
        // (0,-300), press at (100,50) and finger at (110,130) give (10,-220). x is then pinned to
        // 0 because left and right are both 0, and y stays -220.
        Point distance = new Point(point.x - offset.x, point.y - offset.y);
        // adjust coordinates;
        Point position = new Point(startPosition.x + distance.x, startPosition.y + distance.y);

        if (mMaxDrag.right != -1) {
            position.x = Math.min(position.x, mMaxDrag.right);
        }

        if (mMaxDrag.left != -1) {
            position.x = Math.max(position.x, mMaxDrag.left);
        }

        if (mMaxDrag.bottom != -1) {
            position.y = Math.min(position.y, mMaxDrag.bottom);
        }
        if (mMaxDrag.top != -1) {
            position.y = Math.max(position.y, mMaxDrag.top);
        }
        return position;
    }

    @Override
    protected View inflateView() {
        final LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(topDrag ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        layout.setId(getUniqueId());

        final RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (topDrag) {
            lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // A side drawer sits lower by yOffset, converted by getUnit. Because top becomes that
            // margin and bottom is 0, fixDrag pins y there whenever the converted offset is not
            // negative.
            lParams.topMargin = getUnit(getArgs().optInt("yOffset"));
        }

        RelativeLayout relativeLayout = new RelativeLayout(getContext());

        IDeviceInfo deviceInfo = ServiceLocator.getService(IDeviceInfo.class, new Object[0]);

        int dragWidth = 0;
        IuiObjectFactory dragImage = buildItem(getArgs().optJSONObject("dragger"));
        if (dragImage != null) {
            // The handle is seeded with this drawer's current properties and kept for later
            // forwarding.
            if (dragImage instanceof IPropertyContainer) {
                ((IPropertyContainer) dragImage).setProperties(mProperties);
                propertyContainers.add((IPropertyContainer) dragImage);
            }
            final RelativeLayout dragContainer = new RelativeLayout(getContext());
            dragContainer.setLayoutParams(new ViewGroup.LayoutParams(topDrag ? RelativeLayout.LayoutParams.FILL_PARENT
                    : RelativeLayout.LayoutParams.WRAP_CONTENT,
                    topDrag ? RelativeLayout.LayoutParams.WRAP_CONTENT : RelativeLayout.LayoutParams.FILL_PARENT));
            layout.addView(dragContainer);
            View vw = dragImage.getView();
            dragContainer.addView(vw);

            vw.setOnTouchListener(new View.OnTouchListener() {

                private Point downPoint;
                private Point lastPoint;
                private boolean mIsDragging;

                private int direction;
                final int DOWN = 0x02;
                final int RIGHT = 0x04;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!mIsDragging) {
                            startPosition = new Point(layout.getLeft(), layout.getTop());
                            mIsDragging = true;
                            layout.forceLayout();

                            downPoint = new Point((int) event.getRawX(), (int) event.getRawY());
                            lastPoint = downPoint;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mIsDragging) {
                            Point pnt = new Point((int) event.getRawX(), (int) event.getRawY());
                            pnt = fixDrag(downPoint, pnt);
                            lParams.topMargin = pnt.y;
                            lParams.leftMargin = pnt.x;
                            Logger.log(Logger.LogLevel.INFO, "got action move on sliding draw, setting params");
                            layout.setLayoutParams(lParams);
                            direction = 0;
                            // direction is rebuilt on every move. DOWN is set when y did not
                            // decrease and is not at the closed top bound; RIGHT works the same
                            // way for x and the left bound. It is not reset on press, so a press
                            // and release with no move reuses the previous gesture's value.
                            if (pnt.y >= lastPoint.y && pnt.y != mMaxDrag.top) {
                                direction |= DOWN;

                            }
                            if (pnt.x >= lastPoint.x && pnt.x != mMaxDrag.left) {
                                direction |= RIGHT;
                            }

                            lastPoint = pnt;
                            break;
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        Logger.log(Logger.LogLevel.INFO, "got action up on sliding draw");
                        // The snap: if the last move went down (or right), the drawer opens fully
                        // at margin 0. Anything else closes it at the stored limit.
                        if (topDrag) {
                            if ((direction & DOWN) == DOWN) {
                                lParams.topMargin = 0;
                            } else {
                                lParams.topMargin = mMaxDrag.top;
                            }
                        } else {
                            if ((direction & RIGHT) == RIGHT) {
                                lParams.leftMargin = 0;
                            } else {
                                lParams.leftMargin = mMaxDrag.left;
                            }
                        }
                        layout.setLayoutParams(lParams);

                        mIsDragging = false;
                        break;
                    default:
                        return false;
                    }
                    return true;
                }
            });

            // Measured within the display size to learn the handle's width, which only sideways
            // drawers use to size the content.
            layout.measure(View.MeasureSpec.makeMeasureSpec(deviceInfo.getDisplayWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(deviceInfo.getDisplayHeight(), View.MeasureSpec.AT_MOST));
            dragWidth = dragContainer.getMeasuredWidth();
        }

        // now do the items;
        relativeLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(topDrag ? RelativeLayout.LayoutParams.FILL_PARENT
                : deviceInfo.getDisplayWidth() - dragWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));

        JSONArray components = getArgs().optJSONArray("items");
        if (components != null) {
            for (int i = 0; i < components.length(); i++) {
                // Entries that are not JSON objects, fail to build or give no view are skipped.
                JSONObject obj = components.optJSONObject(i);
                if (obj != null) {
                    IuiObjectFactory uiItem = buildItem(obj);
                    if (uiItem != null) {
                        if (uiItem instanceof IPropertyContainer) {
                            ((IPropertyContainer) uiItem).setProperties(mProperties);
                            propertyContainers.add((IPropertyContainer) uiItem);
                        }
                        View vw = uiItem.getView();
                        if (vw != null) {
                            relativeLayout.addView(vw);
                        }
                    }
                }
            }
        }
        relativeLayout.measure(View.MeasureSpec.makeMeasureSpec(deviceInfo.getDisplayWidth() - dragWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(deviceInfo.getDisplayHeight(), View.MeasureSpec.AT_MOST));
        relativeLayout.forceLayout();
        // Index 0 puts the content before the handle, so it sits above it, or to its left, and the
        // negative margin hides it.
        layout.addView(relativeLayout, 0);

        if (topDrag) {
            lParams.topMargin = -relativeLayout.getMeasuredHeight();
        } else {
            // Example: with a display 1080 wide, a handle 80 wide and content 1500 wide, the
            // content area is 1000 wide and the margin becomes -min(1500, 1000) = -1000. A
            // vertical drawer with content 300 high gets topMargin -300.
            lParams.leftMargin = -Math.min(relativeLayout.getMeasuredWidth(), deviceInfo.getDisplayWidth() - dragWidth);
        }
        layout.setLayoutParams(lParams);

        // In top mode leftMargin was never set and stays 0, so horizontal movement is locked.
        // Right and bottom of 0 mark the open position.
        mMaxDrag = new Rect(lParams.leftMargin, lParams.topMargin, 0, 0);

        return layout;
    }

}
