package com.zalnovio.locker.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.search.ISuggestionItem;

import org.json.JSONObject;

/**
 * Drop-down list of an EditComponent. Rows are built from the item's own template, else from the
 * list's template provider, else shown as plain text.
 */
public class SuggestionAdapter extends ArrayAdapter<ISuggestionItem> {

	private final IUIProvider uiProvider;
	private final ITheme theme;

	/**
	 * The items are set by the component when a provider answers, so the filter keeps them as
	 * they are and only reports how many there are.
	 */
	private final Filter filter = new Filter() {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			results.count = getCount();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
		}

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			return resultValue instanceof ISuggestionItem ? ((ISuggestionItem) resultValue).getValue() : super.convertResultToString(resultValue);
		}
	};

	public SuggestionAdapter(Context context, IUIProvider uiProvider, ITheme theme) {
		super(context, android.R.layout.simple_dropdown_item_1line);
		this.uiProvider = uiProvider;
		this.theme = theme;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	/**
	 * Rows are built anew on every call: a recycled view may come from a template, which a plain
	 * row cannot take, and the list holds only a few rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ISuggestionItem item = getItem(position);
		IuiObjectFactory factory = null;
		JSONObject uiDefinition = item.getUIDefinition();
		if (uiDefinition != null) {
			ILockerManager manager = ServiceLocator.getService(ILockerManager.class);
			factory = PropertyContainerComponent.<IuiObjectFactory> buildItem(uiDefinition, manager.getBuilder(), theme);
		} else if (uiProvider != null) {
			factory = uiProvider.getUIFactory(item.getProperties());
		}
		if (factory != null) {
			if (factory instanceof IPropertyConsumer) {
				((IPropertyConsumer) factory).setProperties(item.getProperties());
			}
			View vw = factory.getView();
			if (vw != null) {
				// List rows must carry AbsListView params; only the width and height are kept.
				ViewGroup.LayoutParams lp = vw.getLayoutParams();
				if (lp != null && !(lp instanceof AbsListView.LayoutParams)) {
					vw.setLayoutParams(new AbsListView.LayoutParams(lp));
				}
				return vw;
			}
		}
		return super.getView(position, null, parent);
	}
}
