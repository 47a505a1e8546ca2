/*
 * Reads a theme packed as a zip archive. manifest.json supplies the id, name, version, packed
 * packages and preload component definitions. properties.json is flattened into dotted parameter
 * keys whose values pass through UnitHelper. getStream maps each FileType to a folder or fixed
 * entry name inside the archive. Parsed layout JSON and decoded bitmaps are cached behind weak
 * references, each cache guarded by its own lock. Fonts are held strongly, guarded by the
 * synchronized getFont. dispose empties the caches and lists and drops the manifest.
 */
package com.zalnovio.locker.themes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.UnitHelper;
import com.zalnovio.locker.ui.IDisplayFormat;
import com.zalnovio.locker.utils.ImageUtils;
import com.sellalia.SvgDrawable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZipTheme implements ITheme {
	private final ZipFile zipFile;
	/**
	 * Filled from the manifest in the constructor only; stays empty when the manifest is missing
	 * or unreadable.
	 */
	private ArrayList packages = new ArrayList();
	private ArrayList preloadComponents = new ArrayList();
	private JSONObject manifest;
	/**
	 * Typefaces by font file name; kept strongly, unlike the weakly held caches, and only touched
	 * inside synchronized getFont or dispose.
	 */
	private HashMap fonts = new HashMap(); 
	private final File file;
	/**
	 * Flattened property values keyed by dotted paths such as "clock.size", already converted
	 * through UnitHelper.
	 */
	private final HashMap parameters = new HashMap();
	/**
	 * Layout file name to a WeakReference of its parsed JSONObject, guarded by cacheLock.
	 */
	private final HashMap layoutCache = new HashMap();
	//Used to synchronize caches
	private final Object cacheLock = new Object();
	private final Object drawableCacheLock = new Object();
	/**
	 * File name to a WeakReference of a bitmap's ConstantState, guarded by drawableCacheLock; each
	 * hit builds a new Drawable from that state.
	 */
	private final HashMap drawableCache = new HashMap();
	/**
	 * Set by loadProperties from dpi_multiplier, or from UnitHelper.toPixels(1) when that yields
	 * nothing or zero.
	 */
	private float pixelMultiplier;
	
	public ZipTheme(ZipFile zip){
		zipFile = zip;
		file = new File(zip.getName());
		// readJson returns null for a missing or unparsable manifest; packages and preloads are
		// then skipped, but properties are still loaded.
		this.manifest = readJson(ITheme.FileType.MANIFEST, null);
		if (this.manifest != null){
			loadPackages();
			loadPreloads();
		}
		loadProperties();
	}

	private void loadProperties(){
		// ROOT reaches getStream's default case, so the file name is used as is at the archive
		// root.
		JSONObject params = this.readJson(FileType.ROOT, "properties.json");
		if (params != null){
			this.flattenProperties("", params);
			// Only existing keys are overwritten while iterating, which is not a structural change
			// to the HashMap, so the iteration stays valid.
			for(Map.Entry entry : (Set<Map.Entry>) this.parameters.entrySet()){
				this.parameters.put(entry.getKey(), UnitHelper.getUnit(entry.getValue(), this));
			}
		}
		
		// getParameter already returns a converted value, which is passed through UnitHelper again
		// and must come back as a Number for this cast.
		Number multiplier = (Number)UnitHelper.getUnit(getParameter("dpi_multiplier"), this);
		if (multiplier != null)
			this.pixelMultiplier = multiplier.floatValue();
		
		//We could not get the multiplier set value, set it manually here
		if (this.pixelMultiplier == 0){
			this.pixelMultiplier = UnitHelper.toPixels(Float.valueOf(1)).floatValue();
		}
	}
	
	/**
	 * Nested objects add their key plus a dot to the prefix and arrays are dropped;
	 * {"clock":{"size":12},"tags":[1]} yields only "clock.size" mapped to 12.
	 */
	private void flattenProperties(String parameterPrefix, JSONObject properties){
		Iterator<String> keys = properties.keys();
		while(keys.hasNext()){
			String key = keys.next();
			Object value = properties.opt(key);
			if (value instanceof JSONObject){
				this.flattenProperties(parameterPrefix + key + ".", (JSONObject)value);
			}
			else if (!(value instanceof JSONArray))
				this.parameters.put(parameterPrefix + key, value);
		}
	}
	
	/**
	 * Returns null when the archive cannot be opened; the error message is logged.
	 */
	public static ZipTheme fromFile(File file){
		try{
			ZipFile zip = new ZipFile(file);
			return new ZipTheme(zip);
		}catch(IOException ex){
			Logger.log(LogLevel.ERROR, ex.getMessage());
			return null;
		}
	}
	
	/**
	 * Lines are joined without separators before parsing. Any failure, whether reading or JSON, is
	 * printed and gives null, as does a missing entry.
	 */
	private JSONObject readJson(ITheme.FileType type, String fileName){
		JSONObject json = null;
		try {
			InputStream manifestStream = this.getStream(type, fileName);
			if (manifestStream != null){
				StringBuilder strBuilder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(manifestStream));
				String line;
				while((line = reader.readLine()) != null){
					strBuilder.append(line);
				}
				String manifestContent = strBuilder.toString();
				json = new JSONObject(manifestContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json; 
	}
	
	/**
	 * Entries lacking packageUrl or packageName are skipped; a missing version defaults to 0.
	 */
	private void loadPackages(){
		JSONArray packagesSet = manifest.optJSONArray("packages");
		
		if (packagesSet != null){
			for(int i=0; i<packagesSet.length(); i++){
				JSONObject packageJson = packagesSet.optJSONObject(i);
				if (packageJson != null){
					String url = packageJson.optString("packageUrl", null);
					String name = packageJson.optString("packageName", null);
					double version = packageJson.optDouble("version", 0);
					if (url != null && name != null)
						this.packages.add(new PackedPackage(this, name, version, url));
				}
			}
		}
	}
	private void loadPreloads(){
		JSONArray preloadsSet = manifest.optJSONArray("preloads");
		
		if (preloadsSet != null){
			for(int i=0; i<preloadsSet.length(); i++){
				JSONObject preload = preloadsSet.optJSONObject(i);
				if (preload != null){
					this.preloadComponents.add(new ComponentDefinition(preload));
				}
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.themes.ITheme#getVersion()
	 */
	public double getVersion() {
		// optDouble without a fallback yields NaN when the key is absent, and NaN never compares
		// equal in equals below.
		return manifest.optDouble("version");
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.themes.ITheme#getId()
	 */
	public UUID getId() {
		String id = manifest.optString("id", null);
		// A present but malformed id makes UUID.fromString throw IllegalArgumentException.
		return id != null ? UUID.fromString(id) : null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.themes.ITheme#getName()
	 */
	public String getName() {
		return manifest.optString("name", null);
	}
	
	/**
	 * Entries whose JSON has been garbage-collected are removed on lookup, so the map does not
	 * keep dead references.
	 */
	private JSONObject getCachedLayoutJson(String fileName){
		synchronized (this.cacheLock) {
			WeakReference ref = (WeakReference)this.layoutCache.get(fileName);
			if (ref != null){
				JSONObject layout = (JSONObject)ref.get();
				if (layout != null)
					return layout;
				else
					this.layoutCache.remove(fileName);
			}	
		}
		return null;
		
	}
	
	/**
	 * newDrawable gives each caller its own Drawable sharing the cached bitmap, so bounds or
	 * density set by one caller do not affect another.
	 */
	private Drawable getCachedDrawable(String fileName) {
		synchronized (this.drawableCacheLock) {
			WeakReference ref = (WeakReference)this.drawableCache.get(fileName);
			if (ref != null){
				Drawable.ConstantState cached = (Drawable.ConstantState)ref.get();
				if (cached != null)
					return cached.newDrawable();
				else
					this.drawableCache.remove(fileName);
			}	
		}
		return null;	
	}
	
	/**
	 * Mutates and returns the same instance; without a format or max DPI the drawable's density is
	 * left as decoded.
	 */
	private static BitmapDrawable applyDensity(BitmapDrawable drawable, IDisplayFormat format){
		if (format != null && format.getMaxDPI() != null){
			drawable.setTargetDensity(format.getMaxDPI().intValue());
		}
		return drawable;
	}
	
	public Drawable getBitmap(String fileName, IDisplayFormat format) {
		BitmapDrawable drawable = null;
		Drawable cached = null;
		cached = getCachedDrawable(fileName);
		// Only bitmap states are ever cached, so a hit is a BitmapDrawable and gets the caller's
		// density applied again.
		if (cached instanceof BitmapDrawable){
			return applyDensity((BitmapDrawable) cached, format);
		}
		else{
			try {
				InputStream inputStream = getStream(ITheme.FileType.IMAGE, fileName);
				if (inputStream != null){				
					try{
						if (fileName.endsWith(".svg")){
							// SVG drawables are built fresh on every call and never cached, and no
							// density is applied to them.
							SvgDrawable svgDrawable = new SvgDrawable(null, inputStream);
							svgDrawable.setScaleType(ImageView.ScaleType.FIT_CENTER);
							return svgDrawable;
						}
						else{
							Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
							drawable = new BitmapDrawable(bitmap);
							
							//Make sure we respect the max DPI for the bitmap images
							applyDensity(drawable, format);
							
							Drawable.ConstantState constantState = drawable.getConstantState();
							if (constantState != null){
								synchronized (this.drawableCacheLock) {
									this.drawableCache.put(fileName, new WeakReference(constantState));
								}
							}
						}
					}catch(OutOfMemoryError ex){
						Logger.log(LogLevel.ERROR, "Error on ZipTheme:getBitmap. " + ex);
						return null;
					}finally{
						inputStream.close();
					}
				}else{
					return null;
				}
			} catch (IOException ex) {
				Logger.log(LogLevel.WARNING, "can't open the file " + fileName + " " + ex.getMessage() + " .did you set the correct path?");
				return null;
			}
		}
		return (Drawable) drawable;
	}

	/**
	 * Typeface.createFromFile needs a file path, so the font entry is copied to a temp file in the
	 * cache dir and deleted once loaded. Failures are not cached, so the next call tries again.
	 */
	public synchronized Typeface getFont(Context context, String fileName){
		if (this.fonts.containsKey(fileName)){
			return (Typeface) this.fonts.get(fileName);
		}
		else{
			try{
				File cacheDir = context.getCacheDir();
				InputStream inputStream = getStream(ITheme.FileType.FONT, fileName);
				File tempFile = File.createTempFile(fileName, "font", cacheDir);
				FileOutputStream fos = new FileOutputStream(tempFile);
				
				ImageUtils.copy(inputStream, fos);
				fos.close();
				Typeface typeface = Typeface.createFromFile(tempFile);
				tempFile.delete(); 
				
				this.fonts.put(fileName, typeface);
				return typeface;
			}catch(IOException ex){
				Logger.log(LogLevel.ERROR, ex);
				return null;
			}
		}
	}
	
	public ILayout getLayout(String fileName){
		// A cache hit skips reading and parsing, but a new Layout is still built on each call.
		JSONObject layoutJson = getCachedLayoutJson(fileName); 
		
		if (layoutJson == null)
			layoutJson = readJson(ITheme.FileType.LAYOUT, fileName); 
		Layout layout = null;
		if (layoutJson != null){
			layout = new Layout(this, layoutJson);
			if (layoutJson != null)
			{
				synchronized (this.cacheLock) {
					// The entry is written after every successful lookup, so a collected reference
					// is replaced the next time the layout is read.
					this.layoutCache.put(fileName, new WeakReference(layoutJson));
				}
			}
		}
			
		return layout;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.themes.ITheme#getStream(com.zalnovio.locker.themes.ITheme.FileType, java.lang.String)
	 */
	public InputStream getStream(ITheme.FileType type, String fileName) throws IOException {
		// Builds the entry path from the type; for example IMAGE with "bg.png" becomes
		// "images/bg.png". SCREENSHOT, MANIFEST and WIDGETS ignore fileName. Returns null when the
		// entry is absent, and the caller must close the returned stream.
		ZipFile file = this.zipFile;
		String fullFileName = "";
		InputStream stream = null;
		switch(type){
		case IMAGE:
			fullFileName = "images/" + fileName;
			break;
		case SOUND:
			fullFileName = "sounds/" + fileName;
			break;
		case PACKAGE:
			fullFileName = "packages/" + fileName;
			break;
		case LAYOUT:
			fullFileName = "layouts/" + fileName;
			break;
		case FONT:
			fullFileName = "fonts/" + fileName;
			break;
		case SCREENSHOT:
			fullFileName = "screenshot.jpg";
			break;
		case MANIFEST:
			fullFileName = "manifest.json";
			break;
		case WIDGETS:
			fullFileName = "widgets.library.json";
			break;
		default:
			fullFileName = fileName;
			break;
		}

		ZipEntry entry = file.getEntry(fullFileName);
		if (entry != null){
			stream = file.getInputStream(entry);
			return stream;
		}
		return null;
	}
		
	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.themes.ITheme#getPackages()
	 */
	public Collection getPackages(){
		return packages;
	}
	public InputStream getPackageStream(IPackedPackage packed){
		//We will register packages later when theme has been activated
		InputStream stream = null;
		try {
			// The package URL from the manifest is looked up as an entry under packages/; the
			// result is null when it is missing or on an I/O error.
			stream = this.getStream(FileType.PACKAGE, packed.getPackageUrl());
		} catch (IOException e) {
			Logger.log(LogLevel.ERROR, e);
		}
		return stream;
	}
	
	public Iterable getPreloadComponents(){
		return this.preloadComponents; 
	}
	/**
	 * Overloads rather than overrides Object.equals, so collections and hash maps never call it.
	 */
	public boolean equals(ITheme other){
		return this.getId().equals(other.getId()) && this.getVersion() == other.getVersion();
	}
	public Object getParameter(String property){
		return this.parameters.get(property);
	}
	
	public float getPixelMultiplier(){
		return this.pixelMultiplier;
	}
	
	@Override
	public String toString(){ 
		return "ZipTheme{" + this.getName() +"}";
	}
	
	/**
	 * Parameters and the pixel multiplier are kept; only the caches, the manifest and the package
	 * and preload lists are released.
	 */
	public void dispose(){
		this.drawableCache.clear();
		this.layoutCache.clear();
		this.fonts.clear();
		this.manifest = null;
		this.preloadComponents.clear();
		this.packages.clear();
		
	}
}
