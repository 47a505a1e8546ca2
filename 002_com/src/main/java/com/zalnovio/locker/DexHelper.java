package com.zalnovio.locker;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.zalnovio.locker.manager.IEventManager;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;

public class DexHelper {

	final static HashSet<Object> activityThreads = new HashSet<Object>();
	
	private static Field getField(Class<?> cls,String fieldName)
	{
		for(Field f : cls.getDeclaredFields())
		{
			if(!f.isAccessible()){
				f.setAccessible(true);
			}
			if(f.getName().equals(fieldName))
			{
				return f;
			}
		}
		return null;
	}

	static Object getActivityThread(Activity cntx) {
		Object ret=null;
		try{
			Field mActivityThread;
			mActivityThread = getField(Activity.class,"mMainThread");
			ret=mActivityThread.get(cntx);
			activityThreads.add(ret);
		}catch (IllegalAccessException e) {
			Logger.log(Logger.LogLevel.ERROR,e);
		}
		return ret;
	}
	
	static Object getActivityThread(Service cntx) {
		Object ret=null;
		try{
			Field mActivityThread;
			mActivityThread = getField(Service.class,"mThread");
			ret=mActivityThread.get(cntx);
			activityThreads.add(ret);
		}catch (IllegalAccessException e) {
			Logger.log(Logger.LogLevel.ERROR,e);
		}
		return ret;
	}

	static Object getActivityThread(Context cntx) {
		if (cntx instanceof Activity) {
			return getActivityThread((Activity) cntx);
		}
		if (cntx instanceof Service) {
			return getActivityThread((Service) cntx);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Object getApkPackage(Context c) {
		Object ret=null;
		Object activityThread = getActivityThread(c);
		if(activityThread!=null)
		{
			ret=getApkPackage(activityThread,c);
			if(ret!=null)
			{
				return ret;
			}
		}
		for(Object activityThread2 : activityThreads.toArray())
		{
			ret=getApkPackage(activityThread2,c);
			if(ret!=null)
			{
				return ret;
			}
		}
		return ret;
	}
	
	private static Object getApkPackage(Object activityThread,Context c)
	{
		Object ret=null;
		Field mPackages = getField(activityThread.getClass(),"mPackages");
		HashMap<String, ?> map;
		try {
			map = (HashMap<String, ?>) mPackages.get(activityThread);
			Object o = map.get(c.getPackageName());
			ret = ((WeakReference<?>) o).get();
		} catch (IllegalAccessException e) {
			Logger.log(Logger.LogLevel.ERROR,e);
		}
		return ret;
	}

	public static void setAPKClassLoader(Context cntx, ClassLoader classLoader) {
		try {
			Object apk=getApkPackage(cntx);
			if (apk==null) {
				Logger.w("could not find apk for "+cntx+", "+cntx.getPackageName());
			} else {
				Field mClassLoader = getField(apk.getClass(),"mClassLoader");
				mClassLoader.set(apk, classLoader);
			}
		} catch (Exception e) {
			Logger.log(Logger.LogLevel.ERROR,e);
		}
	}

	private static final HashMap<File,ClassLoader> currentLoaders;
	
	static{
		currentLoaders = new HashMap<File,ClassLoader>();
	}
	
	public static synchronized ClassLoader createClassLoader(final File file,Context cntx ){
		ClassLoader ret=currentLoaders.get(file);
		if(ret==null){
			final DexClassLoader loader = new DexClassLoader(file.getAbsolutePath(), cntx.getCacheDir().getAbsolutePath(), null, Thread.currentThread().getContextClassLoader());
	        setAPKClassLoader(cntx, loader);
	        visit(new IEventManager.Executor<Thread>() {

				@Override
				public void Execute(Thread item) {
					item.setContextClassLoader(loader);
				}});
	        currentLoaders.put(file, loader);
	        ret=loader;
		}
		return ret;
	}
    static void visit(IEventManager.Executor<Thread> executor){
    	visit(Thread.currentThread().getThreadGroup(),0,executor);
    }
    
    static void visit(final ThreadGroup group,final int level,IEventManager.Executor<Thread> executor){

        final int numThreads = group.activeCount();
        final Thread[] threads = new Thread[numThreads*2];
        int count = group.enumerate(threads, false);

        for(int i=0;i<count;i++){
        	Thread curr=threads[i];
            executor.Execute(curr);
        }

        final int numGroups = group.activeGroupCount();
        final ThreadGroup[] groups = new ThreadGroup[numGroups*2];
        count = group.enumerate(groups, false);
        for(int i=0;i<count;i++){
            visit(groups[i], level+1, executor);
        }
    }

}
