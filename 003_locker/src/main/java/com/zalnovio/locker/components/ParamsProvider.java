package com.zalnovio.locker.components;

import com.zalnovio.locker.Constants;
import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.helpers.TextTemplate;
import com.zalnovio.locker.manager.IBootStrapper;
import com.zalnovio.locker.manager.IDeviceInfo;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IParamsProvider;
import com.zalnovio.locker.manager.events.IOnThemeChangedListener;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.themes.IThemeManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills text templates with values from registered selectors plus per-call args; it registers
 * itself to supply the global values.
 */
public class ParamsProvider implements IParamsProvider, ISelector<JSONObject[]> {

	/**
	 * Built once per process and shared by every instance; the theme fields in it are filled in
	 * later by callbacks.
	 */
	private final static JSONObject mGlobalArgs = buildGlobalArgs();
	
	final HashSet<ISelector<JSONObject[]>> selectors = new HashSet<ISelector<JSONObject[]>>();
	final HashMap<String, TextTemplate> cachedTemplates = new HashMap<String, TextTemplate>();
	
	
	public ParamsProvider() {
		registerSelector(this);
	}
	
	
	@Override
	public JSONObject[] Select() {
		return new JSONObject[] { mGlobalArgs };
	}
	
	static JSONObject buildGlobalArgs() {
		final IDeviceInfo deviceInfo = ServiceLocator.getService(IDeviceInfo.class);
		final IBootStrapper bootStrapper = ServiceLocator.getService(IBootStrapper.class);
		final ILogicInfo logicInfo = bootStrapper.getLogicInfo();
		final JSONObject args = new JSONObject();
		try {
			args.put("GLOBAL_PACKAGE", deviceInfo.getAppPackage());
			args.put("GLOBAL_APP_VERSION", deviceInfo.getAppVersion());
			if (logicInfo != null)
				args.put("GLOBAL_LOGIC_VERSION", logicInfo.getVersionCode());			
			args.put("GLOBAL_DEVICE_ID", deviceInfo.getDeviceId());
			args.put("GLOBAL_DISPLAY_DPI", deviceInfo.getDisplayDPI());
			args.put("GLOBAL_DISPLAY_HEIGHT", deviceInfo.getDisplayHeight());
			args.put("GLOBAL_DISPLAY_WIDTH", deviceInfo.getDisplayWidth());
			
			final JSONObject display = new JSONObject();
			display.put("dpi", deviceInfo.getDisplayDPI());
			display.put("width", deviceInfo.getDisplayWidth());
			display.put("height",deviceInfo.getDisplayHeight());
			args.put("GLOBAL_DISPLAY", display);
			args.put("GLOBAL_LANGUAGE", deviceInfo.getLanguage());
			args.put("GLOBAL_DEVICE_MODEL", deviceInfo.getModel());
			args.put("GLOBAL_DEVICE_OS_VERSION", deviceInfo.getOSVersion());
			final JSONObject globalInfo = new JSONObject();
			globalInfo.put("package", deviceInfo.getAppPackage());
			globalInfo.put("app_version", deviceInfo.getAppVersion());
			globalInfo.put("id", deviceInfo.getDeviceId());
			globalInfo.put("display", display);
			globalInfo.put("language", deviceInfo.getLanguage());
			globalInfo.put("model", deviceInfo.getModel());			
			globalInfo.put("os_version", deviceInfo.getOSVersion());
			args.put("GLOBAL_INFO", globalInfo);
			args.put("product_name", ServiceLocator.getService(IDeviceInfo.class).getAppName());		

			
			args.put("appstore_name", Constants.getAppStoreName());
			String storeLink = Constants.getAppStoreLink();
			// Puts the app package in place of the "<package>" placeholder in the store link.
			storeLink = storeLink.replace("<package>", deviceInfo.getAppPackage());
			args.put("appstore_link", storeLink);
			
			
			final IThemeManager manager = ServiceLocator.getService(IThemeManager.class);
			// Theme fields are added only when the theme manager reports it is ready, so they may
			// be missing early on.
			manager.registerReadyCallback(new ICallback<Boolean, Exception>() {

				@Override
				public void callback(Boolean value) {
					if (value) {
						ITheme theme = null;
						try {
							theme = manager.getCurrentTheme();
						} catch (InvalidStateException e) {
							Logger.log(LogLevel.ERROR, e);
						}
						if (theme != null) {							
							try {
								args.put("GLOBAL_THEME", theme.getId());
								args.put("GLOBAL_THEME_VERSION", theme.getVersion());
							} catch (JSONException e) {
								Logger.log(LogLevel.ERROR, e);
							}
						}
					}
				}

				@Override
				public void error(Exception exception) {									
				}
				
			});
			
			ServiceLocator.getService(IEventManager.class).addEvent(IOnThemeChangedListener.class, new ThemeChangedListener(args), -1);
								
		} catch (JSONException e) {
			// On a JSON error the args built so far are still returned.
			Logger.log(LogLevel.ERROR , e.getMessage());
		}	
		return args;		
	}
	
	
	static class ThemeChangedListener implements IOnThemeChangedListener {
		
		private JSONObject args;
		
		ThemeChangedListener(JSONObject args) {
			this.args = args;
		}
		
		@Override
		public void onThemeChanged(ITheme theme) {
			if (theme != null) {
				try {
					args.put("GLOBAL_THEME", theme.getId());
					args.put("GLOBAL_THEME_VERSION", theme.getVersion());
				} catch (JSONException e) {
					Logger.log(LogLevel.ERROR, e);
				}
			} else {
				args.remove("GLOBAL_THEME");
				args.remove("GLOBAL_THEME_VERSION");
			}
		}
	}
	
	/**
	 * Templates are cached per input string and never evicted; synchronized so two callers cannot
	 * both create one for the same input.
	 */
	protected synchronized TextTemplate getTemplate(String input) {
		
		final TextTemplate tpl;
		
		if (cachedTemplates.containsKey(input)) {
			tpl = cachedTemplates.get(input);
		} else {
			tpl = new TextTemplate(null, input);
			cachedTemplates.put(input, tpl);
		}
		
		return tpl;
	}
	
	@Override
	public String formatParams(String input, boolean htmlEncode, JSONObject... args) {
		
		final TextTemplate tpl = getTemplate(input);

		final Map<String, String> paramDic = new HashMap<String, String>();
		final ArrayList<JSONObject> params = new ArrayList<JSONObject>();
		
		// Selectors come first and per-call args last; later values overwrite earlier ones, so
		// call args win on a clashing key. The order among selectors is not fixed, because they
		// are kept in a HashSet.
		for (ISelector<JSONObject[]> selector: selectors) {
			for (JSONObject jArgs: selector.Select())
				params.add(jArgs);				
		}
			
		for (JSONObject jArgs: args)
			params.add(jArgs);				

		for (JSONObject jArgs: params) {
			if (jArgs == null)
				continue;
			Iterator<String> keys = jArgs.keys();
			while(keys.hasNext()) {
				final String key = keys.next();								
				Object val = jArgs.opt(key);
				if (val != null) {
					if (htmlEncode)
						val = URLEncoder.encode(val.toString());
					paramDic.put(key, val.toString());
				}
			}
		}
		
		return tpl.getCommand(paramDic);
	}	
	

	@Override
	public void registerSelector(ISelector<JSONObject[]> selector) {
		selectors.add(selector);
	}

	@Override
	public void unregisterSelector(ISelector<JSONObject[]> selector) {
		selectors.remove(selector);		
	}

}
