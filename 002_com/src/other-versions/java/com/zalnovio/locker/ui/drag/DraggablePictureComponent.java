/*
 * Turns a picture into a drag handle. On touch-down it opens a DragSession over the component's
 * drop container, builds a floating drag view and adds it beside the picture. Moves follow the
 * finger through the session's bounds, hit-testing and snapping. On release it drops on the target
 * under the finger, then animates the drag view back toward the picture. onDragStart and onDragEnd
 * change the picture's look and add or remove the drop container and hidden siblings, sharing
 * dropContainerView and hiddenViews. Target changes schedule a HoverTask on a daemon timer, and
 * unlock events post an UnlockTask to the UI thread.
 */
package com.zalnovio.locker.ui.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.UnitHelper;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.manager.events.IOnUnlockListener;
import com.zalnovio.locker.ui.ComponentBase;
import com.zalnovio.locker.ui.IuiObjectFactory;
import com.zalnovio.locker.ui.PictureComponent;
import com.zalnovio.locker.ui.widgets.IDisposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Timer;

import org.json.JSONObject;

public class DraggablePictureComponent extends PictureComponent implements IOnUnlockListener, IDisposable {
    /**
     * Delay in milliseconds before a HoverTask runs after the hovered target changes.
     */
    public static int HOVER_TIME = 50;
    public static int COOLDOWN_TIME = 500;

    /**
     * Bit flags for allowedDrag; a move updates an axis's margin only when that axis's bit is set.
     */
    public static final int DRAG_X = 1;
    public static final int DRAG_Y = 2;

    public enum DragAlign {
        near, far, middle
    }

    /**
     * Incremented on each hovered-target change; the value at scheduling time is handed to the
     * HoverTask as its token.
     */
    int hoverCount;
    IDropTarget currentTarget;
    Timer hoverTimer;
    View dragView;
    /**
     * Set on touch-down. While true, further downs are ignored and moves and releases are handled.
     */
    boolean dragging2;
    private View dropContainerView;
    DragSession dragSession;
    private Point touchPoint;

    private Drawable originalDrawable;
    private IuiObjectFactory dragger;
    private ViewGroup.MarginLayoutParams layoutParams;
    /**
     * Shift passed to fixBounds and added to the point when a target snaps; filled by getOffsets.
     */
    private Point offsets;
    private Collection hiddenViews;
    private boolean hideComponents;
    private Point animationOffset;
    /**
     * 30 units in pixels, subtracted vertically under middle Y alignment and used as the default Y
     * offset.
     */
    private static int defaultOffset = UnitHelper.toPixels(30).intValue();
    boolean started = false;
    private DragAlign alignX = DragAlign.middle;
    private DragAlign alignY = DragAlign.middle;
    private boolean hideOnDrag;
    private int allowedDrag;

    public DraggablePictureComponent() {
        // The timer runs hover tasks on a daemon background thread.
        hoverTimer = new Timer(true);
        dragSession = null;
        touchPoint = new Point();
    }

    /**
     * Reads the optional animationOffset x/y once; when it is absent the return animation aims
     * exactly at the picture.
     */
    protected Point getAnimationOffset() {
        if (this.animationOffset == null) {
            this.animationOffset = new Point();
            JSONObject args = getArgs();
            JSONObject o = args.optJSONObject("animationOffset");
            if (o != null) {
                animationOffset.x = getUnit(o.opt("x"));
                animationOffset.y = getUnit(o.opt("y"));
            }
        }
        return animationOffset;
    }

    @Override
    protected void onInitComplete() {
        super.onInitComplete();
        hideOnDrag = getArgs().optBoolean("hideOnDrag");
        hideComponents = getArgs().optBoolean("hideComponents");
        JSONObject jdragger = getArgs().optJSONObject("dragger");
        if (jdragger != null) {
            dragger = (IuiObjectFactory) buildItem(jdragger);
        }
        // Defaults to both bits (3), so dragging is free on both axes.
        allowedDrag = getArgs().optInt("allowedDrag", DRAG_X | DRAG_Y);
        JSONObject ja = getArgs().optJSONObject("dragAlign");
        if (ja != null) {
            // Enum.valueOf throws IllegalArgumentException for any name other than near, far or
            // middle.
            alignX = Enum.valueOf(DragAlign.class, ja.optString("x", "middle"));
            alignY = Enum.valueOf(DragAlign.class, ja.optString("y", "middle"));
        }

        // Must come after the dragAlign parsing, because getOffsets depends on alignY.
        offsets = getOffsets();
        IEventManager em = (IEventManager) ServiceLocator.getService(IEventManager.class);
        // Registered here and removed in dispose.
        em.addOnUnlockListener(this, -1);
    }

    @Override
    public void onUnlock() {
        ILockerManager lm = (ILockerManager) ServiceLocator.getService(ILockerManager.class);
        // The unlock work is posted to the UI thread through the locker manager's context.
        lm.getContext().runOnUiThread(new UnlockTask(this));
    }

    @Override
    protected void onClick() {
        // Clicks are ignored; touching starts a drag instead
    }

    @Override
    protected void OnViewCreated(View view) {
        super.OnViewCreated(view);
        ImageView iv = (ImageView) view;
        originalDrawable = iv.getDrawable();
        // onDragStart needs the drawing cache to snapshot the picture when no dragger is
        // configured.
        view.setDrawingCacheEnabled(true);
    }

    @Override
    public void dispose() {
        getView().setOnTouchListener(null);
        getView().destroyDrawingCache();
        IEventManager em = (IEventManager) ServiceLocator.getService(IEventManager.class);
        em.removeOnUnlockListener(this);
        originalDrawable = null;
    }

    /**
     * Returns the floating view. Its source is the configured dragger's view or a bitmap snapshot
     * of the picture laid out over it. The picture is hidden or restyled, and the container's
     * overlay is moved into the picture's parent.
     */
    protected View onDragStart(View view, IDropContainer dropContainer) {
        View dragView;
        if (this.dragger != null) {
            dragView = this.dragger.getView();
        } else {
            ImageView purIcon = new ImageView(view.getContext());
            Bitmap bitmap = view.getDrawingCache();
            purIcon.setImageBitmap(bitmap);
            initDragViewLayout(view, purIcon);
            dragView = purIcon;
        }
        if (hideOnDrag) {
            view.setVisibility(View.INVISIBLE);
        } else {
            JSONObject dragState = this.getArgs().optJSONObject("dragState");
            if (dragState != null) {
                ((ImageView) view).setImageDrawable(this.createDrawable(dragState.optJSONObject("imageUrl")));
                view.setBackgroundDrawable(this.createDrawable(dragState.optJSONObject("bgImage")));
            } else {
                view.setBackgroundDrawable(null);
            }
        }
        if (dropContainer != null) {
            this.dropContainerView = dropContainer.getView(view);
            if (this.dropContainerView != null) {
                ViewGroup dropRootParent = (ViewGroup) this.dropContainerView.getParent();
                if (dropRootParent != null) {
                    // A view can have only one parent, so the overlay is detached before being
                    // added beside the picture.
                    dropRootParent.removeView(dropContainerView);
                }
                ViewGroup parentView = (ViewGroup) view.getParent();
                if (hideComponents) {
                    // Collected before the overlay is added, so only existing visible siblings
                    // other than the picture are hidden and remembered for onDragEnd.
                    hiddenViews = findHiddenViews(parentView, view);
                }
                parentView.addView(dropContainerView);
            }
        }

        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(40);

        return dragView;
    }

    protected void initDragViewLayout(View oldView, View newView) {
        ViewGroup.MarginLayoutParams vlp;
        vlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Places the copy at the old view's top-left and gives it the old view's exact size.
        vlp.setMargins(oldView.getLeft(), oldView.getTop(), -oldView.getWidth(), -oldView.getHeight());

        vlp.height = oldView.getHeight();
        vlp.width = oldView.getWidth();

        newView.setLayoutParams(vlp);
    }

    /**
     * Hides every visible child of the parent except the given views and returns the hidden ones.
     */
    private static Collection findHiddenViews(ViewGroup parent, View... except) {
        HashSet exClude = new HashSet(except.length);
        for (int i = 0; i < except.length; i++) {
            exClude.add(except[i]);
        }

        int count = parent.getChildCount();
        ArrayList children = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (!exClude.contains(child)) {
                if (child.getVisibility() == View.VISIBLE) {
                    children.add(child);
                }
            }
        }

        return setCollectionVisibility(children, View.INVISIBLE);
    }

    /**
     * Returns the same collection it was given, or null for null input.
     */
    private static Collection setCollectionVisibility(Collection views, int visibility) {
        Collection hiddens = views;
        if (views != null) {
            for (Object object : views) {
                ((View) object).setVisibility(visibility);
            }
        } else {
            hiddens = null;
        }

        return hiddens;
    }

    protected void onDragEnd(View view) {
        if (dropContainerView != null) {
            ViewGroup parent = (ViewGroup) dropContainerView.getParent();
            // The overlay is removed and any siblings hidden at drag start are shown again.
            parent.removeView(dropContainerView);
            if (hideComponents) {
                setCollectionVisibility(hiddenViews, View.VISIBLE);
            }
        }

        if (hideOnDrag) {
            view.setVisibility(View.VISIBLE);
        } else {
            // The image was replaced only when dragState exists, so it is only restored then.
            if (this.getArgs().has("dragState")) {
                ((ImageView) view).setImageDrawable(originalDrawable);
            }
            view.setBackgroundDrawable(this.getBackground());
            if (originalDrawable != null) {
                originalDrawable.invalidateSelf();
            }
        }

        view.invalidate();
    }

    /**
     * Shifts a finger point to the drag view's top-left. Near leaves an axis alone, far subtracts
     * the full size and middle subtracts half. Example: middle/middle, size 100x80, point
     * (200,300) gives (150, 260 - defaultOffset).
     */
    private Point alignPoint(Point p, int width, int height) {
        Point p2 = new Point(p);

        switch (alignX) {
        case far:
            p2.x -= width;
            break;
        case middle:
            p2.x -= width / 2;
            break;
        }

        switch (alignY) {
        case far:
            p2.y -= height;
            break;
        case middle:
            // Under middle alignment the drag view also sits defaultOffset above the finger.
            p2.y -= height / 2 + defaultOffset;
            break;
        }

        return p2;
    }

    protected Point getOffsets() {
        Point offsets = new Point();
        if (alignY == DragAlign.middle) {
            offsets.y = defaultOffset;
        }

        return offsets;
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        // Super still runs, but every action handled below reports the event as consumed; other
        // actions return false.
        boolean consumed = super.onTouchEvent(event);
        consumed = true;
        View anchorView = this.getView();
        ViewGroup anchorParent = (ViewGroup) anchorView.getParent();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!dragging2) {
                DragSession session = new DragSession(this);
                session.init(getDropContainer(), null);
                dragSession = session;

                dragging2 = true;
                // The session is passed as the drop container, so the overlay view is taken from
                // it.
                dragView = onDragStart(anchorView, dragSession);
                layoutParams = ComponentBase.getViewLayout(dragView);
                if (dragSession != null) {
                    dragSession.dragStart();
                }

                Point touchPoint = new Point((int) event.getRawX(), (int) event.getRawY());

                dragView.measure(anchorParent.getWidth(), anchorParent.getHeight());

                // Before the first layout, getWidth and getHeight are 0, so the layout params'
                // size is used; for a snapshot that is the picture's size.
                int width = dragView.getWidth() > 0 ? dragView.getWidth() : layoutParams.width;
                int height = dragView.getHeight() > 0 ? dragView.getHeight() : layoutParams.height;

                // The point is bounded first and then turned into a top-left margin, matching the
                // move handling.
                dragSession.fixBounds(touchPoint, offsets);

                touchPoint = alignPoint(touchPoint, width, height);

                layoutParams.leftMargin = touchPoint.x;
                layoutParams.topMargin = touchPoint.y;

                dragView.setLayoutParams(layoutParams);
                anchorParent.addView(dragView);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging2) {
                getVisibleRect(dragView);

                // Only a real release drops and ends the session; a cancel goes straight to the
                // return animation.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Point p = new Point((int) event.getRawX(), (int) event.getRawY());
                    if (dragSession != null) {
                        dragSession.fixBounds(p, offsets);
                        dragSession.drop(p);
                        dragSession.dragEnd();
                    }
                }

                // The translation needed to move the drag view from where it is back onto the
                // picture, plus the animation offset.
                Point endPoint = new Point(anchorView.getLeft() - dragView.getLeft() + getAnimationOffset().x, anchorView
                        .getTop()
                        - dragView.getTop() + getAnimationOffset().y);

                PointF startPoint = new PointF();
                PointF endPointf = new PointF(endPoint.x, endPoint.y);

                DragEndAnimationListener listener = new DragEndAnimationListener(this, anchorParent, anchorView);

                // False keeps each child's own interpolator, so only the translation accelerates.
                AnimationSet fullAnimation = new AnimationSet(false);

                Animation a1 = new TranslateAnimation(Animation.ABSOLUTE, startPoint.x, Animation.ABSOLUTE, endPointf.x,
                        Animation.ABSOLUTE, startPoint.y, Animation.ABSOLUTE, endPointf.y);
                a1.setInterpolator(new AccelerateInterpolator());
                // Both parts end together: the translation runs 0-300 ms and the fade 100-300 ms.
                a1.setDuration(300);
                a1.setAnimationListener(listener);
                fullAnimation.addAnimation(a1);

                Animation a2 = new AlphaAnimation(1.0f, 0.2f);
                a2.setDuration(200);
                a2.setStartOffset(100);
                fullAnimation.addAnimation(a2);

                // Fill-before keeps the start state applied from the beginning of the set.
                fullAnimation.setFillEnabled(true);
                fullAnimation.setFillBefore(true);

                if (dragSession != null) {
                    // The session can animate the overlay alongside the return, using the same
                    // duration.
                    dragSession.doOutAnimation(fullAnimation, dropContainerView, this.getView());
                }

                dragView.startAnimation(fullAnimation);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (dragging2) {
                boolean targetChanged = false;
                Point p = new Point((int) event.getRawX(), (int) event.getRawY());

                if (dragSession != null) {
                    dragSession.fixBounds(p, offsets);
                    IDropTarget newTarget = dragSession.hitTest(p);
                    // Each target change bumps hoverCount, so a hover task scheduled for an
                    // earlier target carries an outdated token.
                    if (newTarget != currentTarget) {
                        targetChanged = true;
                        hoverCount++;
                    }

                    currentTarget = newTarget;
                    if (currentTarget != null) {
                        // When the target snaps the point, the offsets are added so the drag view
                        // lands where the target placed it.
                        if (newTarget.snapDrag(p)) {
                            p.offset(offsets.x, offsets.y);
                        }
                        if (targetChanged) {
                            int hoverToken = hoverCount;
                            hoverTimer.schedule(new HoverTask(this, hoverToken), HOVER_TIME);
                        }
                    }
                }

                // The drag view is laid out by now, so its real size is used for alignment.
                p = alignPoint(p, dragView.getWidth(), dragView.getHeight());

                // An axis whose bit is cleared keeps the margin it had at touch-down.
                if ((allowedDrag & DRAG_X) != 0) {
                    layoutParams.leftMargin = p.x;
                }
                if ((allowedDrag & DRAG_Y) != 0) {
                    layoutParams.topMargin = p.y;
                }

                dragView.setLayoutParams(layoutParams);
                dragView.invalidate();
            }
            break;
        default:
            consumed = false;
            break;
        }

        return consumed;
    }

}
