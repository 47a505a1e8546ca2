/*
 * Base for components that create an Android view lazily and cache it, or recreate it on every
 * getView call when built with alwaysRecreate. The unique id comes from the definition during
 * init. An optional visibility provider built from the "visibilityProvider" argument is told about
 * each new view and about each view that is replaced or disposed. Subclasses supply inflateView
 * and may react in OnViewCreated, which runs after inflation and before the visibility provider
 * sees the view. The class also turns the "layout" argument into RelativeLayout parameters with
 * theme-aware units.
 */
package com.zalnovio.locker.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.UnitHelper;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.manager.IContextProvider;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.widgets.IDisposable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UIObjectFactory extends Initializable implements IuiObjectFactory, IDisposable
{
	private int uniqueId;
	private View view;
	private boolean alwaysRecreate;
	private IVisibilityProvider visibilityProvider;

	protected UIObjectFactory(boolean alwaysRecreate)
	{
		this.alwaysRecreate = alwaysRecreate;
	}
	protected UIObjectFactory()
	{
		this(false);
	}
	
	@Override
	protected void onInitComplete()
	{
		super.onInitComplete();
		JSONObject visibilityProviderSettings = getArgs().optJSONObject("visibilityProvider");
		if(visibilityProviderSettings != null)
		{
			visibilityProvider = (IVisibilityProvider)getManager().getBuilder().Build(
					new ComponentDefinition(visibilityProviderSettings),
					getTheme());
		}	
	}
	
	@Override
	public void init(IComponentDefinition args, ITheme theme, IContextProvider manager)
	{
		// Set before super.init, so getUniqueId already returns it for any code the superclass
		// runs during init.
		uniqueId = args.getId();
		super.init(args, theme, manager);
	}
	
	protected void OnViewCreated(View view)
	{
		
	}
	
	
	@Override
	public int getUniqueId()
	{
		return uniqueId;
	}
	
	@Override
	public View getView() {
		if(view == null || alwaysRecreate)
		{
			if(visibilityProvider != null)
			{
				// On the first call view is still null, so null is what gets unregistered.
				visibilityProvider.unregisterView(view);
			}
			view = inflateView();
			OnViewCreated(view);
			if(visibilityProvider != null)
			{
				visibilityProvider.registerView(view);
			}
		}
		return view;
	}

	protected abstract View inflateView();

	@Override
	public void dispose() 
	{
		if(visibilityProvider != null)
		{
			visibilityProvider.unregisterView(view);
		}
		
	}
	
	protected int getUnit(Object value, int defValue,  boolean fromParent)
    {
    	// fromParent is inverted before it is passed on.
    	return UnitHelper.getIntUnit(value, getTheme(),  defValue, !fromParent);
    }
	
	protected int getUnit(Object value,  boolean fromParent)
    {
    	return getUnit(value,  0, fromParent);
    }
    
    protected int getUnit(Object value)
    {
    	return getUnit(value,  0, false);
    }
    
    protected ViewGroup.LayoutParams getLayout()
    {
        JSONObject layout = getArgs().optJSONObject("layout");           
        if(layout == null)
        {
            try 
            {
                 // An empty object makes a missing layout give wrap-content size, no rules and
                 // zero margins.
                 layout = new JSONObject("{}");
            }
            catch (JSONException e) 
            {
                e.printStackTrace();
            }
        }
        
        // Width and height fall back to WRAP_CONTENT when absent.
        RelativeLayout.LayoutParams res = new RelativeLayout.LayoutParams(
                getUnit(layout.opt("width"), RelativeLayout.LayoutParams.WRAP_CONTENT, true),
                getUnit(layout.opt("height"), RelativeLayout.LayoutParams.WRAP_CONTENT, true));
        
        JSONArray rules = layout.optJSONArray("rules");
        if(rules != null)
        {
            for (int i = 0; i < rules.length(); i++) 
            {
                JSONObject rule = rules.optJSONObject(i);
                if(rule != null)
                {
                    // A rule with no "verb" aligns to the parent's right edge, and one with no
                    // "anchor" uses NO_ID.
                    res.addRule(rule.optInt("verb", RelativeLayout.ALIGN_PARENT_RIGHT), rule.optInt("anchor", RelativeLayout.NO_ID));
                }
            }
        }
        // x, y, r and b map to the left, top, right and bottom margins and default to 0.
        res.setMargins(
                getUnit(layout.opt("x"), false),
                getUnit(layout.opt("y"), false),
                getUnit(layout.opt("r"), false),
                getUnit(layout.opt("b"), false));
        return res;
    }}
