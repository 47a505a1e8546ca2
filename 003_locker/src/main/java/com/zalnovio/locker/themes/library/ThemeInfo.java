/*
 * Parses one theme's catalogue entry from JSON into read-only fields. An absent id, name,
 * description, publisher or rating stays null, and absent category or screenshot arrays give empty
 * lists. Screenshot descriptions are kept sorted by pixel area. getScreenshot turns a position in
 * that sorted list into a downloadable image and caches it per position.
 */
package com.zalnovio.locker.themes.library;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.zalnovio.locker.utils.DownloadDrawable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeInfo implements IThemeInfo {
	
	private final double mVersion;
	private final UUID mId;
	private final String mName;
	private final String mDescription;
	private final List<String> mCategories;
	private final IThemePublisher mPublisher;
	private final JSONObject mArgs;
	private final IThemeRating mRatings;
	private final List<IScreenShot> mScreenShots;
	
	/**
	 * Cache of screenshot drawables keyed by their index in the sorted mScreenShots; every read
	 * and write locks on this array itself.
	 */
	final SparseArray<Drawable> screenShots = new SparseArray<Drawable>();
	
	public ThemeInfo(JSONObject json){
		mVersion = json.optDouble("version");
		
		String id = json.optString("id", null);
		// A present but malformed id makes UUID.fromString throw IllegalArgumentException out of
		// the constructor; ThemeLibrary's builder catches that and yields a null entry.
		if(id != null){
			mId = UUID.fromString(id);
		}
		else
			mId = null;
		
		mName = json.optString("name", null);
		mDescription = json.optString("description", null);
		mCategories = new ArrayList<String>();
		
		JSONArray categories = json.optJSONArray("categories");
		if(categories != null)
			for(int i = 0; i < categories.length(); i++){
				String cat = categories.optString(i, null);
				if(cat != null)
					mCategories.add(cat);
			}
		
		JSONObject publisher = json.optJSONObject("publisher");
		if(publisher != null){
			mPublisher = new ThemePublisher(publisher);
		}
		else 
			mPublisher = null;
		
		// The source object itself is stored, not a copy, so later changes to it show through
		// getArgs.
		mArgs = json;
		
		JSONObject jRating = json.optJSONObject("rating");
		if(jRating != null){
			mRatings = new ThemeRating(jRating);
		}
		else mRatings = null;
		
		JSONArray screenshots = json.optJSONArray("screenshots");
		mScreenShots = new ArrayList<IScreenShot>();
		if(screenshots != null){
			for(int i = 0; i < screenshots.length(); i++){
				JSONObject screenshot = screenshots.optJSONObject(i);
				if(screenshot != null)
					mScreenShots.add(new ScreenShot(screenshot));
			}
			// Orders the smallest area first: a 320x480 shot (153600) sorts before a 480x800 one
			// (384000), so index 0 is the smallest image.
			Collections.sort(mScreenShots, new Comparator<IScreenShot>() {

				public int compare(IScreenShot object1, IScreenShot object2) {
					return (object1.getHeight() * object1.getWidth()) - (object2.getHeight() * object2.getWidth());
				}
			});
		}
	}

	public double getVersion() {
		return mVersion;
	}

	public UUID getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getDescription() {
		return mDescription;
	}

	public Collection<String> getCategories() {
		return mCategories;
	}

	public JSONObject getArgs() {
		return mArgs;
	}

	public IThemePublisher getPublisher() {
		return mPublisher;
	}

	public IThemeRating getRatings() {
		return mRatings;
	}

	public List<IScreenShot> getScreenShots() {
		return mScreenShots;
	}
	
	/**
	 * Returns the cached drawable for this index. On a miss it creates a DownloadDrawable sized
	 * from the screenshot's metadata and caches it under the same index. An index outside the list
	 * makes get throw IndexOutOfBoundsException.
	 */
	public Drawable getScreenshot(int position) {
		Drawable dr = null;
		
		synchronized (this.screenShots) {
			dr = this.screenShots.get(position, dr);
		}
		
		if (dr == null) {
			IScreenShot screenShot = getScreenShots().get(position);

			if (screenShot != null) {
				synchronized (this.screenShots) {
					SparseArray<Drawable> screenShotCache = this.screenShots;
					dr = new DownloadDrawable(screenShot.getUrl(), screenShot.getWidth(), screenShot.getHeight(), null);
					screenShotCache.append(position, dr);
				}
			}
		}
		
		return dr;
	}
}
