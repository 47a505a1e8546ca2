/*
 * Keeps a map of named properties for a JSON-configured UI component and notifies registered
 * Runnables when it changes. onInitComplete reads the "clearProperties" flag and can build a
 * property provider from JSON that points back at this container. Every write goes through
 * setProperties, which may wipe the map, then merges the new entries and fires the listeners.
 * buildItem turns JSON fragments into child objects, and parseSpecialNotations resolves strings
 * that refer to properties, formatted text or other views.
 */
package com.zalnovio.locker.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.EventManager;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IParamsProvider;
import com.zalnovio.locker.themes.ILayout;
import com.zalnovio.locker.themes.ITheme;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A base class for any dynamic component which has the ability (to be laid out)
 * using Json fragments.
 * 
 * This inherits from the <see cref="UIObjectFactory">UIObjectFactory</see> class and implements
 * the <see cref="IPropertyContainer">IPropertyContainer </see> class to render
 * the 'view' or component accouring to the json definition as well as handling
 * property notifications.
 * 
 * This component is useful as it aggregates standard handing of calling into
 * object builders, creating objects and sharing properties
 * <see cref="IPropertyContainer">IPropertyContainer </see>
 */
public abstract class PropertyContainerComponent extends UIObjectFactory implements IPropertyContainer, IDisposable {

    // This represents all the properties available on this view
    protected final HashMap<String, Object> mProperties = new HashMap<String, Object>();

    /**
     * Each listener is keyed by itself and stored with the count given to
     * addPropertyChangedListener, so adding the same Runnable again replaces its count instead of
     * registering it twice.
     */
    protected final HashMap<Runnable, Integer> mPropertyChangedListeners = new HashMap<Runnable, Integer>();

    private IPropertyProvider propertyProvider;
    private boolean clearProperties;

    protected PropertyContainerComponent(boolean preventPersitence) {
        super(preventPersitence);
    }

    protected PropertyContainerComponent() {
    }

    public void addPropertyChangedListener(Runnable listener, int calls) {
        mPropertyChangedListeners.put(listener, calls);
    }

    public void removePropertyChangedListener(Runnable listener) {
        mPropertyChangedListeners.remove(listener);
    }

    protected void onPropertyChanged() {
        EventManager.<Runnable> runEvent(mPropertyChangedListeners, new IEventManager.Executor<Runnable>() {

            @Override
            public void Execute(Runnable event) {
                event.run();
            }
        });
    }

    @Override
    protected void onInitComplete() {
        super.onInitComplete();

        this.clearProperties = getArgs().optBoolean("clearProperties");

        JSONObject jPropertyProvider = getArgs().optJSONObject("propertyProvider");
        if (jPropertyProvider != null) {
            propertyProvider = this.<IPropertyProvider> buildItem(jPropertyProvider);
            if (propertyProvider != null) {
                propertyProvider.setContainer(this);
            }
        }
    }

    @Override
    public Object getProperty(String id) {
        return mProperties.get(id);
    }

    @Override
    public boolean hasProperty(String key) {
        return mProperties.containsKey(key);
    }

    /**
     * A single write is wrapped in a one-entry map so it takes the same clear and notify path.
     * With clearProperties on, setting b on a map holding a leaves only b.
     */
    @Override
    public final void setProperty(String id, Object data) {
        HashMap<String, Object> propMap = new HashMap<String, Object>();
        propMap.put(id, data);
        setProperties(propMap);
    }

    @Override
    public void setProperties(Map<String, ? extends Object> properties) {
        // When clearProperties is set, each update replaces the whole map instead of merging into
        // it. A null map still clears, if that is enabled, and still notifies listeners.
        if (this.clearProperties) {
            mProperties.clear();
        }
        if (properties != null) {
            mProperties.putAll(properties);
        }
        onPropertyChanged();
    }

    @Override
    public Map<String, ? extends Object> getProperties() {
        // Returns the live backing map, not a copy, so changes made through it skip the listeners.
        return mProperties;
    }

    protected <T> T buildItem(JSONObject hash) {
        return PropertyContainerComponent.<T> buildItem(hash, getManager().getBuilder(), getTheme());
    }

    public static <T> T buildItem(JSONObject hash, IBuilder builder, ITheme theme) {
        if (hash != null) {
            // A layout name takes priority. If the theme has a layout with that name, its root
            // view is returned as the item, cast unchecked to T. An unknown name or no name falls
            // back to ComponentDefinition.build.
            String sLayout = hash.optString("layout", null);
            // First, look for a layout property->
            if (sLayout != null) {
                ILayout layout = theme.getLayout(sLayout);
                if (layout != null) {
                    return (T) layout.getRootView();
                }
            }
            return (T) ComponentDefinition.build(hash, builder, theme);
        }
        return null;
    }

    public String getPropertyString(String formatOrProperty) {
        IParamsProvider provider = ServiceLocator.getService(IParamsProvider.class, new Object[0]);
        return provider.formatParams(formatOrProperty, false, new JSONObject(getProperties()));
    }

    public Object getComponentValue(String id) {
        // The id must be a decimal view id, or parseInt throws NumberFormatException. The view is
        // searched from the root of this component's view.
        int nid = Integer.parseInt(id);
        View root = getView().getRootView();
        View vw = root.findViewById(nid);
        // CheckBox is tested first because it is itself a TextView. A check box yields a Boolean,
        // other text views yield their CharSequence, and anything else or a missing view yields
        // null.
        if (vw instanceof CheckBox) {
            return ((CheckBox) vw).isChecked();
        } else if (vw instanceof TextView) {
            return ((TextView) vw).getText();
        }
        return null;
    }

    protected Object parseSpecialNotations(String value) {
        // The checks run in this order, so "$${@x}" is a property lookup of "{@x}", not formatted
        // text. "$$name" returns the property name, "##12" reads view 12, and other strings come
        // back unchanged.
        if (value.startsWith("$$")) {
            // This is a property reference that is dynamic
            return getProperty(value.substring(2));
        } else if (value.contains("{@")) {
            return getPropertyString(value);
        } else if (value.startsWith("##")) {
            return getComponentValue(value.substring(2));
        }
        return value;
    }

    @Override
    public void dispose() {
        super.dispose();

        mPropertyChangedListeners.clear();

        if (propertyProvider != null) {
            propertyProvider.setContainer(null);
            if (propertyProvider instanceof IDisposable) {
                ((IDisposable) propertyProvider).dispose();
            }
        }

        if (mProperties != null) {
            mProperties.clear();
        }
    }
}
