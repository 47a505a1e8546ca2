package com.zalnovio.locker.components.builders;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IClassDefinition;
import com.zalnovio.locker.components.IPackageManager;
import com.zalnovio.locker.manager.IContextProvider;
import com.zalnovio.locker.themes.ITheme;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;

public class PackageBuilder extends SimpleBuilder {

    private static final HashMap classCache2 = new HashMap();
    private static final HashMap packagePaths = new HashMap();
    private static final HashMap resourcesCache = new HashMap();
    private static final HashMap loaderPackages = new HashMap();

    @Override
    public void clearCache() {
        super.clearCache();
        classCache2.clear();
    }
    

    @Override
    public String getRootPackageName(Class resourceClass)
    {
        String packageName = (String)PackageBuilder.loaderPackages.get(resourceClass.getClassLoader());
        if(packageName == null){
            packageName = super.getRootPackageName(resourceClass);
        }
        return packageName;
    }
    
    @Override
    public Class getClass(IClassDefinition definition, ITheme context) {
        Class result = null;
        try {
            Context mainContext = ServiceLocator.getService(IContextProvider.class).getContext();
            result = loadClassFromPackage(mainContext, definition);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR, e.getMessage());
        }

        result = super.getClass(definition, context);
        return result;
    }
    
    @Override
    public Resources getResources(Class resourceClass) {
        String packageName = resourceClass.getPackage().getName();

        if (packagePaths.containsKey(packageName)) {
            String packagePath = (String) packagePaths.get(packageName);
            if (resourcesCache.containsKey(packagePath)) {
                return (Resources) resourcesCache.get(packagePath);
            } else {
                IContextProvider icp = ServiceLocator.getService(IContextProvider.class);
                Context context =  icp.getContext();
                PackageManager manager = context.getApplicationContext().getPackageManager();

                try {
                    PackageInfo pkgInfo = manager.getPackageArchiveInfo(packagePath, 0);
                    ApplicationInfo appInfo = pkgInfo.applicationInfo;
                    if (appInfo.sourceDir == null) {
                        appInfo.sourceDir = packagePath;
                    }
                    if (appInfo.publicSourceDir == null) {
                        appInfo.publicSourceDir = packagePath;
                    }
                    Resources appRes = manager.getResourcesForApplication(appInfo);

                    
                    Class resourceClass2 = resourceClass.getClassLoader().loadClass(pkgInfo.packageName + ".R");
                    
                    ExternalResources resources = new ExternalResources(context.getResources(), appRes.getAssets(), resourceClass2);
                    resourcesCache.put(packagePath, resources);
                    return resources;
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.log(LogLevel.ERROR, e.getMessage());
                }catch(ClassNotFoundException e){
                    Logger.log(LogLevel.ERROR, e.getMessage());
                }catch(Exception e){
                    Logger.log(LogLevel.ERROR, e.toString());    
                }
            }
        }
        return super.getResources(resourceClass);
    }
    /** 
     * Replaces the class loader (mClassLoader) of the loaded package
     * belonging to the given context with the given class loader.
     * 
     * @param context
     *            the context whose package class loader is replaced
     */
    private static void injectClassLoader(Context context, ClassLoader cl){
        try{
            Field activityThread = findField(Activity.class,"mMainThread");
            Object at = activityThread.get(context);
            Field mPackages = findField(at.getClass(), "mPackages");
            HashMap packages = (HashMap) mPackages.get(at);
            WeakReference packageContext = (WeakReference) packages.get(context.getPackageName());
            Object lApk = packageContext.get();
            Field pkgloader= findField(lApk.getClass(),"mClassLoader");
            pkgloader.set(lApk, cl);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    private static Field findField(Class activityClass, String string) {
        Field f = null;

        for(Field nextField : activityClass.getDeclaredFields()){
            f = nextField;
            if(!f.isAccessible()){        
                f.setAccessible(true);
            }
            if(f.getName().equals(string)){
                return f;
            }
        }

        return null;
    }
    /**
     * Loads the class from the locally stored package with a DexClassLoader,
     * caching the loaded classes.
     */
    private static Class loadClassFromPackage(Context context,
            IClassDefinition definition) {
        Class result = null;

        IPackageManager packageManager = ServiceLocator.getService(IPackageManager.class);

        File localPackage = packageManager.getLocalPackage(definition);
        if (localPackage == null) {
            // Package doesn't exist locally.
            result = null;
        } else {
            String cacheKey = definition.getClassName() + "@"
                    + definition.getPackageName() + "@" + definition.getPackageVersion()
                    + "@" + definition.mustBeSpecific();
            if (classCache2.containsKey(cacheKey)) {
                result = (Class) classCache2.get(cacheKey);
            } else {
                Log.d("Loader", "Creating dex loader for " + localPackage);
                DexClassLoader cl = new DexClassLoader(localPackage.getAbsolutePath(), context
                        .getCacheDir().getAbsolutePath(), null, PackageBuilder.class
                        .getClassLoader());
                loaderPackages.put(cl, definition.getPackageName());
                
                Log.d("Loader", "Setting apk class context");
                // Inject the new classLoader.
                injectClassLoader(context, cl);
                
                try {
                    Log.d("Loader", "Locating class " + definition.getClassName());
                    result = cl.loadClass(definition.getClassName());
                    Log.d("Loader", "Class loaded " + result);

                    classCache2.put(cacheKey, result);
                    packagePaths.put(result.getPackage().getName(), localPackage.getAbsolutePath());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        }

        return result;
    }
}
