/*
 * Shared base for theme-driven locker components. Once init completes it reads snapping, colour,
 * drop container, info view and property provider settings from its JSON arguments, and it builds
 * nested items through the manager's builder or a named theme layout. A property map is mirrored
 * into the info view, and every change is announced to registered listeners through EventManager.
 * Actions and value providers are built lazily on first request and remembered, even when absent.
 * As a drop target it tracks whether a dragged point lies inside its on-screen rectangle, shrunk
 * by snap insets; it vibrates and notifies subclasses when that state flips, and it runs its
 * action on drop.
 */
package com.zalnovio.locker.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.ILockerActivity;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IBuilder;
import com.zalnovio.locker.manager.EventManager;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.themes.ILayout;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.drag.IDropContainer;
import com.zalnovio.locker.ui.drag.IDropTarget;
import com.zalnovio.locker.ui.widgets.IAction;
import com.zalnovio.locker.ui.widgets.IDisposable;
import com.zalnovio.locker.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ComponentBase extends UIObjectFactory implements IPropertyContainer, IDropTarget, IDisposable
{
	/**
	 * Insets trimmed from each side of the hit rectangle, resolved through getUnit; all zero
	 * unless snapRegion is given.
	 */
	private Rect snapRegion = new Rect(0, 0, 0, 0);
	private boolean snapCenter;
	private IAction action;
	private IValueProvider valueProvider;
	/**
	 * These two flags record that a lazy lookup already ran, so a definition with no action or
	 * value is not parsed again on every call.
	 */
	private boolean actionLoaded;
	private boolean valueProviderLoaded;
	private IDropContainer dropContainer;
	private Integer bgColor;
	private IuiObjectFactory infoView;
	private boolean hitVibrate;
	/**
	 * Top-left of the window's visible display frame, computed on the first getViewRect call and
	 * then shared by every instance.
	 */
	private static Point windowOrigin;
	/**
	 * Raw property map; getProperties returns this same object, so callers see, and can change,
	 * the live contents.
	 */
	protected final HashMap mProperties = new HashMap();
	private IPropertyProvider propertyProvider;
	/**
	 * Listeners keyed by Runnable with a priority; adding the same Runnable again replaces its
	 * priority instead of duplicating it.
	 */
	protected final HashMap<Runnable, Integer> mPropertyChangedListeners = new HashMap<Runnable, Integer>();
	private boolean dragging = false;
	
	public void addPropertyChangedListener(Runnable listener, int priority) {
		mPropertyChangedListeners.put(listener, priority);
	}
	
	public void removePropertyChangedListener(Runnable listener) {
		mPropertyChangedListeners.remove(listener);
	}

	/**
	 * Every setProperty and setProperties call ends here, handing all listeners to EventManager
	 * together with a dispatcher for this component.
	 */
	protected void onPropertyChanged() {
		EventManager.runEvent(mPropertyChangedListeners, new PropertyChangedDispatcher(this));
	}
	
	protected Integer getBgColor()
	{
		return bgColor;
	}
	
	protected ComponentBase()
	{
		this(false);
	}
	
	protected ComponentBase(boolean staticView)
	{
		super(staticView);
	}
	
	/**
	 * Returns the view's own params when they already carry margins, a margin copy of other
	 * params, or fresh WRAP_CONTENT params when the view has none; only in the first case does
	 * editing the result affect the view directly.
	 */
	public static ViewGroup.MarginLayoutParams getViewLayout(final View view)
	{
		
		ViewGroup.LayoutParams layout = view.getLayoutParams();
		if (layout instanceof ViewGroup.MarginLayoutParams)
			return (ViewGroup.MarginLayoutParams)layout;
		if (layout != null)
			return new ViewGroup.MarginLayoutParams(layout);
		return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	protected void OnViewCreated(View view)	{
		// Subclasses overriding this must call super to keep the touch listener attached.
		view.setOnTouchListener(new ComponentTouchListener(this));
	}
	
	/**
	 * Hides the activity menu when an activity service is registered, and returns false so the
	 * touch is not reported as consumed.
	 */
	protected boolean onTouchEvent(MotionEvent event)
	{
		ILockerActivity activity = (ILockerActivity)ServiceLocator.getService(ILockerActivity.class);
		if (activity != null)
			activity.hideMenu();
		return false;
	}

	@Override
	public void setProperty(String key, Object value) {
		// The value is stored first and then mirrored into the info view, so both hold it before
		// listeners run.
		mProperties.put(key, value);
		if (infoView instanceof IPropertyContainer)
			((IPropertyContainer)infoView).setProperty(key, value);
		onPropertyChanged();
	}
	
	@Override
	public Object getProperty(String key) {
		return mProperties.get(key);
	}
	
	@Override
	public boolean hasProperty(String key)
	{
		return mProperties.containsKey(key);
	}
	
	/**
	 * Merges rather than replaces: keys absent from the map keep their old values, and listeners
	 * run once for the whole batch.
	 */
	@Override
	public void setProperties(Map map) {
		mProperties.putAll(map);
		if (infoView instanceof IPropertyContainer)
			((IPropertyContainer)infoView).setProperties(map);
		onPropertyChanged();
	}
	
	@Override
	public Map getProperties()
	{
		return mProperties;
	}
	
	@Override
	protected void onInitComplete()
	{
		// Every setting is optional; absent keys leave no snap insets, no background colour, no
		// drop container or info view, and hit vibration on.
		super.onInitComplete();
		snapCenter = getArgs().optBoolean("snapCenter");
		JSONObject jsSnapRegion = getArgs().optJSONObject("snapRegion");
		if (jsSnapRegion != null)
		{
			// A missing side falls back to 0 through getUnit's default.
			snapRegion.left = getUnit(jsSnapRegion.opt("l"), 0, false);
			snapRegion.top = getUnit(jsSnapRegion.opt("t"), 0, false);
			snapRegion.right = getUnit(jsSnapRegion.opt("r"), 0, false);
			snapRegion.bottom = getUnit(jsSnapRegion.opt("b"), 0, false);
		}
		String color = getArgs().optString("bgColor", null);
		// Color.parseColor throws IllegalArgumentException on an unrecognised string, so a bad
		// bgColor stops initialisation here.
		if (color != null)
			bgColor = Color.parseColor(color);
		JSONObject container = getArgs().optJSONObject("dropContainer");
		if (container != null)
			dropContainer = (IDropContainer)buildItem(container);
		JSONObject jsInfoView = getArgs().optJSONObject("infoView");
		if (jsInfoView != null)
			infoView = (IuiObjectFactory)buildItem(jsInfoView);
		hitVibrate = getArgs().optBoolean("hitVibrate", true);
		JSONObject jsPropertyProvider = getArgs().optJSONObject("propertyProvider");
		if (jsPropertyProvider != null) {
			propertyProvider = (IPropertyProvider)buildItem(jsPropertyProvider);
			// The provider gets this component as its container; dispose later sets that back to
			// null.
			if (propertyProvider != null)
				propertyProvider.setContainer(this);
		}
	}
	
	/**
	 * Built at most once: the first call parses the "action" argument and sets actionLoaded, so
	 * later calls return the cached action, or null, without parsing again.
	 */
	public IAction getAction()
	{
		if (action == null && !actionLoaded)
		{
			actionLoaded = true;
			JSONObject jsAction = getArgs().optJSONObject("action");
			if (jsAction != null) {
				action = (IAction)getManager().getBuilder().Build(new ComponentDefinition(jsAction), getTheme());
			}
		}
		return action;
	}
	
	/**
	 * Setting any action, even null, marks it loaded, so the argument is never parsed afterwards.
	 */
	public void setAction(final IAction value){
		actionLoaded = true;
		action = value;
	}
	
	/**
	 * Same once-only lazy build as getAction, driven by the "value" argument.
	 */
	protected IValueProvider getValueProvider() {
		if (valueProvider == null && !valueProviderLoaded) {
			valueProviderLoaded = true;
			JSONObject jsValue = getArgs().optJSONObject("value");
			if (jsValue != null) {
				valueProvider = (IValueProvider)getManager().getBuilder().Build(new ComponentDefinition(jsValue), getTheme());
			}
		}
		return valueProvider;
	}
	
	protected Object getValue() {
		IValueProvider provider = getValueProvider();
		return provider == null ? null : provider.getValue();
	}

	
	/**
	 * Does nothing when no action is configured; otherwise passes this component and the resolved
	 * actionArgs.
	 */
	protected void executeAction()
	{
		IAction action = getAction();
		if (action != null)
			action.execute(this, getActionArgs());
	}
	
	/**
	 * Copies actionArgs in order, replacing any string that starts with $$ by the property named
	 * after the prefix. For example, ["$$level", 3] with property level=7 gives [7, 3]; a $$ name
	 * with no stored property adds null.
	 */
	protected Object[] getActionArgs()
	{
		ArrayList result = new ArrayList();
		JSONArray actionArgs = getArgs().optJSONArray("actionArgs");
		if (actionArgs != null) {
			for (int i = 0; i < actionArgs.length(); i++) {
				Object arg = actionArgs.opt(i);
				if (arg != null) {
					if (arg instanceof String && ((String)arg).startsWith("$$")) {
						arg = getProperty(((String)arg).substring(2));
					}
					result.add(arg);
				}
			}
		}
		return result.toArray();
	}
	
	/**
	 * Per axis it uses the larger of the laid-out size and the layout param size, so a fixed-size
	 * view not yet laid out still reports its params. WRAP_CONTENT and MATCH_PARENT are negative
	 * and lose to any real size. Returns null before the view exists.
	 */
	protected ComponentSize getSize()
	{
		View view = getView();
		if (view != null)
		{
			ViewGroup.LayoutParams layout = view.getLayoutParams();
			if (layout == null)
				return new ComponentSize(this, view.getWidth(), view.getHeight());
			return new ComponentSize(this, Math.max(view.getWidth(), layout.width), Math.max(view.getHeight(), layout.height));
		}
		return null;
	}
	
	/**
	 * Clears the listeners and detaches the property provider so it stops writing into this
	 * component.
	 */
	@Override
	public void dispose() {
		super.dispose();
		mPropertyChangedListeners.clear();
		if (propertyProvider != null)
			propertyProvider.setContainer(null);
	}
	
	/**
	 * When the definition's "property" key names a stored Drawable, that property must hold a
	 * Drawable. It is served as a fresh copy from its constant state, so bounds and state changes
	 * leave the stored original alone, and BitmapDrawables get the definition's bitmap settings.
	 * Otherwise, or when the stored value is null, ImageUtils builds the image from the
	 * definition.
	 */
	protected Drawable createDrawable(JSONObject definition)
	{
		if (definition == null)
			return null;
		
		//check for property
		String key = definition.optString("property", null);
		if (hasProperty(key)) {
			Drawable drawable = (Drawable)getProperty(key);
				if (drawable != null) {
				Drawable.ConstantState cs = drawable.getConstantState();
				if (cs != null)
					drawable = cs.newDrawable();
				if (drawable instanceof BitmapDrawable) {
					drawable = ImageUtils.applyBitmapSettings((BitmapDrawable)drawable, definition, true, getTheme());
				}
				return drawable;
			}
		}
		
		Drawable result = ImageUtils.createBitmap(getContext(), definition, getTheme(), this);
		if (result == null)
			result = null;
		return result;
	}
	
	protected Drawable getBackground()
	{
		return createDrawable(getArgs().optJSONObject("bgImage"));
	}
	
	/**
	 * White when no "color" argument is given; an unparseable colour throws.
	 */
	protected int getColor() {
		String color = getArgs().optString("color", null);
		return color != null ? Color.parseColor(color) : Color.WHITE;
	}
	
	/**
	 * Resolves a $$ reference to a property, then formats it with textFormat, which defaults to
	 * %s. For example, text "$$time" with property time="9:05" and textFormat "Now %s" gives "Now
	 * 9:05"; a missing property formats as "null".
	 */
	protected String getText() {
		Object text = getArgs().opt("text");
		if (text != null) {
			if (text.toString().startsWith("$$"))
				text = getProperty(text.toString().substring(2));
			String textFormat = getArgs().optString("textFormat", "%s");
			text = String.format(textFormat, text);
			return (String)text;
		}
		return null;
	}
	
	/**
	 * "color" sets the text colour first and "textColor", when present, overrides it. textSize is
	 * in scaled pixels and skipped when absent, since optDouble then yields NaN. Only styles above
	 * 0 change the typeface, so 0 cannot reset an inherited style, and gravity -1 means unset.
	 * Shadow values default to radius, dx and dy of 0.1 in black.
	 */
	protected void applyTextFormat(TextView tv) {
		if (tv != null) {
			double size;
			int style;
			String color;
			tv.setTextColor(getColor());
			size = getArgs().optDouble("textSize");
			if (!Double.isNaN(size))
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)size);
			style = getArgs().optInt("textStyle", -1);
			color = getArgs().optString("textColor", null);
			if (color != null) {
				tv.setTextColor(Color.parseColor(color));
			}
			if (style > 0) {
				tv.setTypeface(Typeface.create(tv.getTypeface(), style));
			}
			int gravity = getArgs().optInt("textGravity", -1);
			if (gravity != -1)
				tv.setGravity(gravity);
			JSONObject shadow = getArgs().optJSONObject("textShadow");
			if (shadow != null) {
				tv.setShadowLayer((float)shadow.optDouble("radius", 0.1), (float)shadow.optDouble("dx", 0.1), (float)shadow.optDouble("dy", 0.1), Color.parseColor(shadow.optString("color", "#000000")));
			}
		}
	}
	
	protected Object buildItem(JSONObject jsDefinition) {
		return buildItem(jsDefinition, getManager().getBuilder(), getTheme());
	}
	
	/**
	 * A null definition gives null. A definition with a "layout" key returns that theme layout's
	 * root view, or null when the theme lacks the layout, and never reaches the builder; anything
	 * else is built by the builder.
	 */
	public static Object buildItem(JSONObject jsDefinition, IBuilder builder, ITheme theme) {
		Object result = null;
		if (jsDefinition != null) {
			ComponentDefinition definition = new ComponentDefinition(jsDefinition);
			String layoutName = jsDefinition.optString("layout", null);
			if (layoutName != null) {
				ILayout layout = theme.getLayout(layoutName);
				if (layout != null) {
					result = layout.getRootView();
				}
			}
			else
				result = builder.Build(definition, theme);
		}
		return result;
	}
	
	protected void changeBackground(Drawable value)
	{
		// Requires the view to exist already.
		getView().setBackgroundDrawable(value);
	}
	
	/**
	 * Only entering the hit state vibrates, for 40 ms, and only while hitVibrate is true; leaving
	 * the hit state does nothing here.
	 */
	protected void onHitStateChanged(boolean hit)
	{
		if (hit) {
			if (hitVibrate) {
				Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(40);
			}
		}
	}
	
	/**
	 * True while a dragged point is inside this target; dragStart may preset it from the isHit
	 * argument.
	 */
	private boolean hit = false;
	
	@Override
	public void dragStart() {
		dragging = true;
		// Seeding from isHit means a target marked as hit restores its background at dragEnd even
		// if the point never entered it.
		hit = getArgs().optBoolean("isHit");
	}
	
	@Override
	public void dragEnd() {
		dragging = false;
		// When the drag ended over this target, the background is cleared and rebuilt from
		// getBackground, undoing any hit image a subclass swapped in.
		if (hit) {
			View view = getView();
			view.setBackgroundDrawable(null);
			view.invalidate();
			view.setBackgroundDrawable(getBackground());
			view.invalidate();
			hit = false;
		}
	}
	
	/**
	 * A view not yet measured (both sizes 0) is first measured against its parent. The on-screen
	 * rectangle is then used, falling back to margins plus layout size when that rectangle is
	 * empty, and shrunk by the snap insets. For example, a span of 100 to 300 with l=20 and r=30
	 * accepts x from 120 up to but excluding 270. onHitStateChanged fires only on transitions.
	 */
	@Override
	public synchronized boolean hitTest(Point pt)
	{
		View view = getView();
		
		if (view.getMeasuredHeight() == 0 && view.getMeasuredHeight() == view.getMeasuredWidth()) {
			ViewGroup parent = (ViewGroup)view.getParent();
			if (parent != null) {
				view.measure(parent.getWidth(), parent.getMeasuredHeight());
			}
		}
		Rect rect = getVisibleRect(view);
		// Zero width and height mean the view has no on-screen bounds yet.
		if (rect.width() == rect.height() && rect.width() == 0) {
			ViewGroup.MarginLayoutParams layout = getViewLayout(view);
			rect.left = layout.leftMargin;
			rect.right = layout.leftMargin + layout.width;
			rect.top = layout.topMargin;
			rect.bottom = layout.topMargin + layout.height;
		}
		rect.left += snapRegion.left;
		rect.right -= snapRegion.right;
		rect.top += snapRegion.top;
		rect.bottom -= snapRegion.bottom;
		
		boolean result = rect.contains(pt.x, pt.y);
		if (result && !hit)
		{
			hit = true;
			onHitStateChanged(true);
		}
		else if (!result && hit)
		{
			onHitStateChanged(false);
			hit = false;
		}
		return result;
	}
	
	/**
	 * Keeps the hit rectangle's size and moves it to the view's screen position minus the visible
	 * frame origin. For example, screen position (50, 300) with origin (0, 75) places the
	 * rectangle at (50, 225). The first call requires a registered ILockerManager to find the
	 * window.
	 */
	public static Rect getViewRect(View view) {
		Rect rect = new Rect();
		view.getHitRect(rect);
		
		int[] xy = new int[2];
		view.getLocationOnScreen(xy);
		
		//offset windows frame
		if (windowOrigin == null) {
			ILockerManager manager = (ILockerManager)ServiceLocator.getService(ILockerManager.class);
			Window window = manager.getContext().getWindow();
			Rect globalVisibleRect = new Rect();
			View decor = window.getDecorView();
			decor.getWindowVisibleDisplayFrame(globalVisibleRect);
			
			View content = window.findViewById(Window.ID_ANDROID_CONTENT);
			windowOrigin = new Point(globalVisibleRect.left, globalVisibleRect.top);
		} 
		
		xy[1] -= windowOrigin.y;
		xy[0] -= windowOrigin.x;
		rect.offsetTo(xy[0], xy[1]);
		return rect;
	}
	
	/**
	 * Hook that lets subclasses supply a different rectangle for hit testing and snapping.
	 */
	protected Rect getVisibleRect(View view) {
		return getViewRect(view);
	}
	
	@Override
	public boolean snapDrag(Point location)
	{
		// With snapCenter set, the given point is moved in place to the centre of the view, or of
		// the child with id snapId when that is nonzero, and true is returned; otherwise the point
		// is left untouched.
		if (snapCenter)
		{
			View view = getView();
			int snapId = getArgs().optInt("snapId");
			if (snapId != 0)
				view = view.findViewById(snapId);
			Rect rect = getVisibleRect(view);
			location.x = rect.centerX();
			location.y = rect.centerY();
			return true;
		}
		return false;
	}
	
	@Override
	public void executeDrop(Point location)
	{
		// A drop runs the configured action and ignores the location.
		executeAction();
	}

	@Override
	public IDropContainer getDropContainer() {
		return dropContainer;
	}

	@Override
	public boolean popLevel() {
		// Defaults to false when the argument is absent.
		return getArgs().optBoolean("popLevel");
	}
	
	@Override
	public View getInfoView() {
		return infoView != null ? infoView.getView() : null;
	}

	@Override
	public boolean hasInfo() {
		return infoView != null;
	}
}
