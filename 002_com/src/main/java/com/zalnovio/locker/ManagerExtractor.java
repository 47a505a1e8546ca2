package com.zalnovio.locker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.os.PowerManager;

import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.ILogicInfo;
import com.zalnovio.locker.components.IPreloadable;
import com.zalnovio.locker.manager.IBootStrapper;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IUpdateManager;
import com.zalnovio.locker.manager.events.IOnContextChangeListener;
import com.zalnovio.locker.receivers.LifeReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

public class ManagerExtractor implements IBootStrapper,IOnContextChangeListener{
	private static final String LOGIC_FILE_PREFIX = "logic_";
	private File mLibsRoot;
	private ILogicInfo mLogicInfo;
	private SharedPreferences mPrefs;
	private int mAppVersionCode;
	
	private static File extractManager(AssetManager am,String filename,File dest){
		try{
			final InputStream open = am.open(filename);
			dest.getParentFile().mkdir();
	        final FileOutputStream out = new FileOutputStream(dest);
	        byte [] buffer = new byte[1024];
	        int len1 = 0;
	        while ( (len1 = open.read(buffer)) > 0 ) {
	        	out.write(buffer,0, len1);
	        }
	        out.close();
        }catch (Exception e) {
            dest = null;
        }
		return dest;
	}
	
	static boolean initLoader(ClassLoader classLoader,String className) {
		boolean ret=false;
		try {
			if(className==null){
				className="com.zalnovio.locker.Loader";
			}
			Logger.d("extractor: initLoader, classLoader: " + classLoader + " className: " + className);
			final Class<IPreloadable> type = IPreloadable.class;
			Class<?> clz = classLoader.loadClass(className);
			if(type.isAssignableFrom(clz))
			{
				IPreloadable preloadable = (IPreloadable)clz.newInstance();
				preloadable.preload();
			}
			ret=true;
		} catch (Throwable e) {
			Logger.log(Logger.LogLevel.ERROR,e);
		}
		return ret;
	}
	
	void initContext(){
		ServiceLocator.getService(IEventManager.class).addEvent(IOnContextChangeListener.class,this, -1);
	}

	@Override
	public ILogicInfo getLogicInfo() {
		return mLogicInfo;
	}

	@Override
	public boolean storeLogic(File logicPath) {
		
		if(!logicPath.getParentFile().equals(mLibsRoot) || logicPath.getName().startsWith(LOGIC_FILE_PREFIX))
		{
			File dest = getPackageFile();
			// libs/ is only made when a logic package was extracted from the assets
			mLibsRoot.mkdirs();
			if(!logicPath.renameTo(dest))
				return false;
			else
				logicPath = dest;
		}
		
		LogicInfo info;
		try {
			info = new LogicInfo(logicPath, ServiceLocator.getService(IContextProvider.class).getContext());
			Logger.i("Storing logic -> " + info + " in file: " + logicPath.getName());
		} catch (Exception e) {
			
			Logger.e(e);
			return false;
		}
		
		if(info.getVersionCode() == getFailedVersionCode())
			return false;
		
		setNewLogicPath(logicPath);
		return true;
	}
	
	private File getPackageFile()
	{
		return new File(mLibsRoot, LOGIC_FILE_PREFIX + UUID.randomUUID() + ".apk");
	}
	
	private void setAssetsAppVersion(){
		mPrefs.edit().putInt("assetsAppVersion", mAppVersionCode).commit();
	}
	
	private int getAssetsAppVersion(){
		return mPrefs.getInt("assetsAppVersion", 0);
	}

	private void setFailedVersionCode(int versionCode){
		mPrefs.edit().putInt("failedLoaderVersion", versionCode).commit();
	}
	
	private int getFailedVersionCode()
	{
		return mPrefs.getInt("failedLoaderVersion", 0);
	}
	
	private void setLogicPath(File loaderPath)
	{
		Logger.d("extractor: setLogicPath to " + loaderPath.getAbsolutePath());
		mPrefs.edit().putString("loader", loaderPath.getAbsolutePath()).commit();
	}

	private File getLogicPath()
	{
		String path = mPrefs.getString("loader", null);
		Logger.d("extractor: getLogicPath is " + path);
		return path != null ? new File(path) : null;
	}

	private void clearNewLogicPath()
	{
		mPrefs.edit().remove("newLoader").commit();
	}
	private void setNewLogicPath(File loaderPath)
	{
		mPrefs.edit().putString("newLoader", loaderPath.getAbsolutePath()).commit();
	}
	
	private File getNewLogicPath()
	{
		String path = mPrefs.getString("newLoader", null);
		return path != null ? new File(path) : null;
	}

	@Override
	public void restart() {
		
		final PowerManager mgr = (PowerManager) ServiceLocator.getService(IContextProvider.class).getContext().getSystemService(Context.POWER_SERVICE); 
        final PowerManager.WakeLock wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "screenoff");
        // keep the device awake while the restart is scheduled
        wakeLock.acquire(7000l);
        try {
        	LifeReceiver.chooseLife(1500);
		} finally {
			wakeLock.release();
		}

        android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public void start(Context context) {
		
		Logger.d("extractor: start");
		
		if(mLibsRoot == null)
			mLibsRoot = new File(context.getFilesDir(), "libs");
		
		if(mPrefs == null)
			mPrefs = context.getSharedPreferences("conduit.locker", Context.MODE_PRIVATE);
		
		boolean extractAssets = false;
		mAppVersionCode = getAppVersion(context);
		final File assetsLogicFile = getPackageFile();
		File currentLoaderPath = getLogicPath();
		LogicInfo currentLogicInfo = null;
		
		if(currentLoaderPath != null) {
			try {
				currentLogicInfo = new LogicInfo(currentLoaderPath, context);
			} catch( IllegalStateException ise ) {
				Logger.w("extractor: current logic package at " + currentLoaderPath + " could not be parsed, possibly file not found. Will re-extract from assets");
				currentLoaderPath = null;
			}
		}
		
		Logger.d("extractor: AppVersionCode is " + mAppVersionCode + ", AssetsAppVersion is: " + getAssetsAppVersion());
		
		if(mAppVersionCode > getAssetsAppVersion()){
			if(currentLoaderPath == null)
			{
				Logger.d("extractor: currentLogicPath is null, first install?");
				extractAssets = true;
			}
			else
			{
				extractManager(context.getAssets(), "package.apk", assetsLogicFile);
				LogicInfo assetInfo = new LogicInfo(assetsLogicFile, context);
				Logger.d("extractor: currentLogicPath non-null. assetsLogic version: " + assetInfo.getVersionCode() + ", currentLogicInfo: " + currentLogicInfo.getVersionCode());
				extractAssets = assetInfo.getVersionCode() > currentLogicInfo.getVersionCode();
			}
			setAssetsAppVersion();
		}
		
		Logger.d("extractor: extractAssets: " + extractAssets);
		
		if(!extractAssets)
		{
	        File newLogicPath = getNewLogicPath();
	        if(newLogicPath!=null)
	        {
	        	Logger.d("extractor: newLogicPath exists, value: " + newLogicPath);
	        	clearNewLogicPath();
	        	LogicInfo newLogicInfo = new LogicInfo(newLogicPath, context);
	        	if((currentLogicInfo == null || newLogicInfo.getVersionCode() > currentLogicInfo.getVersionCode()) && loadLogic(newLogicPath, context))
	        		return;
	        }
		}
		else
		{
			clearNewLogicPath();
		}
        
        if(extractAssets || !loadLogic(currentLoaderPath, context))
        {
	        Logger.d("extractor: try falling back to assets");
	        if(!assetsLogicFile.exists())
	        	extractManager(context.getAssets(), "package.apk", assetsLogicFile);
	        
	        Logger.d("extractor: load the new logic from the assets");
	        if(!loadLogic(assetsLogicFile, context))
	        {
	        	initLoader(Thread.currentThread().getContextClassLoader(),null);
	        	initContext();
	        }
        }
        
        Logger.d("extractor: end");
	}
	
	private boolean loadLogic(File loaderPath, Context context){
		if(loaderPath == null || !loaderPath.exists())
			return false;

		try
		{
			LogicInfo info = new LogicInfo(loaderPath, context);
			if(mLogicInfo != null && info.getVersionCode() <= mLogicInfo.getVersionCode())
				return true;
			
			mLogicInfo = info;
			
			PackageManager pm = context.getPackageManager();
			PackageInfo pInfo = pm.getPackageArchiveInfo(loaderPath.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (pInfo.signatures != null) {
				for (Signature sig : pInfo.signatures) {
					Logger.d("extractor: " + sig.toCharsString());
				}
			}
			
			Logger.d("extractor: Loading package " + mLogicInfo.toString());
			ClassLoader classLoader = DexHelper.createClassLoader(loaderPath, context);
			if (initLoader(classLoader, info.logicClassName)) {
				initContext();

				setLogicPath(loaderPath);
				deleteUnusedVersions(loaderPath);
			}
			
		} catch (Exception e) {
			Logger.e(e);
			if (mLogicInfo != null)
				setFailedVersionCode(mLogicInfo.getVersionCode());
			return false;
		}
		
		return true;
	}
	
	private void deleteUnusedVersions(final File exclude)
	{
		Thread loadThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				File[] children = mLibsRoot.listFiles();
				for (File file : children) {
					if(!file.equals(exclude) && file.getName().startsWith(LOGIC_FILE_PREFIX))
					{
						Logger.i("Extractor: Deleting unused logic: " + file.getName());
						file.delete();
					}
				}
			}
		});
		loadThread.run();
	}

	private int getAppVersion(Context context)
	{
		String pkgname = context.getPackageName();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(pkgname, 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
	
	private IUpdateManager updateManager;
	
	@Override
	public void onContextChanged(Context context) {
		if(context != null && updateManager == null)
		{
			updateManager = ServiceLocator.getService(IUpdateManager.class);
			if(updateManager != null)
				updateManager.checkForUpdate(this);
		}
	}
	
	@Override
	public ILogicInfo registerAssetPackage(Context context,final String apk, boolean forceExtract) {
		File packagesPath = new File(context.getFilesDir(),"libs/packages");
        packagesPath.mkdirs();
        File assetsLogicFile = new File(packagesPath, apk);
        if(!assetsLogicFile.exists() || forceExtract)
        	assetsLogicFile = extractManager(context.getAssets(), apk, assetsLogicFile);
        
        LogicInfo info = new ManagerExtractor.LogicInfo(assetsLogicFile, context);
        ClassLoader loader = DexHelper.createClassLoader(assetsLogicFile, context);
        initLoader(loader,info.logicClassName);
        return info;
	}
	
	static class LogicInfo implements ILogicInfo {
		
		private final File path;
		private final String packageName;
		private final String version;
		private final int versionCode;
		public final String logicClassName;
		
		LogicInfo(File path, Context context) {
			this.path = path;
			PackageManager pm = context.getPackageManager();
			PackageInfo pInfo = pm.getPackageArchiveInfo(path.getAbsolutePath(), PackageManager.GET_META_DATA);
			
			if( pInfo == null ) {
				throw new IllegalStateException( "getPackageArchiveInfo says that current logic package could not be successfully parsed" );
			}
			
			this.packageName = pInfo.packageName;
			this.version = pInfo.versionName;
			this.versionCode = pInfo.versionCode;
			String className = null;
			try{
				className=(String)pInfo.applicationInfo.metaData.get("com.zalnovio.locker.logic");
			}catch (Exception e) {
				Logger.w("Could not find meta data in logic");
			}
			logicClassName=className;
		}
		
		@Override
		public File getPath() {
			return path;
		}

		@Override
		public String getPackageName() {
			return packageName;
		}

		@Override
		public String getVersionName() {
			return version;
		}

		@Override
		public int getVersionCode() {
			return versionCode;
		}
		
		@Override
		public String toString()
		{
			return String.format("%s version %s (%d) - %s", packageName, version, versionCode, path.getAbsolutePath());
		}
	}
}
