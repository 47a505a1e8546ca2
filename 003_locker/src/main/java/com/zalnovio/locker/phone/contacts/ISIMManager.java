package com.zalnovio.locker.phone.contacts;

/**
 * The SIM card service; Loader registers SIMManager for it.
 */
public interface ISIMManager {
}
