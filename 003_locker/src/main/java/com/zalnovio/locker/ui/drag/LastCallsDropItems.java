/*
 * Supplies drop items for recent calls from the last-calls manager, following the same pattern as
 * the favourites provider. It creates one ContactDropItem per call, up to the number of
 * "itemTemplates", and each item builds its target lazily from its template and fills it with the
 * call's details. onInitComplete subscribes to the manager, which then pushes new lists through
 * OnContactsListChanged. getDropItems disposes the previous batch, builds the next one and clears
 * the modified flag.
 */
package com.zalnovio.locker.ui.drag;

import android.graphics.drawable.Drawable;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.manager.ILastCallsManager;
import com.zalnovio.locker.manager.events.IOnComponentBuiltListener;
import com.zalnovio.locker.manager.events.IOnLastCallsListChangedListener;
import com.zalnovio.locker.ui.ComponentBase;
import com.zalnovio.locker.ui.IPropertyContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LastCallsDropItems extends Initializable implements
		IDropItemProvider, IOnComponentBuiltListener, IDisposable, IOnLastCallsListChangedListener {


	/**
	 * Number of templates, which caps how many calls become items.
	 */
	int mMaxContacts = 0;
	JSONArray mArgs;
	private Collection<ILastCallsManager.Contact> mContacts = new ArrayList<ILastCallsManager.Contact>();
	ILastCallsManager lastCallsManager;
	/**
	 * Items from the last getDropItems call plus disposable components reported while listening;
	 * all are disposed on the next call or on dispose.
	 */
	private final Collection<IDisposable> mItems = new ArrayList<IDisposable>();
	/**
	 * Set on init and on each list change, cleared once getDropItems has built items; isModified
	 * only logs it.
	 */
	boolean mModified;

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		Logger.d("LastCallsDropItems onInitComplete");
		mArgs = getArgs().optJSONArray("itemTemplates");
		// optJSONArray gives null for a missing key, so "itemTemplates" must be present.
		mMaxContacts = mArgs.length();
		mModified = true;
		lastCallsManager = ServiceLocator.getService(ILastCallsManager.class);
		lastCallsManager.addOnLastContactsChangedListener(this, -1, mMaxContacts);

	}
	
	@Override
	public void onComponentBuilt(Object component) {
		if (component instanceof IDisposable) {
			mItems.add((IDisposable) component);
		}
	}
	
	@Override
	public void dispose() {
		Logger.d("LastCallsDropItems dispose");
		// Needs onInitComplete to have run, since the manager is looked up there.
		lastCallsManager.removeOnLastContactsChangedListener(this);		
		disposeItems();
	}
	
	@Override
	public void OnContactsListChanged(Collection<ILastCallsManager.Contact> contacts) {
		Logger.d("LastCallsDropItems OnContactsListChanged");
		// Only stored; items reflect it on the next getDropItems call.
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
	 * Binds one call to one template. Disposing it disposes a built target and drops the template
	 * reference.
	 */
	class ContactDropItem implements IDropItem, IDisposable {
		
		ILastCallsManager.Contact contact;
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

		ContactDropItem(JSONObject json, ILastCallsManager.Contact c) {
			this.definition = json;
			contact = c;
		}

		@Override
		public IDropTarget getDropTarget() {
			// Built once, on first request; only targets that accept properties receive the call's
			// details.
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
					// The name is passed as is, without the number fallback used for favourites.
					hashMap.put("name", contact.name);
					hashMap.put("date", contact.date);
					
					// The three CallLog types map to the platform incoming, outgoing and missed
					// icons. Any other type value leaves typePhoto null, which is still put in the
					// map.
					switch (contact.type) {
						case android.provider.CallLog.Calls.INCOMING_TYPE:
							typePhoto = getContext().getResources().getDrawable(
									android.R.drawable.sym_call_incoming);
							break;
	
						case android.provider.CallLog.Calls.OUTGOING_TYPE:
							typePhoto = getContext().getResources().getDrawable(
									android.R.drawable.sym_call_outgoing);
							break;
	
						case android.provider.CallLog.Calls.MISSED_TYPE:
							typePhoto = getContext().getResources().getDrawable(
									android.R.drawable.sym_call_missed);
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
			// Listens only during this call; the finally block unregisters even if building
			// throws.
			builder.addOnComponentBuiltListener(this, -1);


			int iPos = 0;
			ArrayList<IDropItem> mItems  = new ArrayList<IDropItem>(mMaxContacts);
			for (ILastCallsManager.Contact c : mContacts) {
				// Stops once every template is used. For example, four templates and ten calls
				// give four items.
				if (iPos == mMaxContacts) {
					break;
				}
				final ContactDropItem item = new ContactDropItem(mArgs.optJSONObject(iPos++), c);
				this.mItems.add(item);
				mItems.add(item);
			}			
			// Reached only after every item is created, so the flag stays set if the loop throws.
			mModified = false;
			return mItems;
			
		} finally {
			builder.removeOnComponentBuiltListener(this);
		}
	}

	@Override
	public boolean isModified() {
		// Returns true whatever the flag holds, so a container using this provider directly
		// rebuilds its view on every getView.
		Logger.d("isModified: " + mModified);		
		return true;
	}
}
