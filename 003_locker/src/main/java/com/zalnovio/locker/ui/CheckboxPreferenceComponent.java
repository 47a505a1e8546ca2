/*
 * Shows a preference row with a check image at its right end and flips a stored boolean on each
 * click. createPreferenceLayout wraps the inherited preference layout in a horizontal LinearLayout
 * and adds an ImageView whose StateListDrawable shows the "checkImage" art while selected and the
 * "uncheckImage" art otherwise. OnViewCreated copies a stored Boolean into the image's selected
 * flag, and onClick toggles that flag and writes it back through the value provider, so the image,
 * not the provider, is what each toggle reads.
 */
package com.zalnovio.locker.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalnovio.locker.UnitHelper;
import com.zalnovio.locker.utils.ImageUtils;

import org.json.JSONObject;

public class CheckboxPreferenceComponent extends PreferenceComponent {

    private ImageView mCheckImage;
    
    @Override
    protected int getTopMargin() {
        // Nine units converted to pixels by UnitHelper, used as this row's top margin.
        return UnitHelper.toPixels(Integer.valueOf(9)).intValue();
    }
    
    @Override
    protected View createPreferenceLayout() {
        LinearLayout prefLayout = new LinearLayout(getContext());
        prefLayout.setOrientation(LinearLayout.HORIZONTAL);
        View generalPref = super.createPreferenceLayout();
        // Weight 1 lets the inherited layout take all width left over, so the check image keeps
        // its wrap-content size at the right end.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.gravity = Gravity.CENTER_VERTICAL;
       
        prefLayout.addView(generalPref, params);
        
        mCheckImage = new ImageView(getContext());
        JSONObject checkJson = getArgs().optJSONObject("checkImage");
        JSONObject uncheckJson = getArgs().optJSONObject("uncheckImage");
        
        StateListDrawable drawable = new StateListDrawable();
        
        if (checkJson != null) {
            Drawable image = ImageUtils.createBitmap(getContext(), checkJson, getTheme());
            if (image != null) {
                // StateListDrawable uses the first entry that matches, so the selected entry must
                // be added before the empty-state entry or the unchecked image would always win.
                drawable.addState(new int[] {android.R.attr.state_selected}, image);
            }
        }
        
        if (uncheckJson != null) {
            Drawable image = ImageUtils.createBitmap(getContext(), uncheckJson, getTheme());
            if (image != null) {
                // An empty state set matches every state, so this image is the fallback whenever
                // the view is not selected.
                drawable.addState(new int[] {}, image);
            }
        }
                
        mCheckImage.setImageDrawable(drawable);
        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkParams.gravity = Gravity.CENTER_VERTICAL;
        prefLayout.addView(mCheckImage, checkParams);
        
        return prefLayout;
    }
    
    @Override
    protected void OnViewCreated(View view) {
        super.OnViewCreated(view);
        Object value = getValue();        
        // check for the selected state and update accordingly (valueProvider might not necessarily exist)
        if(value instanceof Boolean){
            // A missing or non-Boolean value leaves the image in its default unselected state.
            mCheckImage.setSelected((Boolean)value);
        }
    }
    
    @Override
    protected void onClick() {
        
        // The new state comes from the image's current flag, so a value changed elsewhere after
        // OnViewCreated is not seen here.
        boolean check = !mCheckImage.isSelected();
        
        // toggle the check image and store the new value
        mCheckImage.setSelected(check);
        
        // Needs a value provider; with no "value" entry in the args, getValueProvider returns null
        // and the value is not stored.
        if (getValueProvider() != null) {
            getValueProvider().setValue(check);
        }
    }
    
}
