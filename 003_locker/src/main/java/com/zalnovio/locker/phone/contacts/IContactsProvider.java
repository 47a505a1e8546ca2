/*
 * Declares lookups of a contact record (id, number, name) by id or phone number, plus the
 * contact's image by id.
 */
package com.zalnovio.locker.phone.contacts;

import android.graphics.drawable.Drawable;

public interface IContactsProvider {
    public static class Contact {
        public long Id;
        public String Number;
        public String Name;
    }

    public Contact getContactById(long id);
    public Contact getContactByNumber(String number);
    public Drawable getContactImage(long id);
}
