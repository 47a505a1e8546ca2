package com.zalnovio.locker;

import java.net.MalformedURLException;
import java.net.URL;

public class Constants {

	public enum Mode
	{
		DEV, QA, PRODUCTION, SURIEL_TEST
	}
	
	public static Mode MODE = Mode.PRODUCTION;
	
	public static URL SERVICE_MAP_URL;
	
	public enum AppStore
	{
		GOOGLE_PLAY,AMAZON_APPSTORE
	}
	
	public static AppStore APPSTORE = AppStore.GOOGLE_PLAY;
	
	public static final String GCM_SENDER_ID = "<GCM_SENDER_ID>";
	
	static
	{
		try {
			switch (MODE) {
			case SURIEL_TEST:
				SERVICE_MAP_URL=new URL("http://192.168.2.109/servicemap.json");
				Logger.MinLevel = Logger.LogLevel.VERBOSE;
				break;
			case DEV:
				SERVICE_MAP_URL=new URL("http://servicemap.dev.example/lockscreen");
				Logger.MinLevel = Logger.LogLevel.VERBOSE;
				break;
			case QA:
				SERVICE_MAP_URL=new URL("http://servicemap.qa.example/lockscreen");
				Logger.MinLevel = Logger.LogLevel.DEBUG;
				break;
			case PRODUCTION:
				SERVICE_MAP_URL=new URL("http://servicemap.prod.example/lockscreen?v=2");
				Logger.MinLevel = Logger.LogLevel.INFO;
				break;
			}
			// A run or a test points the service map at its own server.
			if (System.getProperty("locker.serviceMap") != null)
				SERVICE_MAP_URL = new URL(System.getProperty("locker.serviceMap"));
		} catch (MalformedURLException e) {
			Logger.log(Logger.LogLevel.ERROR, e.getMessage());
			SERVICE_MAP_URL=null;
		}
	}
	
	public static String getAppStoreName()
	{
		switch(APPSTORE)
		{
		case GOOGLE_PLAY:
			return "Google Play";
		case AMAZON_APPSTORE:
			return "Amazon Appstore";
		}
		return null;
	}
	
	public static String getAppStoreLink(){
		switch(APPSTORE)
		{
			case GOOGLE_PLAY:
				return "https://market.android.com/details?id=<package>";
			case AMAZON_APPSTORE:
				return "http://www.amazon.com/gp/mas/dl/android?p=<package>";
		}
		return null;
	}
	
	public static String getServerEnvironment() {
	switch (MODE) {
		case DEV:
			return "Dev";
		case QA:
			return "QA";
		case PRODUCTION:
			return "Production";
	}
	return null;
	}
	
	public static final boolean NO_CACHE = BuildConfig.DEBUG && MODE==Mode.DEV;
	
	public static URL fixCaching(URL service_url)
	{
		if(NO_CACHE)
		{
			service_url.toString().contains("nocache=");
		}
		return service_url;
	}
}
