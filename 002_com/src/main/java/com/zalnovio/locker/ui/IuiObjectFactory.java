package com.zalnovio.locker.ui;

import android.view.View;

import com.zalnovio.locker.components.IInitializable;

/**
 * This interface is to be implemented by classes that want to expose
 * view objects to the main activity.
 * The nature of the objects will be defined by the implementing
 * classes.
 */
public interface IuiObjectFactory extends IInitializable{

	/**
	 * The objects exposed through this method can later be refreshed through the defined 
	 * <code>getUniqueId</code> interface.
	 * 
	 * @return  The object that will be displayed by the activity.
	 */
	public View getView();
	
	/**
	 * This id can be used to refresh the object that was created using the <code>getView</code>
	 * interface.
	 * 
	 * @return A unique identifier for the object.
	 * 		   This identifier can be used to refresh the object.
	 */
	public int getUniqueId();
}
