/*
 * Lazily builds and caches an Android view for a component configured by its JSON arguments.
 * getView calls the subclass's inflateView, then OnViewCreated applies padding, focus and click
 * flags, and registers the view with an optional visibility provider. That provider is built in
 * onInitComplete from the "visibilityProvider" argument, so getView is meant to run only after
 * initialization. dispose unregisters and drops the cached view, so the next getView inflates a
 * new one. getLayout turns the "layout" argument into LinearLayout or RelativeLayout parameters
 * with margins.
 */
package com.zalnovio.locker.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.UnitHelper;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.themes.ITheme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UIObjectFactory extends Initializable implements IuiObjectFactory, IDisposable {

	/**
	 * The pointer to the actual object
	 */
	private View mView;
	
	/**
	 * A unique identifier
	 */
	private int mid;
	
	/**
	 * When true, getView builds a new view on every call instead of reusing mView.
	 */
	private boolean mNonPersistent;
	
	protected void clearView(){
		mView = null;
	}

	protected UIObjectFactory() {
		this(false);
	}
	
	protected UIObjectFactory(boolean nonPersistent) {
		super();
		mNonPersistent = nonPersistent;
	}
	
	private IVisibilityProvider visibilityProvider;

	@Override
	protected void onInitComplete() {
		super.onInitComplete();

		JSONObject jVisibilityProvider = this.getArgs().optJSONObject("visibilityProvider");
		if (jVisibilityProvider != null)
		{
			visibilityProvider = (IVisibilityProvider)this.getManager().getBuilder().
					Build(ComponentDefinition.create(jVisibilityProvider, getTheme()), getTheme());
		}
	}

	@Override
	public void init(IComponentDefinition definition, ITheme theme, IContextProvider contextProvider) {
		// The id is stored before super.init runs, so getUniqueId already returns it for any code
		// that super.init reaches.
		this.mid = definition.getId();
		super.init(definition, theme, contextProvider);
	}

	protected void setPadding(final View view){
		JSONObject jPadding = this.getArgs().optJSONObject("padding");
		if (jPadding != null) {
			// Each side is read from "l", "t", "r" and "b" and converted with a default of 0 and
			// no theme adjustment.
			view.setPadding(getUnit(jPadding.opt("l")), getUnit(jPadding.opt("t")),
					getUnit(jPadding.opt("r")), getUnit(jPadding.opt("b")));
		}
	}
	
	protected void OnViewCreated(final View view){
		setPadding(view);
		// let the parent take its drawable state from its children
		if (view instanceof ViewGroup)
			((ViewGroup)view).setAddStatesFromChildren(true);

		// The has() guard keeps the view's own default when the key is absent; a present but
		// non-boolean value counts as true.
		if (this.getArgs().has("focusable")) {
			view.setFocusable(this.getArgs().optBoolean("focusable",true));
			view.setFocusableInTouchMode(this.getArgs().optBoolean("focusable",true));
		}

		if (this.getArgs().has("clickable")) {
			view.setClickable(this.getArgs().optBoolean("clickable",true));
		}
	}
	
	public void dispose(){
		if (visibilityProvider != null)
		{
			// The current view is unregistered before its reference is dropped, so the provider
			// does not keep tracking a discarded view.
			visibilityProvider.unregisterView(mView);
		}
		mView = null;
	}
	

	@Override
	public int getUniqueId(){
		return mid;
	}

	@Override
	public View getView() {
		if (mView == null || mNonPersistent){
			if (visibilityProvider != null)
			{
				// On the first call mView is still null, so the provider is asked to unregister
				// null.
				visibilityProvider.unregisterView(mView);
			}
				
			// create a new view
			mView = inflateView(); 
			OnViewCreated(mView);
			
			if (visibilityProvider != null)
			{
				visibilityProvider.registerView(mView);
			}
			
		}
		return mView;
	}

	/**
	 * create the designated view
	 */
	protected abstract View inflateView();

	protected int getUnit(Object value, final int defaultValue, final boolean adjustForTheme){
		// The flag is passed negated as UnitHelper's last argument.
		return UnitHelper.getIntUnit(value, getTheme(), defaultValue, !adjustForTheme);
	}
	
	protected int getUnit(Object value, final boolean adjustForTheme){
		return getUnit(value, 0, adjustForTheme);
	}
	
	protected int getUnit(Object value){
		return getUnit(value, 0, false);
	}

	protected ViewGroup.LayoutParams getLayout(){
		JSONObject jLayout = this.getArgs().optJSONObject("layout");
		if (jLayout == null){
			try {
				// An empty object is used when there is no "layout" argument, so every later read
				// takes its default.
				jLayout = new JSONObject("{}");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Width and height default to WRAP_CONTENT and are theme-adjusted, unlike the margins
		// below.
		ViewGroup.MarginLayoutParams ret = new ViewGroup.MarginLayoutParams(getUnit(jLayout.opt("width"), ViewGroup.LayoutParams.WRAP_CONTENT, true), 
				getUnit(jLayout.opt("height"), ViewGroup.LayoutParams.WRAP_CONTENT, true));
		JSONArray rules = jLayout.optJSONArray("rules");
		JSONObject jLinear = jLayout.optJSONObject("linear");
		// A "linear" object selects LinearLayout parameters and "rules" is then ignored; gravity
		// becomes 0 when absent, and weight keeps the value copied from ret.
		if (jLinear != null){
			LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(ret);
			linear.gravity = jLinear.optInt("gravity");
			linear.weight = (float)jLinear.optDouble("weight", linear.weight);
			ret =  linear;
		}else {
			RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(ret);
			if (rules != null){
				for(int i = 0; i < rules.length(); i++){
					JSONObject rule = rules.optJSONObject(i); 
					if (rule != null){
						// A rule without "verb" aligns to the parent's right edge. The default
						// anchor -1 equals RelativeLayout.TRUE, which turns on a parent-relative
						// rule. Array entries that are not objects are skipped.
						relative.addRule(rule.optInt("verb", RelativeLayout.ALIGN_PARENT_RIGHT), rule.optInt("anchor", -1));
					}
				}
			}
			ret = relative;
		}
		// Margins come from "x", "y", "r" and "b" without theme adjustment, and are set after the
		// subtype is chosen so both kinds keep them.
		ret.setMargins(getUnit(jLayout.opt("x"), false), getUnit(jLayout.opt("y"), false), 
				getUnit(jLayout.opt("r"), false), getUnit(jLayout.opt("b"), false));
		return ret;
	}
}
