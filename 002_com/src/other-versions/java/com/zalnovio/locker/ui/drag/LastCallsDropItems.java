/*
 * Builds drop items from the phone's recent call log. getDropItems reads the "itemTemplates"
 * array, asks queryRecentCalls for at most that many distinct callers, and pairs each call with
 * the template at the same index in a CallDropItem. Each call takes its name and photo from the
 * contacts provider service when the number matches a contact, otherwise the name cached in the
 * log. The list is rebuilt on every getDropItems call and isModified always reports true.
 */
package com.zalnovio.locker.ui.drag;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.Gravity;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.phone.contacts.IContactsProvider;
import com.zalnovio.locker.utils.ImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;

public class LastCallsDropItems extends Initializable implements IDropItemProvider {
	private IContactsProvider contactsProvider = (IContactsProvider) ServiceLocator.getService(IContactsProvider.class);
	
	/**
	 * Returns at most count calls, one per distinct number, in the cursor's order; rows that are
	 * skipped do not count toward the limit.
	 */
	private Collection<CallInfo> queryRecentCalls(int count) {
		ContentResolver cr = getContext().getContentResolver();
		
		ArrayList<CallInfo> calls = new ArrayList<CallInfo>(count);
		
		// The call log's default sort order puts the most recent calls first, so the newest call
		// for each number is the one kept.
		Cursor call = cr.query(CallLog.Calls.CONTENT_URI, 
				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE }, 
				null, 
				null, 
				CallLog.Calls.DEFAULT_SORT_ORDER);
		
		// Remembers numbers already taken so each caller appears once; with rows A, A, B and count
		// 2 the result is A then B.
		HashSet<String> already = new HashSet<String>(count);
		
		CallInfo info;
		final int numberId = call.getColumnIndex(CallLog.Calls.NUMBER);
		final int typeId = call.getColumnIndex(CallLog.Calls.TYPE);
		final int nameId = call.getColumnIndex(CallLog.Calls.CACHED_NAME);
		int c = 0;
		
		while(call.moveToNext()) {
			info = new CallInfo(this);
			info.number = call.getString(numberId);
			if("-2".equals(info.number) ||	//hidden
			   "-1".equals(info.number)) {	//unknown
				continue;
			}
			
			if(already.contains(info.number)) {
				continue;
			}
			already.add(info.number);
			
			info.type = call.getInt(typeId);
			// A matched contact overrides the log's cached name even when the contact has no
			// usable photo.
			IContactsProvider.Contact contact = contactsProvider.getContactByNumber(info.number);
			if(contact != null) {
				// Only a non-negative contact id is used for a photo lookup; any failure while
				// loading is ignored and the photo stays null.
				if(contact.Id >= 0) {
					try {
						info.photo = loadContactPhoto(cr, contact.Id);
					} catch(Exception e) {
					}
				}
				info.name = contact.Name;
			} else {
				info.name = call.getString(nameId);
			}
			
			// The date stays null when the log row has no date value.
			final int dIndex = call.getColumnIndex(CallLog.Calls.DATE);
			if(!call.isNull(dIndex)) {
				info.date = new Date(call.getLong(dIndex));
			}
			
			if(info.photo instanceof BitmapDrawable) {
				((BitmapDrawable)info.photo).setGravity(Gravity.CENTER);
			}
			
			calls.add(info);
			c++;
			
			// Example: count 3 with rows A, -1, A, B, C yields A, B, C and stops before reading
			// further rows.
			if(c >= count) {
				break;
			}
		}
		call.close();
		
		return calls;
	}
	
	/**
	 * Appends the id to the contacts content URI and decodes that contact's photo stream; returns
	 * null when the contact has no photo.
	 */
	private static Drawable loadContactPhoto(ContentResolver cr, long photoId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, photoId);
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
        if (input == null) {
            return null;
        }
        BitmapDrawable stream = null;
        try {
        	stream = ImageUtils.getImage(input, null);
        } finally {
	        try {
				input.close();
			} catch (IOException e) {
				Logger.log(LogLevel.ERROR, e);
			}
        }
		return stream;
    }
	
	@Override
	public Collection<IDropItem> getDropItems() {
		// The template count caps how many calls are queried, so the item count never exceeds the
		// template count.
		JSONArray templates = getArgs().optJSONArray("itemTemplates");
		
		ArrayList<IDropItem> items = new ArrayList<IDropItem>(templates.length());
		
		int index = 0;
		for(CallInfo call : queryRecentCalls(templates.length())) {
			items.add(new CallDropItem(this, templates.optJSONObject(index), call));
			index++;
		}
		
		return items;
	}

	/**
	 * Always true, so a merged provider that includes this one always reports modified.
	 */
	@Override
	public boolean isModified() {
		return true;
	}

}
