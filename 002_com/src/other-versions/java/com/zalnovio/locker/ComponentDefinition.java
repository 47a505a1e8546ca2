/*
 * Immutable component description read once from a JSON object. The keys type, packageName, args,
 * id, version and specific are copied into final fields and returned unchanged by the getters.
 */
package com.zalnovio.locker;

import com.zalnovio.locker.components.IComponentDefinition;

import org.json.JSONObject;

public class ComponentDefinition implements IComponentDefinition {

	private final String className;
	private final String packageName;
	private final int id;
	private final double packageVersion;
	private final JSONObject args;
	private final boolean specific;
	
	/**
	 * Missing keys yield null for type, packageName and args, 0 for id and version, and false for
	 * specific.
	 */
	public ComponentDefinition(JSONObject jo) {
		this.className = jo.optString("type", null);
		this.packageName = jo.optString("packageName", null);
		this.args = jo.optJSONObject("args");
		this.id = jo.optInt("id");
		this.packageVersion = jo.optDouble("version", 0);
		this.specific = jo.optBoolean("specific");
	}
	
	@Override
	public int getId() {
		return id;
	}

	@Override
	public JSONObject getArgs() {
		return args;
	}

	@Override
	public String getClassName() {
		return className;
	}

	@Override
	public String getPackageName() {
		return packageName;
	}
	
	@Override
	public double getPackageVersion() {
		return packageVersion;
	}

	@Override
	public boolean mustBeSpecific() {
		return specific;
	}
	
}
