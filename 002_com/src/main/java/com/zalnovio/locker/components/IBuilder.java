package com.zalnovio.locker.components;

import android.content.res.Resources;

import com.zalnovio.locker.themes.ITheme;

/**
 * Builder component for building components from a JsonObject Definition
 * 
 */
public interface IBuilder {
	/**
	 * Builds a component from a json component definition
	 * 
	 * @param componentDefinition
	 * @param theme
	 * @return 
	 */
	public Object Build(IComponentDefinition componentDefinition,ITheme theme);
	/**
	 * Build results come back as Object. Callers cast them, as CustomActivity casts to
	 * IViewProvider.
	 */
	public void disposeThemeItems(ITheme theme);
	/**
	 * Clears components cache
	 */
	void clearCache();
	Class getClass(IClassDefinition classDefinition,ITheme theme);
	String getRootPackageName(Class clazz);
	Resources getResources(Class clazz);

}
