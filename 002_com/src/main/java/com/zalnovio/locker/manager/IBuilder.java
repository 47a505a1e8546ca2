package com.zalnovio.locker.manager;

import android.content.res.Resources;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.components.IClassDefinition;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.manager.events.IOnComponentBuiltListener;
import com.zalnovio.locker.themes.ITheme;

/**
 * Interface for assistance in generating QuickLaunch components,
 * given classes and definitions and handling the creation of components
 * in a thread-safe manner
 *
 */
public interface IBuilder {
	/** Indicates that a component might hold a reference to the call which
	 * should be released manually, not automatically recycled by the builder
	 * Use with caution and only with high level (app-level) disposables
	 **/
	enum ReferenceLevel {None, Weak, Strong};

	/**
	 * Gets a class reference to an implementation of the requested class definition
	 * by iterating over a definition and returning the first
	 * definition belonging to a valid implementation package
	 *
	 * @param classDefinition the definition of the class
	 * @return Class reference or null
	 */
	Class<?> getClassDefinition(IClassDefinition classDefinition, ITheme theme);

	/**
	 * Creates an instance of a component according to the given definition
	 * according to the specified theme and rendering context
	 *
	 * @param definition   - component definition
	 * @param rendererInfo - renderer information
	 * @return - component or view
	 */
	<T> T Build(IComponentDefinition definition, ITheme rendererInfo);

	/**
	 * Registers a disposable that will be disposed by the builder upon leaving a given theme/Close(theme)
	 *
	 * @param disposable    The object to dispose
	 * @param rendererInfo where the disposable belongs
	 */
	void registerDisposable(IDisposable disposable, ITheme rendererInfo);

	/**
	 * Unregisters a disposable that was registered to be disposed by the builder upon leaving a given theme/Close(theme)
	 *
	 * @param disposable    The object to dispose
	 * @param rendererInfo where the disposable belongs
	 */
	void unregisterDisposable(IDisposable disposable, ITheme rendererInfo);

	/**
	 * Disposes a single cached item of IDisposable
	 *
	 * @param disposable The item to dispose
	 * @param rendererInfo     The theme to which the item belongs
	 */
	void disposeItem(IDisposable disposable, ITheme rendererInfo);

	/**
	 * Disposes an existing theme from the builder
	 *
	 * @param rendererInfo Theme to dispose
	 */
	void disposeThemeItems(ITheme rendererInfo);

	/**
	 * Sets the reference level for disposables/components invoked by the builder as a component/event handler
	 *
	 * @param referenceLevel Reference level to use
	 */
	void setReferenceLevel(ReferenceLevel referenceLevel);

	/**
	 * Gets the current reference level being used on disposables/components built by the builder
	 */
	ReferenceLevel getReferenceLevel();

	/**
	 * Occurs when the builder created a new component
	 */
	void addOnComponentBuiltListener(IOnComponentBuiltListener listener, int priority);

	/**
	 * Removes the event from the listener
	 */
	void removeOnComponentBuiltListener(IOnComponentBuiltListener listener);

	/**
	 * Clear the internal feature cache, usually done upon package changes
	 */
	void clearCache();

	/**
	 * Gets the root package name in which a given class resides
	 * (during class resolution a class changes the actual root package with
	 * which is is used, and this function does the lookup)
	 * @param classReference The class to look up
	 * @return The root package name
	 */
	String getRootPackageName(Class<?> classReference);

	/**
	 * Get the corresponding resources object for a given class
	 * @param classReference The class to look up
	 * @return The corresponding resources object, or null
	 */
	Resources getResources(Class<?> classReference);
}
