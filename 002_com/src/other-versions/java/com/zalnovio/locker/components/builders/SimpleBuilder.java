package com.zalnovio.locker.components.builders;

import android.content.Context;
import android.content.res.Resources;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IBuilder;
import com.zalnovio.locker.components.IClassDefinition;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.IInitializable;
import com.zalnovio.locker.manager.IContextProvider;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.widgets.IDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SimpleBuilder implements IBuilder {
    /**
     * Store the class name to class so we don't have to run reflection every time.
     */
    private static final HashMap classCache = new HashMap();

    private HashMap themeItems;
    
    public SimpleBuilder() {
        themeItems = new HashMap();
    }
    

    @Override
    public Object Build(IComponentDefinition componentInstance, ITheme parent) {
        // build object here.

        try {
            Class itemClass = this.getClass(componentInstance, parent);
            if (itemClass == null) {
                return null;
            }

            Object item = itemClass.newInstance();
            this.registerThemeItem(parent, item);
            if (item instanceof IInitializable) {
                ((IInitializable) item).init(componentInstance, parent,
                        new RebuildCallback(this, itemClass));
            }
            return item;
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public Class getClass(IClassDefinition definition, ITheme component) {
        Class result = null;

        try {
            String name = definition.getClassName();
            if (classCache.containsKey(name)) {
                result = (Class) classCache.get(name);
            } else {
                result = this.getClass().getClassLoader().loadClass(name);
                if (name.length() > 60) {
                    Logger.w("Very long class name : " + name);
                }
                classCache.put(name, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
    
    @Override
    public Resources getResources(Class resourceClass) {
        IContextProvider icp = ServiceLocator.getService(IContextProvider.class);
        Context context = icp.getContext();
        Resources res = context.getResources();
        return res;
    }
    

    /**
     * Registers an item belonging to the given theme, so that it can be disposed
     * of when the theme gets unloaded.
     */
    private synchronized void registerThemeItem(ITheme theme, Object item) {
        if (item instanceof IDisposable) {
            IDisposable disposable = (IDisposable) item;
            List items = (List) themeItems.get(theme);
            if (items == null) {
                themeItems.put(theme, items = new ArrayList());
            }
            items.add(disposable);
        }
    }

    /**
     * Disposes the items belonging to the given theme.
     */
    @Override
    public void disposeThemeItems(ITheme theme) {
        List items = (List) themeItems.get(theme);
        if (items != null) {
            for (Object object : items) {
                IDisposable disposable = (IDisposable) object;
                if (disposable != null) {
                    disposable.dispose();
                }
            }
            themeItems.remove(theme);
        }
    }

    @Override
    public void clearCache() {
        classCache.clear();
    }

    @Override
    public String getRootPackageName(Class c)
    {
        String packageName = c.getPackage().getName();
        return packageName;
    }
}
