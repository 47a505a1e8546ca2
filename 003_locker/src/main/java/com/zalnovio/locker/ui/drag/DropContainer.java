/*
 * Builds and runs the drop area shown while a view is dragged. The area is a full-size
 * RelativeLayout holding an optional tip view and one view per drop target, with items supplied
 * lazily by a provider built from the "dropItemsProvider" argument. getView must run before
 * dragStart, because dragStart measures the dragged view recorded there and stores the start point
 * that fixBounds clamps against. During a drag, hitTest updates the tip and drop executes a
 * target. dragEnd notifies the targets and discards the cached item list, so the next drag asks
 * the provider again.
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
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.ComponentBase;
import com.zalnovio.locker.manager.IViewContainer;
import com.zalnovio.locker.ui.IuiObjectFactory;
import com.zalnovio.locker.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class DropContainer extends Initializable implements IDropContainer {

	/**
	 * Top-left of the dragged view, taken in dragStart; fixBounds measures its limits from here,
	 * so it is null until a drag has started.
	 */
	Point start;

	private IDropItemProvider mDropItemProvider;
	private Collection<IDropItem> mDropItems;
	/**
	 * Fallback handed to getUnit when the "snap" argument gives no value.
	 */
	private final int snap = 20;
	private IViewContainer mTipView;
	private IDropTarget lastTip;
	/**
	 * Cached result of getSnap; null means it has not been computed yet.
	 */
	Integer mSnap;
	/**
	 * Per-side drag limits measured from start; -1 on a side means that side is unlimited.
	 */
	private Rect mMaxDrag = new Rect(-1, -1, -1, -1);
	protected View containerView;
	private View dragView;
	private boolean stacked;
	private boolean popStack;

	/**
	 * Shared provider that has no items and never reports a change, used when the argument is
	 * neither a JSON object nor a JSON array.
	 */
	static final IDropItemProvider EmptyDropItemProvider = new IDropItemProvider() {
		final ArrayList<IDropItem> items = new ArrayList<IDropItem>(0);

		@Override
		public Collection<IDropItem> getDropItems() {
			return items;
		}

		@Override
		public boolean isModified() {
			return false;
		}
	};

	/**
	 * Recursive: an object is built as a component and cast to a provider, and an array becomes a
	 * MergedDropItemsProvider with one provider per element. Nested arrays recurse, and null or
	 * any other value yields EmptyDropItemProvider.
	 */
	public static IDropItemProvider createDropItemsProvider(Object temp, IBuilder builder, ITheme theme) {
		IDropItemProvider provider;
		if (temp instanceof JSONObject) {
			provider = (IDropItemProvider) builder.Build(
					ComponentDefinition.create((JSONObject) temp, theme), theme);
		} else if (temp instanceof JSONArray) {
			JSONArray array = (JSONArray) temp;
			ArrayList<IDropItemProvider> providers = new ArrayList<IDropItemProvider>(
					array.length());
			for (int i = 0; i < array.length(); i++) {
				final IDropItemProvider item = createDropItemsProvider(array.opt(i), builder, theme);
				providers.add(item);
			}
			provider = new MergedDropItemsProvider(providers);
		} else {
			provider = EmptyDropItemProvider;
		}
		return provider;
	}

	protected IDropItemProvider getDropItemProvider() {
		if (mDropItemProvider == null) {
			mDropItemProvider = createDropItemsProvider(
					getArgs().opt("dropItemsProvider"), getManager().getBuilder(), 
					getTheme());
		}
		return mDropItemProvider;
	}

	protected int getUnit(Object value, int defaultValue, boolean vertical) {
		return UnitHelper.getIntUnit(value, getTheme(), defaultValue, !vertical);
	}

	protected int getUnit(Object value, boolean vertical) {
		return getUnit(value, 0, vertical);
	}

	protected int getUnit(Object value) {
		return getUnit(value, 0, false);
	}

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		JSONObject maxDrag = getArgs().optJSONObject("maxDrag");
		if (maxDrag != null) {
			// All four sides are converted with vertical false, including top and bottom; the
			// default -1 leaves a side unlimited.
			mMaxDrag.left = getUnit(maxDrag.opt("l"), -1, false);
			mMaxDrag.top = getUnit(maxDrag.opt("t"), -1, false);
			mMaxDrag.bottom = getUnit(maxDrag.opt("b"), -1, false);
			mMaxDrag.right = getUnit(maxDrag.opt("r"), -1, false);
		}

		// Both flags default to true and are only reported back through isStacked and popStack.
		stacked = getArgs().optBoolean("stacked", true);
		popStack = getArgs().optBoolean("popStack", true);

		JSONObject tipView = getArgs().optJSONObject("tipView");
		if (tipView != null) {
			mTipView = (IViewContainer) ComponentBase.buildItem(tipView,
					getManager().getBuilder(), getTheme());
		}
	}

	/**
	 * Acts only when the target differs from the last one shown, so repeated hitTest calls over
	 * the same target leave the tip alone. A null target, or one without info, clears the tip.
	 * lastTip is only updated when a tip view exists.
	 */
	protected void showTip(IDropTarget target) {
		if (target != lastTip) {
			if (mTipView != null) {
				if (target != null && target.hasInfo()) {
					final View view = target.getInfoView();
					mTipView.showView(view);
				} else {
					mTipView.showView(null);
				}
				lastTip = target;
			}
		}
	}

	protected int getSnap() {
		if (mSnap == null) {
			mSnap = getUnit(getArgs().opt("snap"), snap, false);
		}
		return mSnap;
	}

	/**
	 * Parsed on every call, e.g. "#80000000"; Color.parseColor throws IllegalArgumentException on
	 * a string it cannot read.
	 */
	protected Integer getBlockColor() {
		Integer blockColor = null;
		final String color = getArgs().optString("blockColor", null);
		if (color != null) {
			blockColor = Color.parseColor(color);
		}
		return blockColor;
	}

	/**
	 * Clamps p in place to the area allowed around start and returns true only if it moved the
	 * point. Example: start (100, 50), right limit 30, p (180, 60) gives p.x = min(180, 130) = 130
	 * and returns true.
	 */
	@Override
	public boolean fixBounds(Point p, Point offset) {
		final Point p2 = new Point(p);
		if (mMaxDrag.right != -1) {
			p2.x = Math.min(p2.x, start.x + mMaxDrag.right);
		}
		if (mMaxDrag.left != -1) {
			p2.x = Math.max(p2.x, start.x - mMaxDrag.left);
		}
		if (mMaxDrag.bottom != -1) {
			p2.y = Math.min(p2.y, start.y + mMaxDrag.bottom);
		}
		if (mMaxDrag.top != -1) {
			p2.y = Math.max(p2.y, start.y - mMaxDrag.top);
		}
		// Comparing with the untouched original shows whether any clamp changed the point.
		final boolean bounds = !p2.equals(p);
		if (bounds) {
			p.x = p2.x;
			p.y = p2.y;
		}
		return bounds;
	}

	@Override
	public View getView(View dragView) {
		this.dragView = dragView;
		// The view is rebuilt when it is first requested or when the provider reports a change;
		// otherwise it is reused across drags.
		if (containerView == null || getDropItemProvider().isModified()) {
			containerView = createView(dragView);
		}
		return  containerView;
	}
	
	protected View createView(View dragView) {
		RelativeLayout rl = new RelativeLayout(getContext());
		final ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rl.setLayoutParams(params);
		final Integer blockColor = getBlockColor();
		if (blockColor != null) {
			rl.setBackgroundColor(blockColor);
		}

		// The tip view is added before the targets, so the targets draw over it.
		if (mTipView instanceof IuiObjectFactory) {
			View tipView = ((IuiObjectFactory) mTipView).getView();
			if (tipView != null) {
				// addView throws if the view still has a parent, so it is detached from any
				// earlier container first.
				ensureNoParent(tipView);
				rl.addView(tipView);
			}
		}
		// Clipping is off so children may draw outside their bounds.
		rl.setClipChildren(false);
		rl.setClipToPadding(false);
		addDropTargets(rl, dragView);
		return rl;
	}

	protected Collection<IDropItem> getDropItems() {
		// Cached until dragEnd, so one drag works against a single list even if the provider
		// builds new items on each call.
		if (mDropItems == null) {
			mDropItems = getDropItemProvider().getDropItems();
		}
		return mDropItems;
	}
	
	protected void addDropTargets(RelativeLayout rl, View dragView) {
		for (IDropItem item : getDropItems()) {
			final IDropTarget drop = item.getDropTarget();
			// Items without a target add no view and are skipped in every loop over the items.
			if (drop == null) {
				continue;
			}
			final View view = drop.getView();
			ensureNoParent(view);
			rl.addView(view);
		}
	}

	protected Drawable createDrawable(JSONObject json) {
		Drawable drawable = null;
		if (json != null) {
			drawable = ImageUtils.createBitmap(getContext(), json, getTheme());
		}
		return drawable;
	}

	@Override
	public void dragStart() {
		// Needs the dragView stored by getView.
		Rect rect = ComponentBase.getViewRect(dragView);
		start = new Point(rect.left, rect.top);
		for (IDropItem item : getDropItems()) {
			IDropTarget target = item.getDropTarget();
			if (target != null) {
				target.dragStart();
			}
		}
		// Clears a tip left over from the previous drag.
		showTip(null);
	}

	@Override
	public void dragEnd() {
		for (IDropItem item : getDropItems()) {
			IDropTarget target = item.getDropTarget();
			if (target != null) {
				target.dragEnd();
			}
		}
		mDropItems = null;
	}

	/**
	 * Does not stop at the first hit, so when several targets contain p, the last one in list
	 * order is returned and shown.
	 */
	@Override
	public IDropTarget hitTest(Point p) {
		IDropTarget hit = null;
		for (IDropItem item : getDropItems()) {
			IDropTarget target = item.getDropTarget();
			if (target != null) {
				if (target.hitTest(p)) {
					hit = item.getDropTarget();
				}
			}
		}
		showTip(hit);
		return hit;
	}

	@Override
	public boolean drop(Point p) {
		boolean dropped = false;
		for (IDropItem item : getDropItems()) {
			IDropTarget target = item.getDropTarget();
			if (target != null && target.hitTest(p)) {
				item.getDropTarget().executeDrop(p);
				dropped = true;
				break;
			}
		}
		return dropped;
	}

	@Override
	public void doOutAnimation(Animation click, View contaner, View target) {
	}

	/**
	 * Null views are ignored, and the parent is assumed to be a ViewGroup.
	 */
	public static void ensureNoParent(View view) {
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
	}

	@Override
	public boolean isChild(IDropTarget target) {
		boolean isChild = false;
		if (target != null) {
			for (IDropItem item : getDropItems()) {
				if (target.equals(item.getDropTarget())) {
					isChild = true;
					break;
				}
			}
		}
		return isChild;
	}

	@Override
	public boolean isStacked() {
		return stacked;
	}

	@Override
	public boolean popStack() {
		return popStack;
	}
}
