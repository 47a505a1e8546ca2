/*
 * Declares a source of call-log entries and the per-call record it returns. Callers can check for
 * missed calls after a given time, or fetch calls filtered by type, earliest time and count, then
 * classify each call through the record's helpers.
 */
package com.zalnovio.locker.phone.calls;

import android.provider.CallLog;

import com.zalnovio.locker.phone.contacts.IContactsProvider;

import java.util.Collection;

public interface ICallLogProvider {
    public static class CallInfo
    {
        public IContactsProvider.Contact contact;
        public long time;
        public short callType;
        public long duration;

        public boolean hasContactName()
        {
            return (contact != null && contact.Name != null && contact.Name.length() > 0);
        }

        /**
         * A call counts as private unless its number parses as a non-negative long, so "5551234"
         * is public and "-2" is private. A missing or empty number stays private, and a number
         * that fails to parse is public only when the contact has a name.
         */
        public boolean isPrivateNumber()
        {
            boolean isPrivate = true;
            if (contact != null && contact.Number != null && contact.Number.length() != 0)
            {
                try {
                    long num = Long.parseLong(contact.Number);
                    isPrivate = (num < 0);
                }catch (Exception e)
                {
                    if (contact.Name != null && contact.Name.length() > 0)
                        isPrivate = false;
                }
            }
            return isPrivate;
        }

        public boolean isInbound()
        {
            // Missed calls count as inbound along with incoming ones, while outgoing and any other
            // types do not.
            return (callType == CallLog.Calls.MISSED_TYPE || callType == CallLog.Calls.INCOMING_TYPE);
        }

        public boolean isMissedCall()
        {
            return callType == CallLog.Calls.MISSED_TYPE;
        }
    }

    public boolean hasNewMissedCalls(long lastCheck);
    public Collection<CallInfo> getCalls(int callsTypeToReturn, long minTime, int limit);
}
