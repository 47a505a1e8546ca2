package com.zalnovio.locker.manager.events;

/**
 * Receives the current count of missed calls after it changes.
 */
public interface IOnMissedCallsChangesListener {
    void OnMissedCallsChanges(int count);
}
