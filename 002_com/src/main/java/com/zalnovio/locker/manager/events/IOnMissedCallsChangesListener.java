package com.zalnovio.locker.manager.events;

/**
 * Receives the current count of missed calls after it changes.
 */
public interface IOnMissedCallsChangesListener extends IEvent {
    void OnMissedCallsChanges(int count);
}
