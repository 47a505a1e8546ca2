/*
 * Shows items in a ListView instead of as direct children: addItems is replaced to wrap the
 * factory list in an ArrayAdapter whose getView asks each factory for its view. inflateView sets
 * the choice mode, divider and divider height from the arguments and loads items at once. Each
 * reload from LayoutBase installs a new adapter. Because the base addItems is not called, no
 * property containers are registered here.
 */
package com.zalnovio.locker.ui.layouts;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ui.IuiObjectFactory;

import java.util.List;

public class ListViewLayout extends LayoutBase{

	@Override
	protected View inflateView() {
		ListView layout = new ListView(getContext());
		layout.setFocusable(true);
		// Absent "choiceMode" gives 0, ListView's no-choice mode.
		layout.setChoiceMode(getArgs().optInt("choiceMode"));
		// A transparent cache color hint lets the background drawable show while the list scrolls.
		layout.setCacheColorHint(0);
		layout.setId(getUniqueId());
		Drawable bg = getBackground();
		if (bg != null) {
			layout.setBackgroundDrawable(bg);
		}
		Drawable sep = getDrawable("divider");
		if (sep != null){
			layout.setDivider(sep);
		}
		layout.setItemsCanFocus(true);
		// Absent "dividerHeight" gives 0 before conversion by getUnit.
		layout.setDividerHeight(getUnit(getArgs().optInt("dividerHeight")));
		layout.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int pos,
					long id) {
				Logger.d("item %d is selected: %s", pos, view.isSelected());
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
		});
		layout.setLayoutParams(getLayout());
		// Loads straight into the ListView, since no scroll wrapper is used here.
		loadItems(layout);
		return layout;
	}
	
	@Override
	protected void addItems(ViewGroup layout, List<IuiObjectFactory> items) {
		// The resource id 0 is never used to inflate, because getView below is overridden.
		ArrayAdapter<IuiObjectFactory> adapter = new ArrayAdapter<IuiObjectFactory>(getContext(), 0, items){
			
			public boolean areAllItemsEnabled() {
				return true;
			};
			
			// convertView is ignored, so each call asks the factory for its view again.
			public android.view.View getView(int position,
					android.view.View convertView, android.view.ViewGroup parent) {
				View vw;
				IuiObjectFactory factory = getItem(position);
				// A null factory or a null view yields an empty placeholder View, so the list
				// never receives null.
				if (factory == null){
					vw = new View(getContext());
				} else {
					vw = factory.getView();
					if (vw == null){
						vw = new View(getContext());
					} else {
						ViewGroup.LayoutParams lp = vw.getLayoutParams();
						if (lp != null){
							// Converts the params to list item params while keeping width and
							// height.
							lp = new ListView.LayoutParams(lp);
							vw.setLayoutParams(lp);
						}
					}
				}
				return vw;
			}
		};
		ListView listView = (ListView)layout;
		listView.setAdapter(adapter);
	}
	

}
