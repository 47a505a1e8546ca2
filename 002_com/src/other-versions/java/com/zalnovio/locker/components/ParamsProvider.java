package com.zalnovio.locker.components;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.helpers.TextTemplate;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.phone.IDeviceInfo;
import com.zalnovio.locker.themes.IThemeManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsProvider implements IParamsProvider {
    static final JSONObject globalParams = buildGlobalParams();

    private HashSet selectors;

    private HashMap templateCache;

    private static JSONObject buildGlobalParams()
    {
        IDeviceInfo deviceInfo = ServiceLocator.getService(IDeviceInfo.class);
        JSONObject params = new JSONObject();
        try {
            params.put("GLOBAL_PACKAGE", deviceInfo.getAppPackage());
            params.put("GLOBAL_APP_VERSION", deviceInfo.getAppVersion());
            params.put("GLOBAL_DEVICE_ID", deviceInfo.getDeviceId());
            params.put("GLOBAL_DISPLAY_DPI", deviceInfo.getDisplayDPI());
            params.put("GLOBAL_DISPLAY_HEIGHT", deviceInfo.getDisplayHeight());
            params.put("GLOBAL_DISPLAY_WIDTH", deviceInfo.getDisplayWidth());

            
            JSONObject display = new JSONObject();
            display.put("dpi", deviceInfo.getDisplayDPI());
            display.put("width", deviceInfo.getDisplayWidth());
            display.put("height", deviceInfo.getDisplayHeight());
            params.put("GLOBAL_DISPLAY", display);
            
            params.put("GLOBAL_LANGUAGE", deviceInfo.getLanguage());
            params.put("GLOBAL_DEVICE_MODEL", deviceInfo.getModel());
            params.put("GLOBAL_DEVICE_OS_VERSION", deviceInfo.getOSVersion());
            
            JSONObject deviceInfoObj = new JSONObject();
            deviceInfoObj.put("package", deviceInfo.getAppPackage());
            deviceInfoObj.put("app_version", deviceInfo.getAppVersion());
            deviceInfoObj.put("id", deviceInfo.getDeviceId());
            deviceInfoObj.put("display", display);
            deviceInfoObj.put("language", deviceInfo.getLanguage());
            deviceInfoObj.put("model", deviceInfo.getModel());
            deviceInfoObj.put("os_version", deviceInfo.getOSVersion());
            params.put("GLOBAL_INFO", deviceInfoObj);
            
            IThemeManager themeManager = ServiceLocator.getService(IThemeManager.class);
            
            themeManager.registerReadyCallback(new ThemeReadyCallback(themeManager, params));
            
            IEventManager eventManager = ServiceLocator.getService(IEventManager.class);
            eventManager.addOnThemeChangedListener(new ThemeChangedListener(params), -1);
            
        } catch (JSONException e) {
            Logger.log(LogLevel.ERROR, e.getMessage());
        }
        
        return params;
    }
    
    public ParamsProvider()
    {
        selectors = new HashSet();
        this.templateCache = new HashMap();    
        this.registerSelector(new ProviderSelector(this));
    }

    protected synchronized TextTemplate getTemplate(String original)
    {
        TextTemplate ret;
        if (this.templateCache.containsKey(original)){
            ret = (TextTemplate)this.templateCache.get(original);
        } else {
            // Call the constructor        
            ret = new TextTemplate(null, original);
    
            // And cache it so we don't have to do this again and again.
            this.templateCache.put(original, ret);
        }
        
        return ret;
    }
    
    @Override
    public String formatParams(String original, boolean urlEncode, JSONObject... jsonObjects2) {
        TextTemplate template = this.getTemplate(original);
        
        Map params = new HashMap();
        ArrayList jsonObjects = new ArrayList();
        for (ISelector itr : (HashSet<ISelector>) selectors) {
            JSONObject[] paramList = (JSONObject[]) itr.Select();
            for (JSONObject json: paramList) {
                jsonObjects.add(json);
            }    
        }
        for (JSONObject item : jsonObjects2) {
            jsonObjects.add(item);
        }

        for (JSONObject json : (ArrayList<JSONObject>) jsonObjects) {
            if (json != null) {
                for (Iterator i = json.keys(); i.hasNext();) {
                    String key = (String)i.next();
                    Object value = json.opt(key);
                    if (value != null) {
                        if (urlEncode) {
                            value = URLEncoder.encode(value.toString());
                        }
                        params.put(key, value.toString());
                    }
                }
            }
        }
        String command = template.getCommand(params);
        return command;
    }

    @Override
    public void registerSelector(ISelector selector) {
        selectors.add(selector);
    }

    @Override
    public void unregisterSelector(ISelector selector) {
        selectors.remove(selector);
    }
}
