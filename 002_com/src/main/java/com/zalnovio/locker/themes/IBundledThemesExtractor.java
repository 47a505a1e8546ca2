package com.zalnovio.locker.themes;

import com.zalnovio.locker.components.ILazyLoader;

/**
 * This component is responsible for extracting theme bundles at the first run of each application version.
 * 
 * This component will wake up without doing anything if the bundles were already extracted for this version.
 * 
 */
public interface IBundledThemesExtractor extends ILazyLoader {
}
