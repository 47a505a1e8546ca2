/*
 * Base for container components whose children come from an item adapter. That adapter is built
 * from the "adapter" argument, or is a StaticItemAdapter over "items". Once the view is created,
 * loadItems fills the base view, and the adapter's modified callback reruns loadItems to rebuild
 * the children. A null item list shows the loading item and an empty one shows the empty item.
 * Children that are property containers are remembered so that later property updates reach them.
 * Subclasses can wrap their view in scroll views through addScrollable and adapt child layout
 * params through transformView.
 */
package com.zalnovio.locker.ui.layouts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.zalnovio.locker.ui.IPropertyContainer;
import com.zalnovio.locker.ui.IUIItemAdapter;
import com.zalnovio.locker.ui.IuiObjectFactory;
import com.zalnovio.locker.ui.SelectableComponent;
import com.zalnovio.locker.ui.drag.DropContainer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class LayoutBase extends SelectableComponent {

	/**
	 * Bit flags read from "scrollType": 1 scrolls horizontally, 2 vertically, 3 both, 0 not at
	 * all.
	 */
	static int SCROLL_HORIZONTAL = 1;
	static int SCROLL_VERTICAL = 1 << 1;
	private IUIItemAdapter itemAdapter;
	/**
	 * Property containers among the current children, cleared and refilled by each addItems.
	 */
	private final HashSet<IPropertyContainer> propertyContainers = new HashSet<IPropertyContainer>();

	/**
	 * The inner layout that receives children, which differs from getView when addScrollable
	 * wrapped it. The fallback to getView covers layouts that never called addScrollable.
	 */
	protected View getBaseView() {
		if (baseView == null) {
			baseView = getView();
		}
		return baseView;
	}

	private View baseView;
	private IuiObjectFactory loadingFactory;
	private IuiObjectFactory emptyFactory;

	protected int getScrollType() {
		return getArgs().optInt("scrollType");
	}

	/**
	 * Example: scrollType 3 makes an outer ScrollView with an inner HorizontalScrollView holding
	 * the view at wrap_content by wrap_content. Type 1 makes a HorizontalScrollView holding it at
	 * wrap_content by match_parent. Type 0 returns the view unchanged. The wrapper takes over the
	 * view's original layout params.
	 */
	protected View addScrollable(View view) {
		View result = view;
		// Set even when no wrapping happens, so getBaseView returns the layout itself.
		baseView = view;
		if (getScrollType() != 0) {
			ViewGroup scrollView = (getScrollType() & SCROLL_VERTICAL) != 0 ? new ScrollView(getContext())
					: new HorizontalScrollView(getContext());
			result = scrollView;
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			scrollView.setLayoutParams(lp);
			int width = ((getScrollType() & SCROLL_HORIZONTAL) != 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
					: ViewGroup.LayoutParams.MATCH_PARENT);
			int height = ((getScrollType() & SCROLL_VERTICAL) != 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
					: ViewGroup.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
			if ((getScrollType() & SCROLL_HORIZONTAL) != 0 && scrollView instanceof ScrollView) {
				HorizontalScrollView inner = new HorizontalScrollView(getContext());
				inner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				inner.addView(baseView);
				scrollView.addView(inner);
			} else {
				scrollView.addView(baseView);
			}
		}
		return result;
	}

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		loadingFactory = (IuiObjectFactory) buildItem(getArgs().optJSONObject("loadingItem"));
		emptyFactory = (IuiObjectFactory) buildItem(getArgs().optJSONObject("emptyItem"));
		JSONObject adapter = getArgs().optJSONObject("adapter");
		if (adapter != null) {
			// A null result from building falls through to the static adapter below.
			itemAdapter = (IUIItemAdapter) buildItem(adapter);
		}
		if (itemAdapter == null) {
			itemAdapter = new StaticItemAdapter(getArgs().optJSONArray("items"),
					this);
		}
		// Ties adapter changes to a reload of the children.
		itemAdapter.setModifiedCallback(callback);
	}

	@Override
	protected void OnViewCreated(View view) {
		super.OnViewCreated(view);
		// Children go into the inner layout, not into a scroll wrapper.
		loadItems((ViewGroup) getBaseView());
	}

	@Override
	public void setProperties(Map<String, ? extends Object> properties) {
		super.setProperties(properties);
		for (IPropertyContainer propertyContainer : propertyContainers) {
			propertyContainer.setProperties(properties);
		}
	}

	protected void loadItems(final ViewGroup view) {
		List<IuiObjectFactory> items = itemAdapter.getItems();
		// A null list stands for items still loading, and the loading item is shown if one is
		// configured.
		if (items == null) {
			items = new ArrayList<IuiObjectFactory>(1);
			if (loadingFactory != null) {
				items.add(loadingFactory);
			}
		}
		// An empty list, or a null list with no loading item, shows the empty item if one is
		// configured.
		if (items.size() == 0 && emptyFactory != null) {
			items.add(emptyFactory);
		}
		addItems(view, items);
	}

	protected void addItems(ViewGroup layout, List<IuiObjectFactory> items) {
		if (layout != null) {
			// Earlier children and their property containers are dropped before rebuilding, so
			// containers of removed views stop receiving updates.
			layout.removeAllViews();
			propertyContainers.clear();
			for (IuiObjectFactory uiItem : items) {
				if (uiItem instanceof IPropertyContainer){
					((IPropertyContainer)uiItem).setProperties(mProperties);
					propertyContainers.add((IPropertyContainer) uiItem);
				}
				if (uiItem != null) {
					View vw = uiItem.getView();
					if (vw != null) {
						vw = transformView(vw);
						DropContainer.ensureNoParent(vw);
						layout.addView(transformView(vw));
					}
				}
			}
		}
	}
	
	/**
	 * Default leaves the view as it is; subclasses convert layout params to their container's
	 * type.
	 */
	protected View transformView(View view){
		return view;
	}

	/**
	 * Reloads into the base view whenever the adapter reports a change.
	 */
	Runnable callback = new Runnable() {

		@Override
		public void run() {
			loadItems((ViewGroup) getBaseView());
		}
	};

}
