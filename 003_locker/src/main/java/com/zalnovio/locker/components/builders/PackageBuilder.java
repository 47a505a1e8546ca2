/*
 * Resolves component classes from archive files that IPackageManager keeps locally, and falls back
 * to SimpleBuilder's lookup through the app's own class loader when no local file exists or
 * loading fails. On a cache miss, loadClass builds a dex class loader for the file and fills three
 * static maps shared by every instance: lookup key to class, the loaded class's Java package to
 * the archive path, and loader to the definition's package name. getResources then uses the
 * package-to-path map to build and cache Resources read from that archive, and getRootPackageName
 * uses the loader map.
 */
package com.zalnovio.locker.components.builders;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.zalnovio.locker.DexHelper;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IClassDefinition;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.IPackageManager;
import com.zalnovio.locker.themes.ITheme;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class PackageBuilder extends SimpleBuilder {
	

	/**
	 * Keyed by "class@package@version@mustBeSpecific". This static map is separate from
	 * SimpleBuilder's private cache of the same name.
	 */
	private static final HashMap<String, Class<?>> classHashMap = new HashMap<String, Class<?>>();
	/**
	 * Java package name of a loaded class mapped to the absolute path of its archive; only entries
	 * here get archive resources in getResources.
	 */
	private static final HashMap<String, String> nameHashMap = new HashMap<String, String>();
	private static final HashMap<String, Resources> resHashMap = new HashMap<String, Resources>();
	/**
	 * Lets getRootPackageName report the definition's package name rather than the class's Java
	 * package.
	 */
	private static final HashMap<ClassLoader, String> packageLoaders = new HashMap<ClassLoader, String>();
	private static ClassLoader packageLoader;
	
	@Override
	public void clearCache(){
		// After this, a miss on a key in getClassDefinition creates a new loader even for a file
		// seen before.
		super.clearCache();
		classHashMap.clear();
	}


    @Override
    public String getRootPackageName(Class<?> classDefinition) {
        String root = packageLoaders.get(classDefinition.getClassLoader());
        // Classes from loaders not created by loadClass, such as the app's own, get the Java
        // package name.
        if (root == null) root = super.getRootPackageName(classDefinition);
        return root;
    }
	
	static synchronized ClassLoader getPackageLoader(Activity activity)
	{
		if (packageLoader == null)
		{
		}
		return packageLoader;
	}

	
	/**
	 * Any exception from the local lookup is logged and dropped, and a null result also falls
	 * through to the base lookup by plain class name.
	 */
	@Override
    public Class<?> getClassDefinition(IClassDefinition definition, ITheme theme)
    {
		Class<?> componentClass = null;		
		try
		{			
			Context context = ServiceLocator.getService(IContextProvider.class).getContext();
			componentClass = loadClass(context, definition, theme);
			if (componentClass != null)
			{
				return componentClass;
			}
		}
		catch(Exception e)
		{ 
            Logger.log(LogLevel.ERROR, e.getMessage());

        }

		return super.getClassDefinition(definition, theme);
    }
	
    @Override
    public Resources getResources(Class<?> classDefinition)
    {
        // Resources are cached per archive path, so classes from different Java packages in one
        // archive share one entry.
        String packName = classDefinition.getPackage().getName();
        if (nameHashMap.containsKey(packName))
        {
            String name = nameHashMap.get(packName);
            if (resHashMap.containsKey(name)) return resHashMap.get(name);
            else {
                Context context = ServiceLocator.getService(IContextProvider.class).getContext();
                PackageManager pm = context.getApplicationContext().getPackageManager();
                try {
                    // The parsed info can lack source paths, and getResourcesForApplication needs
                    // them to open the archive, so both are set to the archive path.
                    PackageInfo pack = pm.getPackageArchiveInfo(name,0);
                    ApplicationInfo appInfo = pack.applicationInfo;
                    if (appInfo.sourceDir == null)
                        appInfo.sourceDir = name;
                    if (appInfo.publicSourceDir == null)
                        appInfo.publicSourceDir = name;
                    Resources resources = pm.getResourcesForApplication(appInfo);
                    // The R class is looked up through the component's own loader, named after the
                    // archive's manifest package, e.g. "com.example.theme" gives
                    // "com.example.theme.R".
                    Class<?> r_class = classDefinition.getClassLoader()
                            .loadClass(pack.packageName + ".R");
                    AssetManager assetManager = resources.getAssets();
                    resources = new ExternalResources(context.getResources(), assetManager, r_class);
                    // The wrapped object, not the raw archive Resources, is what gets cached and
                    // returned.
                    resHashMap.put(name, resources);
                    return resources;
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.log(LogLevel.ERROR, e.getMessage());
                } catch (ClassNotFoundException e) {
                    Logger.log(LogLevel.ERROR, e.getMessage());
                } catch (Exception e) {
                    // This also covers getPackageArchiveInfo returning null for an unparseable
                    // file, which surfaces here as a NullPointerException.
                    Logger.log(LogLevel.ERROR, e.toString());
                }
            }
        }
        return super.getResources(classDefinition);
    }

	/**
	 * Returns null when IPackageManager has no local file or when the class fails to load. Example
	 * key: class "a.b.C", package "p", version 3, specific true gives "a.b.C@p@3@true".
	 */
	static Class<?> loadClass(Context context, IClassDefinition componentDefinition, ITheme theme) throws ClassNotFoundException, IllegalAccessException,
	InstantiationException, IOException
	{
		Class<?> componentClass = null;
		IPackageManager packageManager = ServiceLocator.getService(IPackageManager.class);
		File jarFile = packageManager.getLocalPackage(componentDefinition);
		
		if(jarFile != null)
		{
			ClassLoader classLoader = null;
			
			String name = componentDefinition.getClassName();
			String key = name + "@"
					+ componentDefinition.getPackageName() + "@"
					+ componentDefinition.getPackageVersion() + "@"
					+ componentDefinition.mustBeSpecific();
		    
			// The local file is still requested on every call, even when the key is already
			// cached.
			if(classHashMap.containsKey(key))
				componentClass = classHashMap.get(key);	
			else
			{		

				
				// Import the package into this app.
	            Log.d("Loader","Creating dex loader for " + jarFile);

				// The loader is recorded in packageLoaders before the class is loaded, so it stays
				// recorded even if loading fails.
				classLoader = DexHelper.createClassLoader(jarFile, context);
				DexHelper.setAPKClassLoader(context, classLoader);
                packageLoaders.put(classLoader, componentDefinition.getPackageName());
				try
				{
                    Log.d("Loader","Locating class " + name);
					Class<?> myClass = classLoader.loadClass(name);
                    Log.d("Loader","Class loaded " + myClass);
					classHashMap.put(key, myClass);
                    nameHashMap.put(myClass.getPackage().getName(),jarFile.getAbsolutePath());
					componentClass = myClass;
				}
				catch(Exception e)
				{
					// On failure nothing is cached and null is returned, so the next call for this
					// key creates another loader.
					e.printStackTrace();

                }					
			}		

		}
		return componentClass;
	}

	
}
