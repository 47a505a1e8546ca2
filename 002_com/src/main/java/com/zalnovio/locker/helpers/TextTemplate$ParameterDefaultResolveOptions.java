package com.zalnovio.locker.helpers;

/**
 * Defines each a parameter with default value behave when two or more
 * parameters with the same name are provided with different default
 * values.
 */
public enum TextTemplate$ParameterDefaultResolveOptions 
{
	// Processing the text command only once, which means parameters must be unique
	Unique, 
	// When same parameter found the first value will be taken on
	FirstValue, 
	// When same parameter found the last value will be taken on
	LastValue
}
