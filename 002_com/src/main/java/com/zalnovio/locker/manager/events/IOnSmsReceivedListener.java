package com.zalnovio.locker.manager.events;

import com.zalnovio.locker.phone.sms.ISmsProvider.SmsMessage;

/**
 * Receives each incoming SMS message.
 */
public interface IOnSmsReceivedListener {
	public void OnReceived(SmsMessage msg);
}
