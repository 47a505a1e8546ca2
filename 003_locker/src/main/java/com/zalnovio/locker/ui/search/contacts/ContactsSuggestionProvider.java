package com.zalnovio.locker.ui.search.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.ui.search.CursorSuggestionProvider;
import com.zalnovio.locker.ui.search.ISuggestion;
import com.zalnovio.locker.ui.search.Suggestion;
import com.zalnovio.locker.ui.widgets.IAction;

import java.io.IOException;
import java.io.InputStream;

/**
 * Suggests the phone's contacts whose display name matches the query, with their photo.
 */
public class ContactsSuggestionProvider extends CursorSuggestionProvider {

	private static final String[] PROJECTION = new String[] { Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME };

	private IAction action;

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		action = (IAction) ComponentDefinition.build(getArgs().optJSONObject("action"), getManager().getBuilder(), getTheme());
	}

	@Override
	protected ISuggestion getSuggestions(String term, int maxLength, int matchingLevel) {
		Suggestion suggestion = new Suggestion(term);
		ContentResolver resolver = getContext().getContentResolver();
		MatchRequest match = getMatcher(Contacts.DISPLAY_NAME, term.toLowerCase(), matchingLevel);
		Cursor cursor = resolver.query(Contacts.CONTENT_URI, PROJECTION, match.where, match.whereArgs, Contacts.DISPLAY_NAME + " ASC");
		if (cursor != null) {
			try {
				while (suggestion.getSuggestions().size() < maxLength && cursor.moveToNext()) {
					long id = cursor.getLong(0);
					Uri lookupUri = Contacts.getLookupUri(id, cursor.getString(1));
					suggestion.getSuggestions().add(setUIDefinition(new ContactsSuggestionItem(cursor.getString(2), term, getPhoto(resolver, id), lookupUri, action)));
				}
			} finally {
				cursor.close();
			}
		}
		return suggestion;
	}

	/**
	 * Null when the contact has no photo.
	 */
	Drawable getPhoto(ContentResolver resolver, long id) {
		InputStream in = Contacts.openContactPhotoInputStream(resolver, ContentUris.withAppendedId(Contacts.CONTENT_URI, id));
		if (in == null) {
			return null;
		}
		try {
			return new BitmapDrawable(getContext().getResources(), in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
