/*
 * Base for components configured by JSON args that can also serve as drop targets during a drag.
 * It lazily builds an action and a value provider from the nested "action" and "value"
 * definitions, turns "...Color", "...Image" and "...States" entries into drawables, and formats
 * and styles text from text-related args. onInitComplete reads the snap settings, drop container,
 * info view and hit vibration flag. During a drag, dragStart seeds mIsHit, hitTest reports enter
 * and leave changes through onHitStateChanged, snapDrag can pull the point to the view's center,
 * executeDrop runs the action, and dragEnd rebuilds the background if a hit was recorded.
 */
package com.zalnovio.locker.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.UnitHelper;
import com.zalnovio.locker.manager.IDeviceInfo;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.events.IOnUnlockListener;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.drag.IDropContainer;
import com.zalnovio.locker.ui.drag.IDropTarget;
import com.zalnovio.locker.ui.widgets.IAction;
import com.zalnovio.locker.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ComponentBase extends PropertyContainerComponent implements IDropTarget, IDisposable {
    
    /**
     * Shared-level setting read in onHitStateChanged; when it has never been stored it counts as
     * true, so vibration is on by default.
     */
    public final static String VIBRATE_PREF_KEY = "IsVibrate";

    /**
     * Looked up once when the class loads and shared by every instance.
     */
    private static final IPreferencesManager mPrefManager = ServiceLocator.getService(IPreferencesManager.class);

    private IAction mAction;

    /**
     * Set once the "action" arg has been looked up, so a component without an action does not
     * search its args again on each call.
     */
    private boolean mActionExtracted;

    private IValueProvider mValue;

    /**
     * Same role as mActionExtracted, for the "value" arg.
     */
    private boolean mValueExtracted;

    private IuiObjectFactory infoView;

    private IDropContainer dropContainer;

    protected ComponentBase() {
        this(false);
    }

    static Point screenOffset;
    
    static {
        // Runs once per class load, so all components share a single unlock listener rather than
        // one each.
        IEventManager eventManager = ServiceLocator.getService(IEventManager.class);
        
        eventManager.addEvent(IOnUnlockListener.class, new IOnUnlockListener() {
            
            @Override
            public void onUnlock() {
                
                //Reset the cached offset on each unlock.
                screenOffset = null;
            }
        }, -1);
    }
    
    protected ComponentBase(boolean nonPersistent) {
        super(nonPersistent);
    }

    class Size{
        public int width;
        public int height;
        
        public Size(int width,int height){
            this.width = width;
            this.height = height;
        }
    }
    
    private boolean snapCenter;

    /**
     * Insets in pixels that shrink the hit rectangle in hitTest; all zero unless "snapRegion" is
     * given, leaving the full view rectangle as the hit area.
     */
    private Rect snapRegion = new Rect(0, 0, 0, 0);
    
    /**
     * Returns the view's own params when they already carry margins, wraps other params in a new
     * MarginLayoutParams, or makes a WRAP_CONTENT one when the view has none; only in the first
     * case do later edits reach the view.
     */
    public static ViewGroup.MarginLayoutParams getViewLayout(View view) {

        ViewGroup.LayoutParams viewLayout = view.getLayoutParams();
        ViewGroup.MarginLayoutParams layout;
        if (viewLayout instanceof ViewGroup.MarginLayoutParams) {
            layout = (ViewGroup.MarginLayoutParams) viewLayout;
        } else if (viewLayout != null) {
            layout = new ViewGroup.MarginLayoutParams(viewLayout);
        } else {
            layout = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        }
        return layout;
    }

    @Override
    protected void OnViewCreated(View view) {
        super.OnViewCreated(view);
        // Every created view forwards its touches here; the base onTouchEvent returns false, so
        // touches are not consumed unless a subclass overrides it.
        view.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return ComponentBase.this.onTouchEvent(motionEvent);
            }
        });
    }
    
    protected boolean onTouchEvent(MotionEvent motionEvent){
        return false;
    }
    
    @Override
    public void setProperties(Map<String, ? extends Object> properties) {
        // The info view and drop container get the same properties first, when they accept them,
        // and then the base container stores them.
        if (infoView instanceof IPropertyConsumer) {
            ((IPropertyConsumer) infoView).setProperties(properties);
        }

        if (dropContainer instanceof IPropertyConsumer) {
            ((IPropertyConsumer) dropContainer).setProperties(properties);
        }
        super.setProperties(properties);

    }

    @Override
    protected void onInitComplete() {

        super.onInitComplete();
        // optBoolean yields false when "snapCenter" is missing, so snapping is off by default.
        snapCenter = getArgs().optBoolean("snapCenter");
        JSONObject jSnap = getArgs().optJSONObject("snapRegion");
        if (jSnap != null) {
            snapRegion.left = getUnit(jSnap.opt("l"), 0, false);
            snapRegion.top = getUnit(jSnap.opt("t"), 0, false);
            snapRegion.right = getUnit(jSnap.opt("r"), 0, false);
            snapRegion.bottom = getUnit(jSnap.opt("b"), 0, false);
        }

        JSONObject jDropContainer = getArgs().optJSONObject("dropContainer");
        if (jDropContainer != null) {
            // buildItem's result is cast directly, so the "dropContainer" definition must build an
            // IDropContainer.
            dropContainer = (IDropContainer) buildItem(jDropContainer);
        }

        JSONObject jInfoView = getArgs().optJSONObject("infoView");
        if (jInfoView != null) {
            infoView = (IuiObjectFactory) buildItem(jInfoView);
        }
        
        // Vibration on hit stays on unless "hitVibrate" is set to false.
        mHitVibrate = getArgs().optBoolean("hitVibrate",true);
    }

    public IAction getAction() {
        if (mAction == null && !mActionExtracted) {
            mActionExtracted = true;
            JSONObject jAction = getArgs().optJSONObject("action");
            if (jAction != null) {
                // Built through the manager's builder with the current theme on first request, not
                // during init.
                mAction = (IAction) getManager().getBuilder().Build(ComponentDefinition.create(jAction, getTheme()), getTheme());
            }
        }
        return mAction;
    }

    public void setAction(IAction action) {
        // Marking the action as extracted keeps a later getAction from replacing the action set
        // here, even a null one, with the "action" arg.
        mActionExtracted = true;
        mAction = action;
    }

    protected IValueProvider getValueProvider() {
        if (mValue == null && !mValueExtracted) {
            mValueExtracted = true;
            JSONObject jValue = getArgs().optJSONObject("value");
            if (jValue != null) {
                mValue = (IValueProvider) getManager().getBuilder().Build(ComponentDefinition.create(jValue, getTheme()), getTheme());
            }
        }
        return mValue;
    }

    protected Object getValue() {
        IValueProvider valueProvider = getValueProvider();
        // Null when there is no "value" arg; callers treat any non-Boolean result as unselected or
        // leave state unchanged.
        return valueProvider != null ? valueProvider.getValue() : null;
    }

    protected void executeAction(Object... postArgs) {
        IAction action = getAction();
        if (action != null) {
            action.execute(this, postArgs);
        }
    }

    protected void executeAction() {
        // The Object[] goes through as the varargs array itself, so each entry becomes a separate
        // argument; subclasses override getActionArgs to pass their own state.
        executeAction(getActionArgs());
    }

    protected Object[] getActionArgs() {

        ArrayList<Object> args = new ArrayList<Object>();
        // String entries pass through parseSpecialNotations and other JSON values go in unchanged;
        // with no "actionArgs" the result is an empty array.
        JSONArray jArray = getArgs().optJSONArray("actionArgs");
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                Object obj = jArray.opt(i);
                if (obj != null) {
                    if (obj instanceof String) {
                        String argString = (String) obj;
                        obj = parseSpecialNotations(argString);
                    }
                    args.add(obj);
                }
            }
        }
        return args.toArray();
    }

    protected Size getSize() {
        Size size = null;
        View vw = getView();

        if (vw != null) {
            ViewGroup.LayoutParams layout = vw.getLayoutParams();
            // Takes the larger of the laid-out size and the params size; MATCH_PARENT and
            // WRAP_CONTENT are negative, so then the real size wins. Example: before layout width
            // 0 and params width 120 give 120.
            size = layout == null ? new Size(vw.getWidth(), vw.getHeight()) : new Size(Math.max(vw.getWidth(),layout.width), Math.max(vw.getHeight(),layout.height));
        }
        return size;
    }

    private Drawable rememberDrawable(Drawable drawable) {
        return drawable == null ? null : drawable;
    }

    /**
     * When "property" names a drawable held by the container, that drawable is used, copied
     * through its ConstantState when one exists so the shared instance is not altered, and bitmap
     * settings from the JSON are applied; otherwise, or when the property value is null,
     * ImageUtils builds it from the JSON.
     */
    static Drawable createDrawable(JSONObject image, Context context, ITheme theme, IPropertyContainer container) {

        Drawable drawable = null;

        if (image != null) {
            String prop = image.optString("property", null);
            if (container != null && container.hasProperty(prop)) {
                drawable = (Drawable) container.getProperty(prop);
                if (drawable != null) {
                    Drawable.ConstantState cs = drawable.getConstantState();
                    if (cs != null) {
                        drawable = cs.newDrawable();
                    }
                    if (drawable instanceof BitmapDrawable) {
                        drawable = ImageUtils.applyBitmapSettings((BitmapDrawable) drawable, image, true, theme);
                    }
                    return drawable;
                }
            }

            drawable = ImageUtils.createBitmap(context, image, theme, container);
        }

        return drawable;
    }

    protected Drawable createDrawable(JSONObject image) {

        return image == null ? null : rememberDrawable(createDrawable(image, getContext(), getTheme(), this));
    }

    /**
     * Example with prefix "bg": "bgColor" becomes a ColorDrawable and "bgImage" an image; with
     * both, a LayerDrawable draws the image over the color. Color.parseColor throws on an
     * unparseable color string.
     */
    public static Drawable getDrawable(JSONObject args, String prefix, Context context, ITheme theme, IPropertyContainer container) {

        Drawable drawable = null;

        String bgColor = args.optString(prefix + "Color", null);
        if (bgColor != null) {
            drawable = new ColorDrawable(Color.parseColor(bgColor));
        }

        String key;
        // Keeps the key "image" for prefix "image" instead of "imageImage".
        if ("image".equals(prefix)) {
            key = prefix;
        } else {
            key = prefix + "Image";
        }
        Drawable bg = createDrawable(args.optJSONObject(key), context, theme, container);

        if (drawable != null && bg != null) {
            drawable = new LayerDrawable(new Drawable[] { drawable, bg });
        } else if (drawable == null) {
            drawable = bg;
        }

        return drawable;
    }

    protected Drawable getDrawable(JSONObject args, String prefix) {
        return getDrawable(args, prefix, getContext(), getTheme(), this);
    }

    protected Drawable getBackground() {
        return getDrawable("bg");
    }

    /**
     * Each "<prefix>States" entry needs both a drawable and a "states" int list or it is skipped.
     * The plain drawable is added last with an empty state set, since StateListDrawable picks the
     * first matching entry. With no states array the plain drawable is returned as is.
     */
    protected Drawable getDrawable(String prefix) {
        Drawable drawable = getDrawable(getArgs(), prefix);

        JSONArray bgStates = getArgs().optJSONArray(prefix + "States");
        if (bgStates != null) {
            StateListDrawable stateDrawable = new StateListDrawable();

            for (int i = 0; i < bgStates.length(); i++) {
                JSONObject image = bgStates.optJSONObject(i);
                if (image != null) {
                    // Prefix "state" makes each entry read its own "stateColor" and "stateImage".
                    Drawable img = getDrawable(image, "state");
                    JSONArray states = image.optJSONArray("states");
                    if (states != null && img != null) {
                        int[] iState = new int[states.length()];
                        for (int j = 0; j < states.length(); j++) {
                            iState[j] = states.optInt(j);
                        }
                        stateDrawable.addState(iState, img);
                    }
                }
            }
            if (drawable != null) {
                stateDrawable.addState(new int[] {}, drawable);
            }
            return stateDrawable;
        }
        return drawable;
    }

    protected String getText() {
        return getTextValue("text");
    }

    /**
     * The value is either a string formatted with the args' "textFormat" (default "%s"), or an
     * object whose "text" is used and whose own "textFormat" overrides. Example: "text" of "abc"
     * with "textFormat" "[%s]" yields "[" plus the parsed "abc" plus "]". Returns null when the
     * property is missing or parsing gives null.
     */
    protected String getTextValue(String property) {
        Object value = getArgs().opt(property);

        String text = null;
        if (value != null) {
            String sValue;
            String format = getArgs().optString("textFormat", "%s");

            if (value instanceof String) {
                sValue = value.toString();
            } else {
                JSONObject jText = (JSONObject) value;
                sValue = jText.optString("text");
                format = jText.optString("textFormat", format);
            }
            Object parsed = parseSpecialNotations(sValue);

            if (parsed != null) {
                text = String.format(format, parsed);
            }

        }
        return text;
    }

    protected void setSpan(SpannableString value, int start, int end, JSONObject type) {
        // Clamps the range to the string; a range empty after clamping adds no span.
        start = Math.max(0, start);
        end = Math.min(end, value.length());

        if (end > start) {

            if (type.has("typeFace")) {
                value.setSpan(new StyleSpan(type.optInt("typeFace")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (type.optBoolean("underline")) {
                value.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            String color = type.optString("color", null);
            if (color != null) {
                value.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (type.has("size")) {
                // AbsoluteSizeSpan with a single int takes the size in pixels.
                value.setSpan(new AbsoluteSizeSpan(type.optInt("size")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    protected CharSequence getSpanningText() {

        String text = getText();
        CharSequence sequence = text;
        JSONObject spanMatch = getArgs().optJSONObject("spanMatch");
        JSONObject spanNonMatch = getArgs().optJSONObject("spanNonMatch");
        if (spanMatch != null || spanNonMatch != null) {
            if (sequence == null) {
                sequence = null;
            } else {
                SpannableString richText = new SpannableString(sequence);
                String mark = getTextValue("markingText");
                if (mark == null) {
                    mark = "";
                }
                // Match is case-insensitive, first occurrence only. A missing markingText is
                // treated as empty.
                int startIx = text.toLowerCase().indexOf(mark.toLowerCase());
                int endIx = startIx + mark.length();

                if (spanMatch != null) {
                    setSpan(richText, startIx, endIx, spanMatch);
                }
                if (spanNonMatch != null) {
                    setSpan(richText, 0, startIx, spanNonMatch);
                    setSpan(richText, endIx, text.length(), spanNonMatch);
                }
                sequence = richText;
            }
        }
        return sequence;
    }

    protected void applyTextFormat(TextView textView) {
        applyTextFormat(textView, getArgs());
    }

    protected void applyTextFormat(TextView textView, JSONObject args) {
        if (textView != null) {

            String truncate = args.optString("ellipsize", null);
            if (truncate != null) {
                // The string must be an exact TruncateAt constant name such as "END"; any other
                // string throws IllegalArgumentException.
                textView.setEllipsize(Enum.valueOf(TextUtils.TruncateAt.class, truncate));
            }

            // A missing "autoLink" yields 0, turning auto-linking off.
            textView.setAutoLinkMask(args.optInt("autoLink"));

            double size = args.optDouble("textSize");
            // optDouble gives NaN for a missing size, leaving the current size; otherwise the
            // value is converted to pixels with the theme and set in pixel units so it is not
            // scaled again.
            if (!Double.isNaN(size)) {
                float adjustedSize = UnitHelper.toPixels(new Double(size), getTheme()).floatValue();
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedSize);
            }

            // Without "textLines" the limit is 1000 lines.
            textView.setMaxLines(args.optInt("textLines", 1000));

            String color = args.optString("textColor", null);
            if (color != null) {
                textView.setTextColor(Color.parseColor(color));
            }

            // When "stateTextColor" exists this list replaces the plain color set just above,
            // which becomes its fallback entry.
            ColorStateList csl = getColorState(args, color);
            if (csl != null) {
                textView.setTextColor(csl);
            }

            String font = args.optString("font", null);
            if (font != null) {
                Typeface tf = getTheme().getFont(getContext(), font);
                if (tf != null) {
                    textView.setTypeface(tf);
                }
            }

            int style = args.optInt("textStyle", -1);
            // Only positive styles are applied; a missing or zero "textStyle" keeps the current
            // typeface.
            if (style > 0) {
                textView.setTypeface(Typeface.create(textView.getTypeface(), style));
            }

            int gravity = args.optInt("textGravity", -1);
            if (gravity != -1) {
                textView.setGravity(gravity);
            }

            JSONObject padding = args.optJSONObject("textPadding");
            if (padding != null) {
                textView.setPadding(
                        getUnit(padding.opt("l")),
                        getUnit(padding.opt("t")),
                        getUnit(padding.opt("r")),
                        getUnit(padding.opt("b"))
                        );
            }

            JSONObject textShadow = args.optJSONObject("textShadow");
            if (textShadow != null) {
                // Missing shadow values default to 0.1 for radius and offsets and black for the
                // color.
                textView.setShadowLayer((float) textShadow.optDouble("radius", .1),
                        (float) textShadow.optDouble("dx", .1),
                        (float) textShadow.optDouble("dy", .1),
                        Color.parseColor(textShadow.optString("color", "#000000")));
            }

        }
    }

    protected ColorStateList getColorState(JSONObject args, String color) {

        ColorStateList csl = null;

        JSONArray stateColors = args.optJSONArray("stateTextColor");
        if (stateColors != null) {
            int[][] states;
            int[] colors;

            int iColor = 0;
            if (color != null) {
                iColor = 1;
            }

            // One extra slot is reserved for the plain color, which goes last with an empty state
            // set because ColorStateList uses the first match. Example: two "stateTextColor"
            // entries plus "textColor" give three rows, row 2 matching every state.
            states = new int[stateColors.length() + iColor][];
            colors = new int[stateColors.length() + iColor];

            for (int i = 0; i < stateColors.length(); i++) {
                JSONObject stateColor = stateColors.optJSONObject(i);
                JSONArray jStates = stateColor.optJSONArray("states");

                states[i] = new int[jStates.length()];
                for (int j = 0; j < jStates.length(); j++) {
                    states[i][j] = jStates.optInt(j);
                }

                colors[i] = Color.parseColor(stateColor.optString("color"));
            }

            if (color != null) {
                states[states.length - 1] = new int[] {};
                colors[states.length - 1] = Color.parseColor(color);
            }

            csl = new ColorStateList(states, colors);
        }

        return csl;
    }

    protected void changeBackground(Drawable drawable) {
        View vw = getView();
        vw.setBackgroundDrawable(drawable);
    }

    boolean mInDrag = false;
    private boolean mHitVibrate;
    boolean mIsHit = false;

    protected void onHitStateChanged(boolean isHit){
        // Read on every change so a switched setting takes effect at the next hit.
        boolean vibratePref = mPrefManager.getBooleanSetting(IPreferencesManager.Level.SHARED,VIBRATE_PREF_KEY,true);
        if(isHit && mHitVibrate && vibratePref){
            Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 40 milliseconds.
            v.vibrate(40);             
        }
    }
    
    @Override
    public void dragStart() {
        mInDrag = true;
        // A true "isHit" arg starts the drag as already hit, so the first real entry does not
        // vibrate and dragEnd restores the background even without a hit.
        mIsHit = getArgs().optBoolean("isHit");
    }

    @Override
    public void dragEnd() {
        mInDrag = false;
        if (mIsHit) {
            View vw = getView();
            vw.setBackgroundDrawable(null);
            vw.invalidate();
            // Clearing and then setting a background rebuilt from the args gives the view a new
            // drawable instance.
            vw.setBackgroundDrawable(getBackground());
            vw.invalidate();
            mIsHit = false;
        }
    }

    @Override
    public synchronized boolean hitTest(Point point) {
        boolean hit;

        

        View vw = getView();
        
        // True only when the measured width and height are both zero; the view is then measured
        // with its parent's size.
        if (vw.getMeasuredHeight() == 0 && vw.getMeasuredHeight() == vw.getMeasuredWidth()) {

            ViewGroup parent = (ViewGroup) vw.getParent();
            if (parent != null) {
                vw.measure(parent.getWidth(), parent.getMeasuredHeight());
            }
        }

        Rect rc = getVisibleRect(vw);
        // A zero-size rect falls back to the layout margins plus the params width and height.
        if (rc.width() == rc.height() && rc.width() == 0) {
            ViewGroup.MarginLayoutParams layout = getViewLayout(vw);

            rc.left = layout.leftMargin;
            rc.right = layout.leftMargin + layout.width;
            rc.top = layout.topMargin;
            rc.bottom = layout.topMargin + layout.height;
        }

        // The snap region shrinks the rect from each side. Example: rect 0 to 100 with left and
        // right insets of 10 gives 10 to 90.
        rc.left += snapRegion.left;
        rc.right -= snapRegion.right;
        rc.top += snapRegion.top;
        rc.bottom -= snapRegion.bottom;

        hit = rc.contains(point.x, point.y);

        // onHitStateChanged fires only on transitions, so vibration happens once per entry rather
        // than on every move inside the view.
        if(hit && !mIsHit){
            mIsHit = true;
            onHitStateChanged(true);
        }
        else if(!hit && mIsHit){
            onHitStateChanged(false);
            mIsHit = false;
        }
        
        return hit;
    }

    public static Point getScreenOffset() {
            // The offset is always zero horizontally and the status bar height vertically, fetched
            // on every call.
            int statusBarHeight = ServiceLocator.getService(IDeviceInfo.class).getStatusBarHeight();
            
            return new Point(0,statusBarHeight);        
    }

    /**
     * Size comes from getHitRect and position from the screen location minus the status bar.
     * Example: a view at screen y 300 with a 50-pixel status bar gets top 250.
     */
    public static Rect getViewRect(View view) {
        Rect rc = new Rect();
        view.getHitRect(rc);
        
        int[] pos = new int[2];
        view.getLocationOnScreen(pos);
        
        Point offset = getScreenOffset();
        
        pos[1] -= offset.y;
        pos[0] -= offset.x;

        rc.offsetTo(pos[0], pos[1]);
        return rc;
    }

    /**
     * Subclasses can override this to give hitTest and snapDrag a different rect.
     */
    protected Rect getVisibleRect(View view) {
        return getViewRect(view);
    }

    @Override
    public boolean snapDrag(Point point) {
        boolean snapped;
        if (snapCenter) {
            View vw = getView();
            int snapId = getArgs().optInt("snapId");
            // A missing "snapId" reads as 0, so the whole view is used; otherwise the child with
            // that id is centered on.
            if (snapId != 0) {
                vw = vw.findViewById(snapId);
            }
            Rect rc = getVisibleRect(vw);
            // The caller's point is moved in place to the center of the rect.
            point.x = rc.centerX();
            point.y = rc.centerY();
            snapped = true;
        } else {
            snapped = false;
        }
        return snapped;
    }

    @Override
    public void executeDrop(Point point) {
        // The drop point is ignored; the action runs with getActionArgs.
        executeAction();
    }

    @Override
    public IDropContainer getDropContainer() {
        return dropContainer;
    }

    @Override
    public boolean popLevel() {
        // False when "popLevel" is missing.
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
