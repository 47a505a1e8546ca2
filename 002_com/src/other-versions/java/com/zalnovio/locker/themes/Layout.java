/*
 * Turns a theme's layout JSON into a background provider and a list of UI component factories
 * built through IBuilder. Everything is built in the constructor; the root view is chosen lazily.
 */
package com.zalnovio.locker.themes;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IBuilder;
import com.zalnovio.locker.ui.IBackgroundProvider;
import com.zalnovio.locker.ui.IuiObjectFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Layout implements ILayout {
 
		final List<IuiObjectFactory> components = new ArrayList<IuiObjectFactory>();
		private final ITheme theme;
		private IBackgroundProvider background;
		final JSONObject json;
		private IuiObjectFactory rootView;
		private boolean singleComponent;  // describes whether root view is a single main level component
		
		public Layout(final ITheme theme, JSONObject json){
			this.theme = theme;
			this.json = json;
			// Without a background entry, a DefaultBackground bound to this layout is used.
			JSONObject backgroundJson = json.optJSONObject("background");
			if(backgroundJson != null) {
				background = (IBackgroundProvider)ServiceLocator.getService(IBuilder.class).Build(new ComponentDefinition(backgroundJson), theme);					
			}
			else {
				background = new DefaultBackground(this);
			}
			buildComponents();
		}
		
		private void buildComponents() {
			IBuilder builder = (IBuilder)ServiceLocator.getService(IBuilder.class);
			// components may be an array of definitions or one definition object; any other type
			// yields none. Array items that are not objects, and definitions the builder returns
			// null for, are skipped.
			Object componentsSrc = json.opt("components");
			if(componentsSrc instanceof JSONArray) {				
				JSONArray array = (JSONArray)componentsSrc;
				for(int i = 0; i < array.length(); i++) {
					JSONObject componentDef = array.optJSONObject(i);
					if(componentDef != null) {
						IuiObjectFactory component = (IuiObjectFactory)builder.Build(new ComponentDefinition(componentDef), theme);
						if(component != null)
							components.add(component);
					}
				}
			}
			if(componentsSrc instanceof JSONObject) {
				// Marks a lone object so getRootView can use that component itself as root.
				singleComponent = true;
				IuiObjectFactory component = (IuiObjectFactory)builder.Build(new ComponentDefinition((JSONObject)componentsSrc), theme);
				if(component != null)
					components.add(component);
			}
		}
		
		@Override
		public Iterable<IuiObjectFactory> getMenus(){
			return new MenuIterable(this);
		}
		
		@Override
		public IBackgroundProvider getBackground(){
			return background;
		}

		@Override
		public ITheme getTheme(){
			return theme;
		}

		@Override
		public IuiObjectFactory getRootView() {
			if (rootView == null) {
				// Cached after the first call: a lone object that built becomes the root; an
				// array, even of one, or an empty list gets a DefaultRootView.
				if (singleComponent && components.size() == 1) {
					rootView = components.get(0);
				} else {
					rootView = new DefaultRootView(this);
				}
			}
			return rootView;
		}
}
