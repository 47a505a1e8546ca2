/*
 * Holds a set of drop items and turns them into an overlay view and drag rules for a drag session.
 * Items come from a provider built from the "dropItemsProvider" argument: a JSON object goes
 * through the manager's builder, an array is turned into providers one by one and merged, and any
 * other value gives an empty provider. getView records the anchor and builds the overlay.
 * dragStart takes the anchor's position as the origin for maxDrag limits, hitTest and drop check
 * the targets, and dragEnd clears the cached items so the next drag reads the provider again.
 */
package com.zalnovio.locker.ui.drag;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.UnitHelper;
import com.zalnovio.locker.components.IBuilder;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.manager.IViewContainer;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.ComponentBase;
import com.zalnovio.locker.ui.IuiObjectFactory;
import com.zalnovio.locker.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class DropContainer extends Initializable implements IDropContainer {

    /**
     * Cached list from the provider; cleared by dragEnd.
     */
    private Collection dropItems;
    /**
     * Set by dragStart; fixBounds reads it whenever a maxDrag side is set.
     */
    private Point dragOrigin;
    protected View containerView;
    /**
     * Each side is a distance from the drag origin; -1 on a side means no limit.
     */
    private Rect maxDrag = new Rect(-1, -1, -1, -1);
    private boolean stacked;
    private boolean popStackEnabled;
    private Integer snap;
    private final int defaultSnap = 20;
    private IViewContainer tipView;
    private IDropItemProvider dropItemProvider;
    private IDropTarget tipTarget;
    private View anchorView;

    /**
     * Shared empty provider, used when the argument is neither an object nor an array.
     */
    private static IDropItemProvider defaultProvider = new EmptyDropItemProvider();

    protected IDropItemProvider createDropItemsProvider(Object dropProviderObject) {
        IBuilder builder = getManager().getBuilder();
        ITheme theme = getTheme();

        IDropItemProvider dropItemsProvider = defaultProvider;

        if (dropProviderObject instanceof JSONObject) {
            ComponentDefinition componentDef = new ComponentDefinition((JSONObject) dropProviderObject);
            dropItemsProvider = (IDropItemProvider) builder.Build(componentDef, theme);
        } else if (dropProviderObject instanceof JSONArray) {
            JSONArray jArray = (JSONArray) dropProviderObject;
            ArrayList children = new ArrayList(jArray.length());
            for (int i = 0; i < jArray.length(); i++) {
                // Elements are handled recursively, so nested arrays become nested merged
                // providers and other values become empty providers.
                children.add(createDropItemsProvider(jArray.opt(i)));
            }

            dropItemsProvider = new MergedDropItemsProvider(children);
        }

        return dropItemsProvider;
    }

    protected IDropItemProvider getDropItemProvider() {
        if (this.dropItemProvider == null) {
            Object split = getArgs().opt("dropItemsProvider");
            this.dropItemProvider = createDropItemsProvider(split);
        }
        return dropItemProvider;
    }

    protected int getUnit(Object value, int defaultValue, boolean unsigned) {
        return UnitHelper.getIntUnit(value, getTheme(), defaultValue, !unsigned);
    }

    /**
     * These overloads default the value to 0 and unsigned to false.
     */
    protected int getUnit(Object value, boolean unsigned) {
        return getUnit(value, 0, unsigned);
    }

    protected int getUnit(Object value) {
        return getUnit(value, 0, false);
    }

    @Override
    protected void onInitComplete() {
        super.onInitComplete();

        JSONObject mDrag = getArgs().optJSONObject("maxDrag");

        if (mDrag != null) {
            // Sides missing from maxDrag stay at -1, meaning unlimited.
            maxDrag.left = getUnit(mDrag.opt("l"), -1, false);
            maxDrag.top = getUnit(mDrag.opt("t"), -1, false);
            maxDrag.bottom = getUnit(mDrag.opt("b"), -1, false);
            maxDrag.right = getUnit(mDrag.opt("r"), -1, false);
        }

        // Both flags default to true when the arguments leave them out.
        stacked = getArgs().optBoolean("stacked", true);
        popStackEnabled = getArgs().optBoolean("popStack", true);

        JSONObject jTip = getArgs().optJSONObject("tipView");

        if (jTip != null) {
            ITheme theme = getTheme();
            tipView = (IViewContainer) ComponentBase.buildItem(jTip, this.getManager().getBuilder(), theme);
        }

    }

    protected void showTip(IDropTarget target) {
        // Does nothing when the target is unchanged or no tip view is configured. Otherwise it
        // shows the target's info view, or passes null for no target or a target without info.
        if (target != tipTarget && tipView != null) {
            if (target == null || !target.hasInfo()) {
                tipView.showView(null);
            } else {
                tipView.showView(target.getInfoView());
            }
            tipTarget = target;
        }

    }

    protected int getSnap() {
        if (snap == null) {
            // Read once and cached; a missing "snap" argument gives 20.
            snap = getUnit(getArgs().opt("snap"), defaultSnap, false);
        }

        return snap;
    }

    protected Integer getBlockColor() {
        Integer bColor = null;
        // A missing key gives null, so no background is set; an unparseable colour string makes
        // Color.parseColor throw.
        String ob = getArgs().optString("blockColor", null);
        if (ob != null) {
            bColor = Color.parseColor(ob);
        }

        return bColor;
    }

    @Override
    public boolean fixBounds(Point pos, Point offset) {
        Point p = new Point(pos);

        // Limits are distances from the drag origin in each direction; -1 means no limit
        if (maxDrag.right != -1) {
            // Example: origin x 100, right 50, left 30 clamps x to the range 70..150; y is clamped
            // the same way with bottom and top.
            p.x = Math.min(p.x, dragOrigin.x + maxDrag.right);
        }
        if (maxDrag.left != -1) {
            p.x = Math.max(p.x, dragOrigin.x - maxDrag.left);
        }
        if (maxDrag.bottom != -1) {
            p.y = Math.min(p.y, dragOrigin.y + maxDrag.bottom);
        }
        if (maxDrag.top != -1) {
            p.y = Math.max(p.y, dragOrigin.y - maxDrag.top);
        }

        boolean changed = !p.equals(pos);
        if (changed) {
            pos.x = p.x;
            pos.y = p.y;
        }
        return changed;
    }

    @Override
    public View getView(View dragView) {
        // Stored for dragStart, which takes the drag origin from it.
        anchorView = dragView;
        // The overlay is rebuilt on first use and whenever the provider reports a change;
        // otherwise the cached view is reused.
        if (containerView == null || getDropItemProvider().isModified()) {
            containerView = createView(dragView);
        }

        return containerView;
    }

    protected View createView(View anchorView) {
        RelativeLayout view = new RelativeLayout(getContext());
        ViewGroup.MarginLayoutParams vlp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(vlp);
        Integer bColor = getBlockColor();

        if (bColor != null) {
            view.setBackgroundColor(bColor);
        }

        // The tip view is added first, so drop targets added later are drawn above it.
        if (tipView instanceof IuiObjectFactory) {
            View v = ((IuiObjectFactory) tipView).getView();
            if (v != null) {
                DropContainer.removeFromParent(v);
                view.addView(v);
            }
        }

        view.setClipChildren(false);
        view.setClipToPadding(false);
        addDropTargets(view, anchorView);
        return view;
    }

    protected Collection getDropItems() {
        if (dropItems == null) {
            dropItems = getDropItemProvider().getDropItems();
        }

        return dropItems;
    }

    protected void addDropTargets(RelativeLayout view, View anchorView) {
        for (IDropItem item : (Collection<IDropItem>) getDropItems()) {
            // Each target view is detached from any earlier overlay before being added here.
            View v = item.getDropTarget().getView();
            DropContainer.removeFromParent(v);
            view.addView(v);
        }
    }

    protected Drawable createDrawable(JSONObject d) {
        Drawable bg = null;
        if (d != null) {
            bg = ImageUtils.createBitmap(getContext(), d, this.getTheme());
        }
        return bg;
    }

    @Override
    public void dragStart() {
        // Requires getView to have stored the anchor first.
        Rect dragRect = ComponentBase.getViewRect(anchorView);
        dragOrigin = new Point(dragRect.left, dragRect.top);

        for (IDropItem item : (Collection<IDropItem>) getDropItems()) {
            IDropTarget target = item.getDropTarget();
            if (target != null) {
                target.dragStart();
            }
        }

        // Clears any tip left over from the previous drag; this has no effect when tipTarget is
        // already null.
        showTip(null);
    }

    @Override
    public void dragEnd() {
        for (IDropItem item : (Collection<IDropItem>) getDropItems()) {
            IDropTarget target = item.getDropTarget();
            if (target != null) {
                target.dragEnd();
            }
        }
        // Forces the next getDropItems call to fetch a fresh list from the provider.
        dropItems = null;
    }

    @Override
    public IDropTarget hitTest(Point p) {
        IDropTarget selected = null;
        for (IDropItem item : (Collection<IDropItem>) getDropItems()) {
            IDropTarget target = item.getDropTarget();
            // Every item is checked, so when targets overlap the last match wins.
            selected = target != null && target.hitTest(p) ? item.getDropTarget() : selected;
        }

        showTip(selected);

        return selected;
    }

    @Override
    public boolean drop(Point p) {
        boolean dropped = false;
        for (IDropItem item : (Collection<IDropItem>) getDropItems()) {
            IDropTarget target = item.getDropTarget();
            // Here the first matching target receives the drop and the loop stops.
            if (target != null && target.hitTest(p)) {
                dropped = true;
                item.getDropTarget().executeDrop(p);
                break;
            }
        }

        return dropped;
    }

    /**
     * No animation by default; subclasses may animate the overlay here.
     */
    @Override
    public void doOutAnimation(Animation anim, View anchor, View v) {

    }

    @Override
    public boolean isChild(IDropTarget target) {
        if (target != null) {
            for (IDropItem di : (Collection<IDropItem>) getDropItems()) {
                // Compared with equals, so a target counts as a child when it matches any item's
                // target.
                if (target.equals(di.getDropTarget())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isStacked() {
        return stacked;
    }

    @Override
    public boolean popStack() {
        return popStackEnabled;
    }

    /**
     * Tolerates a null view and a view that has no parent.
     */
    static void removeFromParent(View v) {
        if (v != null) {
            ViewGroup viewParent = (ViewGroup) v.getParent();
            if (viewParent != null) {
                viewParent.removeView(v);
            }
        }
    }
}
