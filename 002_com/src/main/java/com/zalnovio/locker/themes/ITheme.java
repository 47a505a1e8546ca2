/*
 * Contract for a loaded theme: its identity and version, parameters, images, fonts, layouts,
 * packed packages and raw files. Files are addressed by a FileType category plus a path and are
 * returned either as a stream or as parsed JSON. Layouts can be fetched by name or by one of the
 * numeric ids below.
 */
package com.zalnovio.locker.themes;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.ui.IDisplayFormat;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public interface ITheme extends IDisposable {
	public static final int LAYOUT_LOCK = 1;
	public static final int LAYOUT_SETTINGS = 2;
	
	/**
	 * Categories that choose which part of the theme a getStream or getJSON path refers to.
	 */
	public enum FileType {
		IMAGE,
		SOUND,
		MANIFEST,
		SCREENSHOT,
		WIDGETS,
		PACKAGE,
		LAYOUT,
		FONT,
		ROOT,
		DATA,
		LOCALIZATION
	}

	double getVersion();
	Object getParameter(String field);
	Map<String, ? extends Object> getParameters();
	UUID getId();
	String getName();
	Drawable getBitmap(String fileName, IDisplayFormat format);
	Typeface getFont(Context context, String fontName);
	Iterable<IComponentDefinition> getPreloadComponents();
	ILayout getLayout(String name);
	ILayout getLayout(int id);
	
	boolean equals(ITheme theme);
	InputStream getPackageStream(IPackedPackage packageInfo);

	String getLayoutName(int layoutId);

	Collection<IPackedPackage> getPackages();

	InputStream getStream(FileType type, String path) throws IOException;
	JSONObject getJSON(FileType type, String path) throws IOException, JSONException;

	float getPixelMultiplier();
}
