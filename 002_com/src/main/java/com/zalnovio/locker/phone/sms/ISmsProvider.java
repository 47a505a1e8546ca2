package com.zalnovio.locker.phone.sms;

import java.util.Collection;

public interface ISmsProvider {
	boolean hasUnreadMessages(long personId);
	
	Collection getUnreadMessages(long personId, int limit);
}
