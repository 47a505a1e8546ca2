/*
 * Priority levels for IScheduler and for service execution, including No_Schedule.
 */
package com.zalnovio.locker.components;

public enum IScheduler$Level{Critical,General,No_Schedule}
