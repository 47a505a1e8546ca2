/*
 * Opens a theme packaged as a zip archive and serves its parts. The constructor reads
 * manifest.json for packages, preloads and the layout id map, then reads properties.json,
 * flattening it into dotted keys, deriving the pixel multiplier and converting every value through
 * UnitHelper. All file access goes through getStream, which turns a FileType and name into an
 * entry path with getEntry. Parsed layouts and decoded bitmaps sit in weak-reference caches, each
 * guarded by its own lock object, while fonts are cached strongly inside a synchronized method.
 * dispose clears the caches and the manifest, after which the manifest getters can no longer be
 * used.
 */
package com.zalnovio.locker.themes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.UnitHelper;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.IDeviceInfo;
import com.zalnovio.locker.manager.IdleTimerManager;
import com.zalnovio.locker.ui.IDisplayFormat;
import com.zalnovio.locker.utils.ImageUtils;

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
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * contains all the theme info as well as convenience getters for the theme parts
 */

public class ZipTheme implements ITheme {

    /**
     * The open archive that every stream in this class is read from.
     */
    private final ZipFile mFile;
    private final File mPath;
    private JSONObject mManifest;
    private ArrayList<IPackedPackage> mPackages = new ArrayList<IPackedPackage>();
    private ArrayList<IComponentDefinition> mPreloads = new ArrayList<IComponentDefinition>();
    private HashMap<String, Typeface> mTypefaces = new HashMap<String, Typeface>();

    /**
     * Ratio of the display width to the theme's design width; for example, a 1080 px wide display
     * with the default base of 480 gives 2.25, so device.width becomes 480.
     */
    float pixelMultiplier;
    private final HashMap<String, Object> properties = new HashMap<String, Object>();

    /**
     * Maps layout ids to file names under layouts/; ids 1 and 2 get default names only when a
     * manifest exists, and manifest entries may overwrite them.
     */
    private HashMap<Integer, String> layoutMaps = new HashMap<Integer,String>();
    /**
     * Weak references let a parsed layout be collected once no caller holds it; guarded by
     * mLayoutLock.
     */
    private final HashMap<String, WeakReference<JSONObject>> mLayouts = new HashMap<String, WeakReference<JSONObject>>();
    private final Object mLayoutLock = new Object();
    /**
     * Lock object for mDrawableCache.
     */
    private final Object mTmpValue = new Object();
    /**
     * Holds ConstantState rather than Drawable, so each cache hit yields a fresh Drawable that
     * shares the decoded bitmap.
     */
    private final HashMap<String, WeakReference<Drawable.ConstantState>> mDrawableCache = new HashMap<String, WeakReference<Drawable.ConstantState>>();

    /**
     * loadManifest runs before loadProperties, so while ComponentDefinition.create runs for the
     * preloads, getParameter still returns null for every key.
     */
    public ZipTheme(ZipFile file) {
        this.mFile = file;
        this.mPath = new File(file.getName());

        loadManifest();
        loadProperties();
    }

    /**
     * Chooses the multiplier in order: dpi_multiplier if set, else display width divided by
     * base_resolution (for example 1440 / 720 = 2.0), else display width divided by 480.
     */
    private void loadProperties() {
        JSONObject props = getJSON(FileType.ROOT, "properties.json");
        IDeviceInfo deviceInfo = ServiceLocator.getService(IDeviceInfo.class);
        if (props != null) {
            addProperties("", props);

            // check for theme timeout settings
            Boolean lockToTheme = (Boolean) this.getParameter("idleTimeout");
            IdleTimerManager idleTimerManager = ServiceLocator.getService(IdleTimerManager.class);
            Context context = ServiceLocator.getService(IContextProvider.class).getContext();
            idleTimerManager.setEnabled(context, lockToTheme != null && lockToTheme);
        }

            // This runs whether or not properties.json was found, so a theme without it still
            // falls back to the 480 base.
            Number em = (Number) UnitHelper.getUnit(this.getParameter("dpi_multiplier"), this);
            if (em != null) {
                pixelMultiplier = em.floatValue();
            } else {
                //fall back to base_resolution
                Number base_resolution = (Number) UnitHelper.getUnit(this.getParameter("base_resolution"), this);
                if (base_resolution != null) {
                    pixelMultiplier = deviceInfo.getDisplayWidth() / base_resolution.floatValue();
                } else {
                    pixelMultiplier = deviceInfo.getDisplayWidth() / 480f;
                }
            }

            // Device dimensions are stored in theme units (pixels divided by the multiplier),
            // while the DPI is stored raw.
            properties.put("device.width", deviceInfo.getDisplayWidth() / pixelMultiplier);
            properties.put("device.height", deviceInfo.getDisplayHeight() / pixelMultiplier);
            properties.put("device.dpi", deviceInfo.getDisplayDPI());

            //the dimensions and distances are converted through UnitHelper.
            for (Map.Entry<String, Object> val : properties.entrySet()) {
                properties.put(val.getKey(), UnitHelper.getUnit(val.getValue(), this));
            }
    }

    /**
     * Flattens nested objects into dotted keys; for example, {"clock":{"size":12}} becomes
     * "clock.size" = 12. Array values are dropped.
     */
    private void addProperties(String key, JSONObject obj) {
        for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
            String name = it.next();
            Object val = obj.opt(name);
            if (val instanceof JSONObject) {
                addProperties(key + name + ".", (JSONObject) val);
            } else if (!(val instanceof JSONArray)) {
                properties.put(key + name, val);
            }
        }
    }

    /**
     * Returns null, after logging, when the file cannot be opened as a zip.
     */
    public static ZipTheme fromFile(File file) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
        } catch (IOException e) {
            Logger.log(LogLevel.ERROR, e.getMessage());
            return null;
        }

        return new ZipTheme(zipFile);
    }

    /**
     * Reads the entry line by line and joins the lines without newlines. A missing entry returns
     * null silently; a read or parse failure is logged and also returns null.
     */
    public static JSONObject getJSON(ITheme theme, FileType type, String fileName) {
        JSONObject json = null;
        try {
            InputStream stream = theme.getStream(type, fileName);
            if(stream != null){
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String chunk = null;
                while ((chunk = reader.readLine()) != null) {
                    builder.append(chunk);
                }
                json = new JSONObject(builder.toString());
            }
        } catch (Exception e) {
            Logger.e("Failed to open Json: " + fileName + ", exception: " + e.toString());
        }
        return json;
    }

    public JSONObject getJSON(FileType type, String fileName) {
        return getJSON(this, type, fileName);
    }

    /**
     * If manifest.json is absent or unparsable, mManifest stays null and the packages, preloads
     * and layout map all remain empty.
     */
    private void loadManifest() {
        mManifest = getJSON(FileType.MANIFEST, null);
        if (mManifest != null) {
            loadPackages();
            loadPreloads();
            loadLayoutMaps();
        }
    }

    /**
     * Entries lacking packageUrl or packageName are skipped, and version defaults to 0. Each entry
     * becomes an anonymous IPackedPackage whose mustBeSpecific is always false.
     */
    private void loadPackages() {
        JSONArray packages = mManifest.optJSONArray("packages");
        if (packages != null) {
            JSONObject pack;
            for (int i = 0; i < packages.length(); i++) {
                pack = packages.optJSONObject(i);
                if (pack != null) {
                    final String url = pack.optString("packageUrl", null);
                    final String name = pack.optString("packageName", null);
                    final double version = pack.optDouble("version", 0D);

                    if (url != null && name != null) {
                        this.mPackages.add(new IPackedPackage() {

                            @Override
                            public boolean mustBeSpecific() {
                                return false;
                            }

                            @Override
                            public String getPackageUrl() {
                                return url;
                            }

                            @Override
                            public String getPackageName() {
                                return name;
                            }

                            @Override
                            public double getPackageVersion() {
                                return version;
                            }
                        });
                    }
                }
            }
        }
    }

    private void loadPreloads() {
        JSONArray packages = mManifest.optJSONArray("preloads");
        if (packages != null) {
            JSONObject pack;
            for (int i = 0; i < packages.length(); i++) {
                pack = packages.optJSONObject(i);
                if (pack != null) {
                    this.mPreloads.add(ComponentDefinition.create(pack, this));
                }
            }
        }
    }

    /**
     * The manifest's "layouts" object maps a file name to an id and is inverted here; for example,
     * {"home.json":3} gives 3 -> "home.json". A non-numeric value maps the name to id 0, and a
     * repeated id keeps the last name, which can replace the defaults for 1 and 2.
     */
    private void loadLayoutMaps() {
        layoutMaps.put(1, "lock.json");
        layoutMaps.put(2, "settings.json");

        JSONObject layoutsJson = mManifest.optJSONObject("layouts");
        if ( layoutsJson != null) {
            JSONArray names= layoutsJson.names();
            // names() is non-null here for a non-empty object. An empty "layouts" object yields
            // null, and this loop then does nothing.
            for ( int i =0; names != null && i < names.length(); i++ ){
                String name = names.optString(i);
                layoutMaps.put(layoutsJson.optInt(name), name);
            }
        }
    }

    @Override
    public double getVersion() {
        // Returns NaN when the manifest has no version.
        return mManifest.optDouble("version");
    }

    @Override
    public UUID getId() {
        // UUID.fromString throws IllegalArgumentException when the id is present but not in UUID
        // form.
        String id = mManifest.optString("id", null);
        return (id != null) ? UUID.fromString(id) : null;
    }

    public String getName() {
        return mManifest.optString("name", null);
    }

    /**
     * An entry whose layout has been collected is removed here, on read.
     */
    private JSONObject getCachedLayout(String name) {
        synchronized (this.mLayoutLock) {
            WeakReference<JSONObject> wr = this.mLayouts.get(name);
            if (wr != null) {
                JSONObject obj = wr.get();
                if (obj != null)
                    return obj;
                else
                    this.mLayouts.remove(name);
            }
        }
        return null;
    }

    private void setCachedLayout(String name, JSONObject json) {
        if (json != null) {
            synchronized (this.mLayoutLock) {
                this.mLayouts.put(name, new WeakReference<JSONObject>(json));
            }
        }
    }

    /**
     * Each hit builds a new Drawable from the shared state; collected entries are removed.
     */
    private Drawable getCachedDrawable(String key) {
        synchronized (this.mTmpValue) {
            WeakReference<Drawable.ConstantState> wr = this.mDrawableCache.get(key);
            if (wr != null) {
                Drawable.ConstantState entry = wr.get();
                if (entry != null)
                    return entry.newDrawable();
                else
                    this.mDrawableCache.remove(key);
            }
        }
        return null;
    }

    /**
     * A null value evicts the key, and a drawable without a ConstantState is simply not cached.
     */
    private void setCachedDrawable(String key, Drawable val) {
        if (val == null) {
            synchronized (this.mTmpValue) {
                this.mDrawableCache.remove(key);
            }
        } else {
            Drawable.ConstantState cs = val.getConstantState();
            if (cs != null) {
                synchronized (this.mTmpValue) {
                    this.mDrawableCache.put(key, new WeakReference<Drawable.ConstantState>(cs));
                }
            }
        }
    }

    <T extends BitmapDrawable> T fixDrawable(T drawable, IDisplayFormat mFormat) {
         // Only when the format supplies a maximum DPI is the target density set, which changes
         // how the bitmap is scaled when drawn; the same instance is returned.
         if (mFormat != null && mFormat.getMaxDPI() != null) {
             drawable.setTargetDensity(mFormat.getMaxDPI());
         }
        return drawable;
    }

    @Override
    public Drawable getBitmap(String fileName, IDisplayFormat format) {
        Drawable entry = getCachedDrawable(fileName);
        if (entry instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) entry).getBitmap();
            // A cached bitmap that is missing or has been recycled elsewhere is evicted and
            // decoded again from the zip.
            if (bmp != null && !bmp.isRecycled())
                return fixDrawable((BitmapDrawable) entry, format);
            else
                this.setCachedDrawable(fileName, null);
        }

        try {
            InputStream stream = getStream(FileType.IMAGE, fileName);
            if (stream != null) {
                BitmapDrawable result = null;
                try {
                    if (!fileName.endsWith(".svg")) {
                        Bitmap b = BitmapFactory.decodeStream(stream);
                        result = fixDrawable(new BitmapDrawable(b),format);
                        this.setCachedDrawable(fileName, result);
                    }
                } catch (OutOfMemoryError re) {
                    Logger.log(LogLevel.ERROR, "Error on ZipTheme:getBitmap. " + re);
                    result = null;
                } finally {
                    stream.close();
                }
                return result;
            }
        } catch (IOException e) {
            Logger.log(LogLevel.WARNING, "can't open the file " + fileName + " " + e.getMessage() + " .did you set the correct path?");
        }
        return null;
    }

    @Override
    public synchronized Typeface getFont(Context context, String fileName) {
        Typeface font = null;
        if (this.mTypefaces.containsKey(fileName)) {
            font = this.mTypefaces.get(fileName);
        } else {
            try {
                File outputDir = context.getCacheDir();
                InputStream is = getStream(FileType.FONT, fileName);
                // Typeface can only be created from a real file, so copy the entry to a temp file
                File f = File.createTempFile(fileName, "font", outputDir);
                FileOutputStream fos = new FileOutputStream(f);
                ImageUtils.copy(is, fos);
                fos.close();

                font = Typeface.createFromFile(f);
                // The Typeface is already built at this point, so the temporary copy is removed.
                f.delete();

                this.mTypefaces.put(fileName, font);
            } catch (IOException e) {
                Logger.log(LogLevel.ERROR, e);
                font = null;
            } catch (Exception e) {
                Logger.log(LogLevel.ERROR, "getFont: " + fileName + " theme: " + getName());
                Logger.log(LogLevel.ERROR, e);
                font = null;
            }
        }
        return font;
    }

    @Override
    public ILayout getLayout(String name) {
        JSONObject obj = getCachedLayout(name);
        if (obj == null) {
            obj = getJSON(FileType.LAYOUT, name);
        }
        if (obj != null && obj.has("components")) {
            Layout layout = new Layout(this, obj);
            setCachedLayout(name, obj);
            return layout;
        }

        return null;
    }

    @Override
    public String getLayoutName(int layoutId) {
        return layoutMaps.get(layoutId);
    }

    @Override
    public ILayout getLayout(int id) {
        String entry = layoutMaps.get(id);
        if (entry == null)
            return null;
        else
            return this.getLayout(entry);
    }

    @Override
    public InputStream getStream(FileType type, String fileName) throws IOException {
        // Returns null when the mapped entry does not exist; the caller must close the returned
        // stream.
        ZipEntry entry = mFile.getEntry(getEntry(type, fileName));
        if (entry != null) {
            return mFile.getInputStream(entry);
        }
        return null;
    }

    @Override
    public Collection<IPackedPackage> getPackages() {
        return mPackages;
    }

    @Override
    public InputStream getPackageStream(IPackedPackage pack) {
        InputStream stream = null;
        try {
            stream = this.getStream(FileType.PACKAGE, pack.getPackageUrl());
        } catch (IOException e) {
            Logger.log(LogLevel.ERROR, e);
        }
        return stream;
    }

    @Override
    public Iterable<IComponentDefinition> getPreloadComponents() {
        return this.mPreloads;
    }

    /**
     * Compares by identity through Object.equals. As an overload taking ITheme, it is chosen only
     * when the argument's static type is ITheme.
     */
    public boolean equals(ITheme theme) {
        return super.equals(theme);
    }

    @Override
    public Object getParameter(String name) {
        return this.properties.get(name);
    }

    @Override
    public Map<String, ? extends Object> getParameters() {
        // Returns the live map of converted properties rather than a copy.
        return this.properties;
    }

    @Override
    public float getPixelMultiplier() {
        return pixelMultiplier;
    }

    private String getEntry(FileType type) {
        return getEntry(type, null);
    }

    /**
     * MANIFEST, SCREENSHOT and WIDGETS ignore fileName and use fixed names, while IMAGE, FONT,
     * SOUND, LAYOUT and PACKAGE prefix a folder. ROOT and any type not listed return fileName
     * unchanged.
     */
    private String getEntry(FileType type, String fileName) {
        switch (type) {
            case ROOT:
                break;
            case MANIFEST:
                fileName = "manifest.json";
                break;
            case IMAGE:
                fileName = "images/" + fileName;
                break;
            case SCREENSHOT:
                fileName = "screenshot.jpg";
                break;
            case FONT:
                fileName = "fonts/" + fileName;
                break;
            case SOUND:
                fileName = "sounds/" + fileName;
                break;
            case WIDGETS:
                fileName = "widgets.library.json";
                break;
            case LAYOUT:
                fileName = "layouts/" + fileName;
                break;
            case PACKAGE:
                fileName = "packages/" + fileName;
                break;
        }
        return fileName;
    }

    @Override
    public String toString() {
        return "ZipTheme{" +
                getName() +
                "}";
    }

    /**
     * Properties and layoutMaps are kept. Because mManifest becomes null, getVersion, getId,
     * getName and toString throw NullPointerException after this call.
     */
    public void dispose() {
        this.mDrawableCache.clear();
        this.mLayouts.clear();
        this.mTypefaces.clear();
        this.mManifest = null;
        this.mPreloads.clear();
        this.mPackages.clear();
    }
}
