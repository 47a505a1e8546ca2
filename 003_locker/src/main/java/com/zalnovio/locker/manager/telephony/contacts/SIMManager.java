package com.zalnovio.locker.manager.telephony.contacts;

import com.zalnovio.locker.phone.contacts.ISIMManager;

/**
 * The SIM card service that Loader registers; no job asks it for anything yet.
 */
public class SIMManager implements ISIMManager {
}
