/*
 * Provides a placeholder widget: a full-size TextView with white "Test widget" text centred on a
 * blue background, plus fixed name and description strings. init stores the context and definition
 * and must come before getView, which builds the view once from that context and returns the same
 * instance on every later call.
 */
package com.zalnovio.locker.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.IInitializable;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.ImageFormat;

public class TestWidget implements IViewProvider, IInitializable {

	private Context context;
	private IComponentDefinition definition;
	/**
	 * Built by getView on its first call and null until then.
	 */
	TextView view;
	
	public IComponentDefinition getDefinition() {
		return definition;
	}

	@Override
	public View getView() {
		if(view == null)
		{
			view = new TextView(context);
			// Colours are ARGB values: a fully opaque blue background and opaque white text.
			view.setBackgroundColor(0xff0000ff);
			view.setTextColor(0xffffffff);
			view.setText("Test widget");
			view.setGravity(Gravity.CENTER);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return view;
	}

	@Override
	public Drawable getIcon(ImageFormat format) {
		return context.getResources().getDrawable(R.layout.clock_widget);
	}

	@Override
	public void init(IComponentDefinition definition, ITheme theme, IContextProvider contextProvider) {
		this.context = contextProvider.getContext();
		this.definition = definition;
	}

	public String getName() {
		return "Test widget";
	}

	public String getDescription() {
		return "Simple Test Widget";
	}
}
