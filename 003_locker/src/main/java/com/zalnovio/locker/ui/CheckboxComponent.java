package com.zalnovio.locker.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovio.locker.manager.ISelectable;

/**
 * Checkbox row whose checked state mirrors the component's value provider and whose action
 * receives the current selection as its only argument.
 */
public class CheckboxComponent extends ComponentBase implements ISelectable {
    
    /**
     * Re-entry guard: setChecked fires onCheckedChanged, which calls setSelected again.
     */
    private boolean _meChanging;
    
    @Override
    protected void OnViewCreated(View view){
        super.OnViewCreated(view);
        
        // The value is read through the provider, so with no provider this is null and the box
        // keeps its default state.
        Object value =getValue();
        
        // check for the selected state and update accordingly (valueProvider might not necessarily exist)
        if(value instanceof Boolean){
            setSelected((Boolean)value);
        }
    }
    
    @Override
    protected View inflateView() {
        
        final RelativeLayout view = new RelativeLayout(getContext());
        view.setId(getUniqueId());
        view.setLayoutParams(getLayout());
        
        final CheckBox checkBox = new CheckBox(getContext());
        // The fixed id is how setSelected finds the box again inside the inflated layout.
        checkBox.setId(android.R.id.checkbox);

        String text = getText();
        if (text != null) {
            TextView tView = new TextView(getContext());
            tView.setText(text);
            tView.setGravity(Gravity.CENTER_VERTICAL);
            
            applyTextFormat(tView);
            RelativeLayout.LayoutParams tLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tLayout.addRule(RelativeLayout.CENTER_VERTICAL);
            tLayout.rightMargin = 20;
            view.addView(tView, tLayout);
            
            // Tapping the label clicks the box: it toggles and its action runs.
            tView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    checkBox.performClick();
                }
            });
        }

        // Every checked change, by user or code, is written back to the value provider through
        // setSelected.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        
                setSelected(isChecked);
            }
        });
        
        

        // The action runs on a click on the box or its label. By then the checked listener has
        // already stored the new state, so getActionArgs sees it.
        checkBox.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CheckboxComponent.this.onClick();
            }
        });

        checkBox.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams cLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.addView(checkBox, cLayout);

        return view;
    }

    protected void onClick() {
        // when clicked, execute the action that is attached to this component
        executeAction();
    }

    @Override
    protected Object[] getActionArgs() {
        // The action gets the stored value, not the box state, so it is false when no provider or
        // no Boolean value exists.
        return new Object[] { getSelected() };
    }
    
    @Override
    public void setSelected(boolean value){
        
        //Checks if value is already changing to prevent stack-overflow crash.
        
        if(!_meChanging){
            
            _meChanging = true;
            
            IValueProvider valueProvider = getValueProvider();
            
            //set value if valueProvider exist
            if(valueProvider != null){
                // Written before the box is checked, so the provider already holds the new value
                // when the nested checked-change callback returns.
                valueProvider.setValue(value);
            }
            
            ((CheckBox)this.getView().findViewById(android.R.id.checkbox)).setChecked(value);
            
            // Cleared only on normal return. An exception above leaves the guard set, and later
            // calls are then ignored.
            _meChanging = false;
        }
        
    }
    
    @Override
    public boolean getSelected(){
        
        // Any non-Boolean or missing value counts as unselected.
        Object value = getValue();
        
        if(value instanceof Boolean){
            return (Boolean)value;
        }
        else{
        
            return false;
        }
    }
    
}
