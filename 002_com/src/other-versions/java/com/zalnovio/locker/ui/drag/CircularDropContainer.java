/*
 * Lays out drop targets around a circle centred on the anchor view and keeps the drag point on
 * that circle. addDropTargets draws the ring image, stores the centre and places each target that
 * carries an "angle" parameter on the rim. fixBounds reads that stored centre, so the container
 * view must be built before any bounds check. Radius and centre offset come from the component
 * arguments and are cached on first use.
 */
package com.zalnovio.locker.ui.drag;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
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

    /**
     * Null until getRadius first reads it; after that the cached value is returned.
     */
    private Float radius = null;
    /**
     * Set by addDropTargets to the anchor's centre plus the centre offset, in the anchor parent's
     * coordinates.
     */
    private Point center;
    private Point centerOffset;

    /**
     * Reads the optional centerOffset x/y once and caches it; when the argument is absent the
     * offset stays (0,0).
     */
    protected Point getCenterOffset() {
        if (this.centerOffset == null) {
            this.centerOffset = new Point();
            JSONObject args = getArgs();
            JSONObject o = args.optJSONObject("centerOffset");
            if (o != null) {
                centerOffset.x = getUnit(o.opt("x"));
                centerOffset.y = getUnit(o.opt("y"));
            }
        }
        return centerOffset;
    }

    protected float getRadius() {
        if (radius == null) {
            // A missing "radius" argument falls back to 150.
            this.radius = (float) getUnit(getArgs().opt("radius"), 150, false);
        }
        return radius;
    }

    @Override
    public boolean fixBounds(Point pos, Point offset) {
        // The centre is shifted by the caller's offset before distances are measured.
        Point c = new Point(center);
        c.offset(offset.x, offset.y);

        Point p = new Point(pos);

        float radius = getRadius();
        double distance = Math.sqrt(Math.pow(c.x - p.x, 2) + Math.pow(c.y - p.y, 2));

        // Points farther out than radius minus snap are moved onto the rim along the same ray, so
        // points near the rim snap out and points outside are pulled in. Example: radius 150, snap
        // 20, centre (0,0), point (0,140): 140 > 130, angle = atan2(0,-140) = pi, so the point
        // becomes (0,150).
        if (distance > radius - getSnap()) {
            double angle = Math.atan2(c.x - p.x, c.y - p.y);
            p.x = (int) (c.x - radius * Math.sin(angle));
            p.y = (int) (c.y - radius * Math.cos(angle));
        }

        // A change is reported and written back only when the rounded point differs from the
        // input.
        boolean changed = !p.equals(pos);
        if (changed) {
            pos.x = p.x;
            pos.y = p.y;
        }
        return changed;
    }

    @Override
    protected void addDropTargets(RelativeLayout view, View anchorView) {
        float radius = getRadius();
        ViewGroup anchorParent = (ViewGroup) anchorView.getParent();

        center = new Point(anchorView.getLeft() + anchorView.getWidth() / 2, anchorView.getTop() + anchorView.getHeight() / 2);
        Point offset = getCenterOffset();
        center.offset(offset.x, offset.y);

        Drawable bg;
        JSONObject circle = getArgs().optJSONObject("circleImage");
        if (circle != null) {
            bg = createDrawable(circle);
        } else {
            // With no circleImage argument, a plain circle of this radius is drawn.
            bg = DrawHelpers.createDragCircle(radius);
        }
        ImageView circleImageView = new ImageView(getContext());
        circleImageView.setBackgroundDrawable(bg);
        // The ring view is a square of side 2r, placed so that its centre sits on the circle
        // centre.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(((int) radius) * 2, ((int) radius) * 2);

        int x = center.x - (int) radius;
        int y = center.y - (int) radius;

        rlp.setMargins(x, y, -(int) radius * 2, -(int) radius * 2);
        circleImageView.setLayoutParams(rlp);

        view.addView(circleImageView);
        view.setClipChildren(false);
        view.setClipToPadding(false);

        // Targets without an "angle" parameter are still added, but keep their own layout.
        for (IDropItem item : (Collection<IDropItem>) getDropItems()) {
            IDropTarget target = item.getDropTarget();
            if (target != null) {
                View v = target.getView();
                DropContainer.removeFromParent(v);
                view.addView(v);

                if (item.hasParam("angle")) {
                    Point p = new Point();
                    // Degrees, measured from the top of the circle towards the left: 0 gives (cx,
                    // cy - r) and 90 gives (cx - r, cy).
                    double angle = ((Integer) item.getParam("angle")).intValue() * Math.PI / 180;
                    p.x = (int) (center.x - radius * Math.sin(angle));
                    p.y = (int) (center.y - radius * Math.cos(angle));

                    // The measured size is only used when the layout width or height is negative.
                    v.measure(anchorParent.getWidth(), anchorParent.getHeight());

                    ViewGroup.MarginLayoutParams vlp = ComponentBase.getViewLayout(v);
                    int width = vlp.width;
                    int height = vlp.height;

                    if (height < 0) {
                        height = v.getMeasuredHeight();
                    }

                    if (width < 0) {
                        width = v.getMeasuredWidth();
                    }

                    Integer g = (Integer) item.getParam("gravity");
                    // With the default 17, both gravity & 6 and gravity & 0x60 are 0, so the
                    // target is centred on its rim point. A masked 4 (x) or 64 (y) puts its right
                    // or bottom edge there, and any other value leaves its left or top edge on the
                    // point.
                    int gravity = 17;

                    if (g != null) {
                        gravity = g.intValue();
                    }

                    Point p2 = new Point(p);

                    switch (gravity & 6) {
                    case 4:
                        p2.x -= width;
                        break;
                    case 0:
                        p2.x -= width / 2;
                        break;
                    }

                    switch (gravity & 0x60) {
                    case 64:
                        p2.y -= height;
                        break;
                    case 0:
                        p2.y -= height / 2;
                        break;
                    }

                    // The positionOffset is applied after gravity alignment.
                    if (item.hasParam("positionOffset")) {
                        JSONObject jOffset = (JSONObject) item.getParam("positionOffset");
                        p2.x += getUnit(jOffset.opt("x"));
                        p2.y += getUnit(jOffset.opt("y"));
                    }

                    vlp.setMargins(p2.x, p2.y, -width, -height);
                    v.setLayoutParams(vlp);
                }
            }
        }
    }

    @Override
    public void doOutAnimation(Animation anim, View anchor, View v) {
        super.doOutAnimation(anim, anchor, v);
        // Fades the anchor argument out over the same duration as the given animation.
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(anim.getDuration());
        anchor.startAnimation(alphaAnim);
    }
}
