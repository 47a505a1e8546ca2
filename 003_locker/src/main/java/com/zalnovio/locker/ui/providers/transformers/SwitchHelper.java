/*
 * Builds a lookup table from configuration and selects an item by a test value. The constructor
 * reads the "test" field name and the "matches" array. Each match's "value" becomes a key, or,
 * when it is a JSON object, the value of a provider built from it does; the factory builds the
 * item stored under that key. match reads the test field from a map or a JSON object, and
 * matchItem resolves it using the special keys "$$null" and "$$exists" as fallbacks.
 */
package com.zalnovio.locker.ui.providers.transformers;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.IValueProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SwitchHelper<T> {

    public interface Factory<T>{
        public T build(JSONObject entry);
    }


    /**
     * Default factory: builds the component described under the given key of each match entry,
     * returning null when no definition can be created from it.
     */
    static <T> Factory<T> builder(final String key, final ITheme theme){
        return new Factory<T>() {
            @Override
            public T build(JSONObject entry) {
                IBuilder builder = ServiceLocator.getService(IBuilder.class);
                ComponentDefinition definition = ComponentDefinition.create(entry.optJSONObject(key), theme);
                return definition != null ? builder.<T>Build(definition, theme) : null;
            }
        };
    }

    private final Map<Object, T> map = new HashMap<Object, T>();
    private final String testKey;

	public SwitchHelper(JSONObject args, ITheme theme, String key){
        this(args, theme, builder(key, theme));
	}

    public SwitchHelper(JSONObject args, ITheme theme, Factory<T> factory){
        IBuilder builder = ServiceLocator.getService(IBuilder.class);
        testKey = args.optString("test");
        JSONArray jMatches = args.optJSONArray("matches");
        if (jMatches != null){
            for(int i = 0 ; i < jMatches.length();i++){
                JSONObject entry = jMatches.optJSONObject(i);
                if (entry != null){
                    Object key = entry.opt("value");
                    // A provider's value is read once here, so the key is fixed at construction
                    // time.
                    if (key instanceof JSONObject){
                        IValueProvider provider = ComponentDefinition.build((JSONObject)key, builder, theme);
                        if (provider != null){
                            key = provider.getValue();
                        }
                    }
                    T item = factory.build(entry);
                    // Matches whose item cannot be built are dropped, and a repeated value keeps
                    // the item from the later entry.
                    if (item != null){
                        map.put(key, item);
                    }
                }
            }
        }
    }

    public T match(Map<String, Object> object) {
        Object key = object.get(testKey);
        return matchItem(key);
    }

    public T match(JSONObject object) {
        Object key = object.opt(testKey);
        return  matchItem(key);
    }


    /**
     * Example: with keys "a" and "$$exists", the key "a" gets its own item, "b" gets the
     * "$$exists" item, and null gets only the "$$null" item, or null if there is none.
     */
    public T matchItem(Object key) {
        T transformer;
        if (key == null){
            transformer = map.get("$$null");
        }
        else{
            transformer = map.get(key);
            if (transformer == null){
                transformer = map.get("$$exists");
            }
        }
        return transformer;
    }
}
