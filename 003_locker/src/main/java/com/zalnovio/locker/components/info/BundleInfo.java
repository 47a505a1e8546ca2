/*
 * Reads a bundle's package name, path and version code from its JSON definition, keeping null or 0
 * when a value is missing or of another type.
 */
package com.zalnovio.locker.components.info;

import org.json.JSONObject;

public class BundleInfo extends InfoProvider implements IBundleInfo{
	
	static final String PATH_KEY = "path";
	static final String PACKAGE_KEY = "packageName";
	static final String VERSION_CODE_KEY = "versionCode";
	
	private final String packageName;
	private final String path;
	private final int versionCode;

	public BundleInfo(JSONObject definition) {
		super(definition);
		
		Object obj = get(PACKAGE_KEY);
		packageName = obj instanceof String ? (String) obj : null;

		obj = get(PATH_KEY);		
		path = obj instanceof String ? (String) obj : null;

		obj = get(VERSION_CODE_KEY);		
		// Only a JSON integer is accepted, so a version code given as the string "5" or as a
		// fractional number gives 0.
		versionCode = obj instanceof Integer ? (Integer) obj : 0;
	}
	
	@Override
	public String getPackageName() {
		return packageName;
	}

	@Override
	public String getPath() {
		return path;
	}
	
	@Override
	public int getVersionCode() {
		return versionCode;
	}
}
