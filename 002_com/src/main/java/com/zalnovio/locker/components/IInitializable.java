package com.zalnovio.locker.components;

import com.zalnovio.locker.themes.ITheme;

/**
 * Allows derived classes to get more information upon instantiation by the Builder
 * 
 */
public interface IInitializable {
	/**
	 * Initializes a class after it has been instantiated
	 */
	void init(IComponentDefinition definition, ITheme theme, IContextProvider contextProvider);


}
