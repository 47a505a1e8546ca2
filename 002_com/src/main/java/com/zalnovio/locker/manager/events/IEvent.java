package com.zalnovio.locker.manager.events;

/**
 * Base event interface
 *
 */
public interface IEvent {
}
