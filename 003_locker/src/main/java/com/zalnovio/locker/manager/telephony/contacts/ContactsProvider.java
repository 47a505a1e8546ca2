package com.zalnovio.locker.manager.telephony.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.phone.contacts.IContactsProvider;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads contacts from the phone's contacts provider. A number that no contact holds gives null.
 */
public class ContactsProvider implements IContactsProvider {

	private ContentResolver getResolver() {
		return ServiceLocator.getService(IContextProvider.class).getContext().getContentResolver();
	}

	@Override
	public Contact getContactById(long id) {
		Cursor cr = getResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { String.valueOf(id) }, null);
		if (cr == null)
			return null;
		try {
			if (!cr.moveToFirst())
				return null;
			Contact contact = new Contact();
			contact.Id = id;
			contact.Number = cr.getString(0);
			contact.Name = cr.getString(1);
			return contact;
		} finally {
			cr.close();
		}
	}

	@Override
	public Contact getContactByNumber(String number) {
		if (number == null || number.length() == 0)
			return null;
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cr = getResolver().query(uri, new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cr == null)
			return null;
		try {
			if (!cr.moveToFirst())
				return null;
			Contact contact = new Contact();
			contact.Id = cr.getLong(0);
			contact.Number = number;
			contact.Name = cr.getString(1);
			return contact;
		} finally {
			cr.close();
		}
	}

	@Override
	public Drawable getContactImage(long id) {
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		InputStream in = null;
		try {
			in = ContactsContract.Contacts.openContactPhotoInputStream(getResolver(), uri);
			return in == null ? null : new BitmapDrawable(ServiceLocator.getService(IContextProvider.class).getContext().getResources(), in);
		} catch (Exception e) {
			Logger.w(e);
			return null;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					Logger.w(e);
				}
		}
	}
}
