/*
 * Turns one layout object of a theme's JSON into a background provider, menu definitions and UI
 * component factories built through the IBuilder service. The constructor builds the background
 * from "background", or uses a provider that supplies no drawable. It then builds every component
 * under "components", which may be an array or a single object. getRootView returns the component
 * itself when the layout held exactly one object, and otherwise the inner UIRoot. UIRoot creates a
 * RelativeLayout holding every component's view, forwards properties to the components and
 * disposes the components built while its view was made. dispose drops the cached root so the next
 * getRootView resolves it afresh.
 */
package com.zalnovio.locker.themes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.manager.events.IOnComponentBuiltListener;
import com.zalnovio.locker.ui.ComponentBase;
import com.zalnovio.locker.ui.IBackgroundProvider;
import com.zalnovio.locker.ui.IPropertyContainer;
import com.zalnovio.locker.ui.IuiObjectFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Theme layout built from a layout object of the theme json
 */
public class Layout implements ILayout, IDisposable {

    /**
     * Never null: it is either built from the layout's background object or a placeholder whose
     * listener methods do nothing.
     */
    final IBackgroundProvider mProvider;
    private final JSONObject mLayout;
    private final ITheme mTheme;

    /**
     * Filled once by initUIObjects and never cleared, so a rebuilt root reuses the same component
     * factories.
     */
    final List<IuiObjectFactory> uiObjects = new ArrayList<IuiObjectFactory>();
    IuiObjectFactory root;
    /**
     * Set only when "components" is a single object rather than an array.
     */
    boolean isSingle;

    /**
     * @param theme
     * @param layout object from theme json
     */
    public Layout(ITheme theme, JSONObject layout) {
        mTheme = theme;
        mLayout = layout;
        JSONObject jProvider = layout.optJSONObject("background");
        if (jProvider != null) {
            // The built component is cast directly, so the background definition must build an
            // IBackgroundProvider.
            mProvider = (IBackgroundProvider)
                    ServiceLocator.getService(IBuilder.class).Build(ComponentDefinition.create(jProvider, theme), theme);
        } else {
            mProvider = new IBackgroundProvider() {
                @Override
                public Drawable getBackground() {
                    return null;
                }

                @Override
                public void addBackgroundChangedListener(IBackgroundProvider.IBackgroundChangedListener listener, int id) {
                }

                @Override
                public void removeBackgroundChangedListener(IBackgroundProvider.IBackgroundChangedListener listener) {

                }
            };
        }
        // Needs mLayout and mTheme, so it runs after they are assigned.
        initUIObjects();
    }

    /**
     * Creates a layout with the given background provider, without building its components
     *
     * @param theme
     * @param layout
     * @param provider
     */
    Layout(ITheme theme, JSONObject layout, IBackgroundProvider provider) {
        // This constructor skips initUIObjects, so uiObjects stays empty and getRootView gives a
        // UIRoot with no children.
        mTheme = theme;
        mProvider = provider;
        mLayout = layout;
    }

    /**
     * @return Menu definitions in layout
     */
    @Override
    public Iterable<IComponentDefinition> getMenus() {

        return new Iterable<IComponentDefinition>() {
            @Override
            public Iterator<IComponentDefinition> iterator() {

                // The menus array is looked up each time iterator() is called, so every iteration
                // starts at the first entry and creates new definitions.
                final JSONArray comps = mLayout.optJSONArray("menus");
                return new Iterator<IComponentDefinition>() {
                    int i = 0;

                    @Override
                    public boolean hasNext() {
                        // A layout without "menus" gives an empty iteration.
                        return comps != null && i < comps.length();
                    }

                    @Override
                    public IComponentDefinition next() {
                        final JSONObject obj = comps.optJSONObject(i++);
                        return ComponentDefinition.create(obj, mTheme);
                    }

                    @Override
                    public void remove() {
                        // not supported
                    }
                };
            }
        };
    }

    @Override
    public ITheme getTheme() {
        return mTheme;
    }

    @Override
    public IBackgroundProvider getBackground() {
        return mProvider;
    }

    @Override
    public IuiObjectFactory getRootView() {

        if (root == null) {
            // Example: "components": {...} that built one object returns that object as the root.
            // An array of one element, or a single object whose build returned null, gets a UIRoot
            // instead.
            if (isSingle && uiObjects.size() == 1) {
                root = uiObjects.get(0);
            } else {
                // The result stays cached in root until dispose resets it.
                root = new UIRoot();
            }
        }
        return root;
    }

    private void initUIObjects() {

        IBuilder builder = ServiceLocator.getService(IBuilder.class);

        Object comps = mLayout.opt("components");

        if (comps instanceof JSONArray) {
            JSONArray array = (JSONArray) comps;
            for (int i = 0; i < array.length(); i++) {
                JSONObject def = array.optJSONObject(i);
                if (def == null) {
                    continue;
                }
                // Array entries go through ComponentBase.buildItem, while a single object goes
                // straight to builder.Build. Entries that are not objects, or that build to null,
                // are skipped.
                IuiObjectFactory iUi = (IuiObjectFactory) ComponentBase.buildItem(def, builder, mTheme);
                if (iUi != null) {
                    uiObjects.add(iUi);
                }
            }
        }

        // If "components" is missing or of another type, neither branch runs and the layout has no
        // components.
        if (comps instanceof JSONObject) {
            isSingle = true;
            IuiObjectFactory iUi = (IuiObjectFactory) builder.Build(ComponentDefinition.create((JSONObject) comps, mTheme), mTheme);
            if (iUi != null) {
                uiObjects.add(iUi);
            }
        }
    }

    @Override
    public void dispose() {
        // Only the root is disposed. When the root is the single component, that component is
        // disposed; otherwise UIRoot disposes what it collected.
        if (root instanceof IDisposable) {
            ((IDisposable) root).dispose();
        }
        // Clearing the cache makes the next getRootView resolve the root again.
        root = null;
    }

    /**
     * Container used for arrays and for layouts without exactly one built single object. It stores
     * properties for itself and forwards each change to every child that accepts properties.
     */
    class UIRoot implements IuiObjectFactory, IPropertyContainer, IDisposable {

        protected final HashMap<String, Object> mProperties = new HashMap<String, Object>();
        private RelativeLayout layout;
        private int mId;
        HashSet<IDisposable> disposables = new HashSet<IDisposable>();

        @Override
        public Map<String, ? extends Object> getProperties() {
            return mProperties;
        }

        @Override
        public void setProperty(String name, Object value) {
            mProperties.put(name, value);
            for (IuiObjectFactory fact : uiObjects) {
                // Only children that implement IPropertyContainer receive the value.
                if (fact instanceof IPropertyContainer) {
                    ((IPropertyContainer) fact).setProperty(name, value);
                }
            }
        }

        @Override
        public Object getProperty(String name) {
            return mProperties.get(name);
        }

        @Override
        public boolean hasProperty(String key) {
            return mProperties.containsKey(key);
        }

        @Override
        public void setProperties(Map<String, ? extends Object> properties) {
            // Children receive only the map passed in, while the stored map keeps entries merged
            // from earlier calls; getView later pushes the merged map to each child.
            mProperties.putAll(properties);
            for (IuiObjectFactory fact : uiObjects) {
                if (fact instanceof IPropertyContainer) {
                    ((IPropertyContainer) fact).setProperties(properties);
                }
            }
        }

        protected Context getContext() {
            IContextProvider provider = ServiceLocator.getService(IContextProvider.class);
            return provider.getContext();
        }

        /**
         * Only the definition's id is kept; the theme and contextProvider arguments are not used.
         */
        public void init(IComponentDefinition definition, ITheme theme, IContextProvider contextProvider) {
            mId = definition.getId();
        }

        @Override
        public int getUniqueId() {
            return mId;
        }

        @Override
        public View getView() {

            // The view is built once and cached until dispose.
            if (layout != null) {
                return layout;
            }

            // Collects every disposable component the builder creates while the children build
            // their views, so dispose can release them. It is removed again once all children are
            // added.
            IOnComponentBuiltListener buildListener = new IOnComponentBuiltListener() {
                @Override
                public void onComponentBuilt(Object component) {
                    if (component instanceof IDisposable) {
                        disposables.add((IDisposable) component);
                    }
                }
            };

            IBuilder builder = ServiceLocator.getService(IBuilder.class);
            builder.addOnComponentBuiltListener(buildListener, -1);

            layout = new RelativeLayoutImp(getContext());
            // The root view gets the fixed id 580.
            layout.setId(580);
            layout.setClipChildren(true);
            layout.setClipToPadding(true);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ViewGroup group = layout;

            // With "scrollable" set, children go into a RelativeLayout inside a ScrollView whose
            // height wraps its content, placed in the full-size root.
            if (mLayout.optBoolean("scrollable")) {
                ScrollView scrollView = new ScrollView(getContext());
                scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.addView(scrollView);
                RelativeLayout vw = new RelativeLayout(getContext());
                vw.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                group = vw;
                scrollView.addView(vw);
            }

            for (IuiObjectFactory iUi : uiObjects) {
                // The merged properties are pushed before getView, so each child builds its view
                // with them.
                if (iUi instanceof IPropertyContainer) {
                    ((IPropertyContainer) iUi).setProperties(mProperties);
                }
                Logger.log(Logger.LogLevel.DEBUG, "UI Object: " + iUi.getUniqueId());
                try {
                    View vw = iUi.getView();
                    if (vw != null) {
                        // A view can have only one parent, and addView throws otherwise, so a view
                        // kept from an earlier build is detached before it is added here.
                        if (vw.getParent() != null) {
                            ((ViewGroup) vw.getParent()).removeView(vw);
                        }

                        group.addView(vw);
                    }
                } catch (Throwable e) {
                    Logger.log(Logger.LogLevel.ERROR, e);
                }
            }
            builder.removeOnComponentBuiltListener(buildListener);

            return layout;

        }

        @Override
        public void dispose() {
            // Disposes the components collected while getView ran, then empties the set so a
            // second dispose does not repeat it.
            for (IDisposable disposable : disposables) {
                disposable.dispose();
            }
            disposables.clear();
            if (layout != null) {
                layout.setBackgroundDrawable(null);
            }
            // Dropping the view makes the next getView build a new tree and collect new
            // disposables.
            layout = null;
        }

        class RelativeLayoutImp extends RelativeLayout {
            RelativeLayoutImp(Context context) {
                super(context);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // On each touch-down the focused child loses focus before the event is dispatched
                // as usual.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    View focused = getFocusedChild();
                    if (focused != null) {
                        focused.clearFocus();
                    }
                }
                return super.dispatchTouchEvent(ev);
            }

            @Override
            protected void dispatchDraw(Canvas canvas) {
                // Exceptions thrown while drawing the children are logged and not rethrown.
                try {
                    super.dispatchDraw(canvas);
                } catch (Exception ex) {
                    Logger.e(ex);
                }
            }
        }
    }
}
