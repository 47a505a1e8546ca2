/*
 * Answers whether an x, y point lies inside a MAIN_AREA or SPECIFIC_LEVEL_AREA region.
 */
package com.zalnovio.locker.manager;

public interface IDropZone {
	
	enum ActionAreaType{
		MAIN_AREA,
		SPECIFIC_LEVEL_AREA
	}

	boolean containsPosition(ActionAreaType areaType, float x, float y);

}
