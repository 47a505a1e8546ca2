package com.zalnovio.locker.components.builders;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.utils.ImageUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;

public class ExternalResources extends Resources {

    private HashMap idToName = new HashMap();
    private HashMap nameToId = new HashMap();

    private HashMap stringOverrides = new HashMap();
    
    /**
     * To improve performance and memory footprint we keep a cache of
     * the drawables that we already loaded.
     */
    private final SparseArray drawableCache = new SparseArray();

    /**
     * You MUST lock on this object if you are accessing the drawableCache map
     * or it's content.
     */
    private Object cacheLock = new Object();

    private Resources baseResources;

    @SuppressWarnings("unused")
    private Class resourceClass;
    
    private AssetManager assets;

    public ExternalResources(Resources origResource, AssetManager assets, Class resourceClass) {
        super(origResource.getAssets(), origResource.getDisplayMetrics(), origResource.getConfiguration());

        this.baseResources = origResource;
        this.assets = assets;
        this.resourceClass = resourceClass;

        try {
            Class[] classes = resourceClass.getClasses();

            for (Class itr : classes) {
                Field[] classFields = itr.getFields();
                for (Field jtr : classFields) {
                    String key = itr.getSimpleName() + "/" + jtr.getName();
                    try {
                        Integer value = jtr.getInt(null);
                        idToName.put(value, key);
                        nameToId.put(key, value);
                    } catch (IllegalAccessException e) {
                        Logger.log(LogLevel.ERROR, e.getMessage());
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log(LogLevel.ERROR, ex.getMessage());
        }
    }

    private Drawable getCachedDrawable(int id) {
        synchronized (cacheLock) {
            WeakReference ref = (WeakReference) drawableCache.get(id);
            if (ref != null) {
                Drawable.ConstantState cs = (Drawable.ConstantState) ref.get();
                if (cs != null) { // the constant state hasn't been disposed
                    return cs.newDrawable(this);
                } 
                // the constant state has been disposed.
                drawableCache.delete(id);
            }
        }
        return null;
    }

    private Drawable loadDrawableFromXml(Resources res, String name) {
        Drawable result = null;
        try {
            XmlResourceParser parser = assets.openXmlResourceParser("res/" + name + ".xml");

            result = Drawable.createFromXml(res, parser);
        } catch(Exception ex) {
            Logger.log(LogLevel.ERROR, ex.getMessage());
        }
        return result;
    }

    private static XmlResourceParser openXmlParser(AssetManager assets, String name) {
        XmlResourceParser parser = null;
        try {
            parser = assets.openXmlResourceParser("res/" + name + ".xml");
        } catch(Exception e) {
            e.printStackTrace();
            Logger.log(LogLevel.ERROR, e.getMessage());
        }
        return parser;
    }

    
    @Override
    public String getResourceName(int id) {
        Logger.log(LogLevel.INFO, "obtaining resource name");
        return baseResources.getResourceName(id);
    }

    @Override
    public String getResourceTypeName(int id) {
        return baseResources.getResourceTypeName(id);
    }

    @Override
    public String getResourceEntryName(int id) {
        return baseResources.getResourceEntryName(id);
    }
    

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        String key = name;
        int index = name.indexOf(":");
        if (index > 0) {
            key = name.substring(index + 1);
        }
        if (defType != null) {
            key = defType + "/" + key;
        }
        if (nameToId.containsKey(key)) {
            return (Integer) nameToId.get(key);
        } else {
            return baseResources.getIdentifier(name, defType, defPackage);
        }
    }

    @Override
    public java.io.InputStream openRawResource(int id) {
        if (idToName.containsKey(id)) {
            String name =  (String) idToName.get(id);
            String fullName = "res/" + name;
            
            // png, jpg ..
            try {

                String folder = name;
                int last = name.lastIndexOf("/");
                if (last > 0) {
                    folder = name.substring(0, last);
                }
                
                String canonicalName = "res/" + folder;
                String[] fileNames = assets.list(canonicalName);
                for (int i = 0; i < fileNames.length; ++i) {
                    if (fileNames[i].startsWith(fullName)) {
                        return assets.open(fileNames[i]);
                    }
                }
            } catch (IOException e) {
                Logger.log(LogLevel.ERROR, e.getMessage());
            }

            fullName = fullName + ".png";
            try {
                AssetFileDescriptor des  = assets.openNonAssetFd(fullName);
                return des.createInputStream();
            }catch (IOException ex) {
                Logger.log(LogLevel.ERROR, ex.getMessage());
            }

            fullName = "res/" + name + ".xml";
            try {
                return assets.open(fullName);
            }catch (IOException ex) {
                Logger.log(LogLevel.ERROR, ex.getMessage());
            }
        }
        return baseResources.openRawResource(id);
    }

    @Override
    public Drawable getDrawable(int id) {
        if(!this.idToName.containsKey(id)){
            return baseResources.getDrawable(id);
        }

        
        Drawable result = this.getCachedDrawable(id); 
        if(result != null){
            return result;
        }
        
        try{
        // try to get the Drawable from an XML file.
        result = loadDrawableFromXml(this, (String) idToName.get(id));
        if (result != null) return result;
        
        result = ImageUtils.getResourceImage(this, (String) idToName.get(id), null);
        
        if (result != null) return result;
        
        }finally{
            // we have just loaded a drawable if it exists add it to the cache.
            if(result != null){
                Drawable.ConstantState state = result.getConstantState();
                if(state != null){
                    synchronized (cacheLock) {
                        drawableCache.put(id, new WeakReference(state));
                    }
                }
            }
        }

        // Nothing found, fall back to base implementation (will fail with
        // exception if not found there either).
        result = baseResources.getDrawable(id);
        return result;
    }

    @Override
    public String getString(int id) {
        if (stringOverrides.containsKey(id)) {
            return (String) stringOverrides.get(id);
        }
        return baseResources.getString(id);
    }
    
    @Override
    public CharSequence getText(int id) {
        if (stringOverrides.containsKey(id)) {
            return (CharSequence) stringOverrides.get(id);
        }
        return super.getText(id);
    }
    
    @Override
    public XmlResourceParser getAnimation(int id) {
        XmlResourceParser result = null;
        if (idToName.containsKey(id)) {
            String name = (String)idToName.get(id);
            result = openXmlParser(assets, name);
            if (result != null) return result;
        }
        result = baseResources.getAnimation(id);
        return result;
    }

    @Override
    public XmlResourceParser getLayout(int id) {
        XmlResourceParser result = null;
        if (idToName.containsKey(id)) {
            String name = (String)idToName.get(id);
            result = openXmlParser(assets, name);
            if (result != null) return result;
        }
        result = baseResources.getLayout(id);
        return result;
    }

    @Override
    public XmlResourceParser getXml(int id) {
        XmlResourceParser result = null;
        if (idToName.containsKey(id)) {
            String name = (String) idToName.get(id);
            result = openXmlParser(assets, name);
            if (result != null) return result;
        }
        result = baseResources.getXml(id);
        return result;
    }

}
