/*
 * Resources that answer ids from a given R class out of a separate AssetManager and pass every
 * other request to a base Resources. The constructor reflects over the R class's nested classes to
 * map each int id to and from its "type/name" key, such as "drawable/icon". Drawable, raw, layout,
 * animation and XML lookups check the id map first. They then try the external assets under res/
 * and fall back to the base object when the id is unknown or nothing loads. getIdentifier uses the
 * name map in reverse, and loaded drawables are cached weakly by id.
 */
package com.zalnovio.locker.components.builders;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.util.SparseArray;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.utils.ImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;

public class ExternalResources extends Resources {
    Resources baseResource;
    AssetManager assetManager;
	Class<?> rClass;
    /**
     * Maps id to "type/name" and is filled once in the constructor; names is its inverse. A
     * repeated id keeps the last name seen.
     */
    final HashMap<Integer, String> maps = new HashMap<Integer, String>();
    final HashMap<String, Integer> names = new HashMap<String, Integer>();
    final HashMap<Integer, String> stringHashMap = new HashMap<Integer, String>();
    /**
     * Holds weak references to ConstantState so cached drawables can still be collected; access is
     * guarded by mTmpValue.
     */
    private final SparseArray<WeakReference<Drawable.ConstantState>> mDrawableCache = new SparseArray<WeakReference<Drawable.ConstantState>>();
    final Object mTmpValue = new Object();
    
    public ExternalResources(Resources baseResource, AssetManager assetManager, Class<?> rClass) {
        // The superclass gets the base object's assets, so methods not overridden here read the
        // base package rather than assetManager.
        super(baseResource.getAssets(), baseResource.getDisplayMetrics(), baseResource.getConfiguration());
        this.baseResource = baseResource;
        this.assetManager = assetManager;
    	this.rClass = rClass;

        try {
            for (Class<?> cls : rClass.getClasses()) {
                for (Field fld : cls.getFields()) {
                	String name = cls.getSimpleName() + "/" + fld.getName();
                    try {
                        // getInt(null) reads a static int field. Array fields such as styleable
                        // entries throw IllegalArgumentException and are skipped with a log entry.
                        Integer id = fld.getInt(null);
                        this.maps.put(id, name);
                        this.names.put(name, id);
                    } catch (IllegalAccessException | IllegalArgumentException e) {
                    	Logger.log(LogLevel.ERROR, e.getMessage());
					}
                }
            }
        } catch (Exception e) {
        	Logger.log(LogLevel.ERROR, e.getMessage());
        }
    }
    
    /**
     * Each hit builds a new Drawable from the shared state with this object as its Resources. A
     * cleared reference is deleted so the slot can be filled again.
     */
    private Drawable getCachedDrawable(int key) {
        synchronized (mTmpValue) {
        	WeakReference<ConstantState> wr = mDrawableCache.get(key);
            if (wr != null) {
                ConstantState entry = wr.get();
                if (entry != null) {
                    return entry.newDrawable(this);
                } else {
                    mDrawableCache.delete(key);
                }
            }
            return null;
        }
    }
    
    /**
     * Inflates res/<type>/<name>.xml from the external assets against the given Resources. Any
     * failure, such as an id that has no XML file, yields null.
     */
    private Drawable getShape(Resources baseResource, String path) {
    	Drawable dr = null;
    	try {
    		XmlResourceParser parser = this.assetManager.openXmlResourceParser("res/" + path + ".xml");
    		dr = Drawable.createFromXml(baseResource, parser);
    	} catch (Exception e) {
    		Logger.log(LogLevel.ERROR, e.getMessage());
    	}
    	return dr;
    }    
    
    /**
     * Shared by getAnimation, getLayout and getXml. It returns null on failure so those methods
     * fall back to the base resources.
     */
    static XmlResourceParser getResourceParser(AssetManager assetManager, String path) {
    	XmlResourceParser parser = null;
    	try {
    		parser = assetManager.openXmlResourceParser("res/" + path + ".xml");
    	} catch (Exception e) {
    		e.printStackTrace();
    		Logger.log(LogLevel.ERROR, e.getMessage());
    	}
    	return parser;
    }    
    
	private static Field getField(Class<?> cls, String fieldName) {
		Field field = null;
		Field[] declaredFields = cls.getDeclaredFields();
		for (Field f : declaredFields) {
			if (!f.isAccessible()) {
				f.setAccessible(true);
			}
	        if (f.getName().equals(fieldName)) {
	        	field = f;
	        	break;
	        }
		}
		return field;
	}    

    @Override
    public String getResourceName(int resid) throws NotFoundException {
    	Logger.log(LogLevel.INFO, "obtaining resource name");
        return baseResource.getResourceName(resid);
    }
    
    @Override
    public String getResourceTypeName(int resid) throws NotFoundException {
		return baseResource.getResourceTypeName(resid); 
    }
    
    @Override
    public String getResourceEntryName(int resid) throws NotFoundException {
		return baseResource.getResourceEntryName(resid);
    }
    
    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
    	
    	// Example: "com.app:drawable/icon" with no type becomes "drawable/icon", and "icon" with
    	// type "drawable" gives the same key. A colon at index 0 is not stripped.
    	String testName = name;
    	int iPos = testName.indexOf(":");
    	if (iPos > 0)
    		testName = testName.substring(iPos+1);
    	
    	if (defType != null) 
    		testName = defType + "/" + testName;
    	
    	if (this.names.containsKey(testName))
            return this.names.get(testName);
        
        else {
            // The base lookup receives the name as passed, with any prefix still included.
            return this.baseResource.getIdentifier(name, defType, defPackage);
        }
    }
    

    @Override
    public InputStream openRawResource(int id) throws NotFoundException {
        if (this.maps.containsKey(id)) {
        	
        	// try and find raw image
        	String path = this.maps.get(id);
            // Example: "raw/chime" gives fullPath "res/raw/chime" and directory "res/raw". The
            // first listed file whose path starts with "res/raw/chime", such as "chime.ogg", is
            // opened.
            String fullPath = "res/" + path;
            int iPos = path.lastIndexOf("/");
            
            // remove file name from path
            if (iPos > 0)
            	path = path.substring(0, iPos);
            path = "res/" + path;

            try {
            	
                // list() and open() read the assets tree. A failed listing is only logged, and
                // lookup moves on to the fixed extensions.
                for (String filename : this.assetManager.list(path)) {
                	String listedPath = path + "/" + filename;
                	if (listedPath.startsWith(fullPath)) {
                		return this.assetManager.open(listedPath);
                	}
                }
            } catch (IOException e) {
            	Logger.log(LogLevel.ERROR, e.getMessage());
            } 
            
            String testPath = fullPath + ".png";
            
            try {
            	// openNonAssetFd reads package files outside assets/, so the .png is looked for
            	// there before an .xml is tried as an asset.
            	AssetFileDescriptor fd = this.assetManager.openNonAssetFd(testPath);
            	return fd.createInputStream();
            } catch (IOException e) {
            	Logger.log(LogLevel.ERROR, e.getMessage());
            	
            	try {
            		testPath = fullPath + ".xml";
                	return this.assetManager.open(testPath);
            	} catch (IOException e1) {
            		Logger.log(LogLevel.ERROR, e1.getMessage());
            	}
            }
        }
        // Reached when the id is unknown or all three attempts fail.
        return baseResource.openRawResource(id);
    }
    
    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        if (this.maps.containsKey(id)) {
        	Drawable res = getCachedDrawable(id);
        	
        	if (res == null) {
        		
                try {
                	// try and load the drawable from the external assets
                	String name = this.maps.get(id);
                	// Passing this lets references inside the XML resolve through these overrides.
                	res = getShape(this, name);
                	if (res != null) return res; // return on success
                	
                	// Only if both getShape and ImageUtils return null is the base drawable
                	// returned.
                	res = ImageUtils.getResourceImage(this, name, null);
	        		if (res != null) {
	        		   return res;
	        		} else {
	        			return this.baseResource.getDrawable(id);
	            	}
	        	} finally {
	        		// finally runs after the return value is chosen. A drawable from getShape or
	        		// ImageUtils is cached, while the base fallback leaves res null and is not
	        		// cached. Drawables without a ConstantState are never cached.
	        		if (res != null) {
	        			ConstantState cs = res.getConstantState();
		               	if (cs != null) {
		               		synchronized (mTmpValue) {
		                   		mDrawableCache.put(id, new WeakReference<ConstantState>(cs));
		               		}
		               	}
	        		}
	        	}
	        }
            // Reached only on a cache hit.
            return res;
        }
        return this.baseResource.getDrawable(id);
    }    
    
    /**
     * Opens res/<path> as a non-asset file, so path must include its extension; it logs and
     * returns null if the file cannot be opened.
     */
    static InputStream getDrawableStream(AssetManager assetManager, String path) {
    	InputStream iStream = null;
    	try {
    		AssetFileDescriptor fd = assetManager.openNonAssetFd("res/" + path);
    		iStream = fd.createInputStream();
    	} catch (IOException e) {
    		Logger.log(LogLevel.ERROR, e.getMessage());
    	}
    	return iStream;
    }

    @Override
    public String getString(int id) throws NotFoundException {
        if (this.stringHashMap.containsKey(id))
            return this.stringHashMap.get(id);
        else {
            return this.baseResource.getString(id);
        }
    }
    
    @Override
    public CharSequence getText(int id) throws NotFoundException {
    	if (this.stringHashMap.containsKey(id))
            return this.stringHashMap.get(id);
        else {
            return super.getText(id);
        }
    }

    @Override
    public XmlResourceParser getAnimation(int id) throws NotFoundException {
    	if (this.maps.containsKey(id)) {
    		XmlResourceParser xParser = getResourceParser(this.assetManager, this.maps.get(id));
    		if (xParser != null) 
    			return xParser;
    	}
    	return baseResource.getAnimation(id);
    }    
    
    @Override
    public XmlResourceParser getLayout(int id) throws NotFoundException {
    	if (this.maps.containsKey(id)) {
    		XmlResourceParser xParser = getResourceParser(this.assetManager, this.maps.get(id));
    		if (xParser != null) 
    			return xParser;
    	}
    	return baseResource.getLayout(id);
    }    
    
    @Override
    public XmlResourceParser getXml(int id) throws NotFoundException {
    	if (this.maps.containsKey(id)) {
    		XmlResourceParser xParser = getResourceParser(this.assetManager, this.maps.get(id));
    		if (xParser != null) 
    			return xParser;
    	}
    	return baseResource.getXml(id);
    }        
}
