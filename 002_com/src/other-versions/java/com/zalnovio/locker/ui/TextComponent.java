/*
 * Shows the component's text in a TextView and applies the text format, layout, background color
 * and background drawable in that order, so a drawable replaces the color. A property-change
 * listener replaces the text whenever a property becomes a value provider that is not also a
 * visibility provider. Clicks go through onClick, which runs the component's action and which
 * subclasses override to add selection.
 */
package com.zalnovio.locker.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public class TextComponent extends ComponentBase
{
	public TextComponent()
    {
    	super();
    }
	
	@Override
	public View inflateView() {
		TextView view = new TextView(getManager().getContext());
        view.setId(getUniqueId());
        view.setText(getText());	
        
        applyTextFormat(view);
        
        view.setLayoutParams(getLayout());
        if (getBgColor() != null)
            view.setBackgroundColor(getBgColor());
        Drawable background = getBackground();
        if (background != null) {
            view.setBackgroundDrawable(background);
        }
        addPropertyChangedListener(new IOnPropertyChangedListener()
        {
			@Override
			public void onPropertyValueChanged(
					GenericVariableMap<Object> sender,
					String property,
					Object oldValue,
					Object newValue) 
			{
				if(newValue instanceof IValueProvider && !(newValue instanceof IVisibilityProvider))
				{
					((TextView)getView()).setText((String)((IValueProvider)newValue).getValue());
				}
			}
        	
        }, -1);
		return view;
	}

	@Override
	protected void OnViewCreated(View view) {
		super.OnViewCreated(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextComponent.this.onClick();
				
			}

		});
	}

	protected void onClick()
	{
		executeAction();
	}
	

}
