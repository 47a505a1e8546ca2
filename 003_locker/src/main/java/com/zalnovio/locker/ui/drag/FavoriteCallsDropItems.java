/*
 * Supplies drop items for favourite contacts, pairing the i-th contact with the i-th entry of
 * "itemTemplates" and stopping when the templates run out. onInitComplete subscribes to the
 * contacts manager, which pushes new lists through OnContactsListChanged. Each getDropItems call
 * first disposes the previous batch, then creates lightweight ContactDropItems whose targets are
 * built on first request. Components the builder reports while this object listens are also
 * tracked for disposal.
 */
package com.zalnovio.locker.ui.drag;

import android.graphics.drawable.Drawable;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.manager.IFavoriteContactsManager;
import com.zalnovio.locker.manager.IFavoriteContactsManager.Contact;
import com.zalnovio.locker.manager.events.IOnComponentBuiltListener;
import com.zalnovio.locker.manager.events.IOnFavoriteContactsListChangedListener;
import com.zalnovio.locker.ui.ComponentBase;
import com.zalnovio.locker.ui.IPropertyContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteCallsDropItems extends Initializable implements
		IDropItemProvider, IOnComponentBuiltListener, IDisposable, IOnFavoriteContactsListChangedListener {


	/**
	 * Number of templates, which caps how many contacts become items.
	 */
	int mMaxContacts = 0;
	JSONArray mArgs;
	Collection<Contact> mContacts = new ArrayList<Contact>();
	IFavoriteContactsManager favoriteContactsManager = null;
	/**
	 * Everything disposed on the next getDropItems or on dispose: the items returned last time
	 * plus any disposable components reported while listening.
	 */
	private final Collection<IDisposable> mItems = new ArrayList<IDisposable>();
	boolean mModified;

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		Logger.d("FavoriteCallsDropItems onInitComplete");
		mArgs = getArgs().optJSONArray("itemTemplates");
		// optJSONArray gives null for a missing key, so "itemTemplates" must be present.
		mMaxContacts = mArgs.length();
		mModified = true;
		favoriteContactsManager = ServiceLocator.getService(IFavoriteContactsManager.class);
		favoriteContactsManager.addOnContactsListChangedListener(this, -1, mMaxContacts);

	}
	
	@Override
	public void onComponentBuilt(Object component) {
		if (component instanceof IDisposable) {
			mItems.add((IDisposable) component);
		}
	}
	
	@Override
	public void dispose() {
		Logger.d("FavoriteCallsDropItems dispose");
		// Needs onInitComplete to have run, since the manager is looked up there.
		favoriteContactsManager.removeOnContactsListChangedListener(this);		
		disposeItems();
	}
	
	@Override
	public void OnContactsListChanged(Collection<Contact> contacts) {
		Logger.d("FavoriteCallsDropItems OnContactsListChanged");
		// The list is only stored; items are rebuilt on the next getDropItems call.
		mContacts = contacts;
		mModified = true;		
	}

	void disposeItems() {
		final IBuilder builder = getManager().getBuilder();
		for (IDisposable item : mItems) {
			builder.disposeItem(item, getTheme());
		}
		mItems.clear();
	}

	/**
	 * Binds one contact to one template. Disposing it disposes a built target and drops the
	 * template reference.
	 */
	class ContactDropItem implements IDropItem, IDisposable {
		
		Contact contact;
		JSONObject definition;
		IDropTarget dropTarget;

		@Override
		public void dispose() {
			definition = null;
			IBuilder builder = getManager().getBuilder();
			if (dropTarget instanceof IDisposable) {
				builder.disposeItem((IDisposable) dropTarget, getTheme());
			}
			dropTarget = null;
		}

		ContactDropItem(JSONObject json, Contact c) {
			this.definition = json;
			contact = c;
		}

		@Override
		public IDropTarget getDropTarget() {
			// Built once, on first request, then filled with the contact's details when it accepts
			// properties.
			if (dropTarget == null) {
				final IBuilder builder = getManager().getBuilder();
				dropTarget = (IDropTarget) ComponentBase.buildItem(definition, builder, getTheme());
				if (dropTarget instanceof IPropertyContainer) {
					Drawable typePhoto = null;
					final HashMap<String, Object> hashMap = new HashMap<String, Object>(6);
					hashMap.put("number", contact.number);
					if (contact.photo != null) {
						hashMap.put("photo", contact.photo);
					}
					hashMap.put("contact", contact.contact);
					hashMap.put("type", contact.type);
					// Falls back to the number when the name is null or empty, so an unnamed
					// contact shows its number.
					hashMap.put("name", (contact.name != null && !contact.name.isEmpty()) ? contact.name
							: contact.number);
					
					// Type 0 gets the empty star and type 1 the filled star. Any other type leaves
					// typePhoto null, which is still put in the map.
					switch (contact.type) {
						case 0:
							typePhoto = getContext().getResources().getDrawable(
									android.R.drawable.btn_star_big_off);
							break;
	
						case 1:
							typePhoto = getContext().getResources().getDrawable(
									android.R.drawable.btn_star_big_on);
							break;
					}
					hashMap.put("typePhoto", typePhoto);
					((IPropertyContainer) dropTarget).setProperties(hashMap);
				}
			}
			return dropTarget;
		}

		@Override
		public boolean hasParam(String name) {
			return definition.has(name);
		}

		@Override
		public Object getParam(String name) {
			return definition.opt(name);
		}
	}

	@Override
	public Collection<IDropItem> getDropItems() {
		// The previous batch is disposed first, so a collection returned earlier must not be used
		// after this is called again.
		disposeItems();
		final IBuilder builder = getManager().getBuilder();
		try {
			// Listens only for the length of this call; the finally block unregisters even if
			// building throws.
			builder.addOnComponentBuiltListener(this, -1);


			int iPos = 0;
			ArrayList<IDropItem> mItems  = new ArrayList<IDropItem>(mMaxContacts);
			for (Contact c : mContacts) {
				// Example: three templates and five contacts give three items; two contacts give
				// two items and leave the third template unused.
				if (iPos == mMaxContacts) {
					break;
				}
				final ContactDropItem item = new ContactDropItem(mArgs.optJSONObject(iPos++), c);
				// The field keeps the item for later disposal, while the local list of the same
				// name is what is returned.
				this.mItems.add(item);
				mItems.add(item);
			}			
			return mItems;
			
		} finally {
			builder.removeOnComponentBuiltListener(this);
		}
	}

	@Override
	public boolean isModified() {
		return mModified;
	}
}
