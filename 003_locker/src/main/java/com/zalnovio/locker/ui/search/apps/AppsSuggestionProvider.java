package com.zalnovio.locker.ui.search.apps;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.ui.search.CursorSuggestionProvider;
import com.zalnovio.locker.ui.search.ISuggestion;
import com.zalnovio.locker.ui.search.Suggestion;
import com.zalnovio.locker.ui.widgets.IAction;

/**
 * Suggests the launchable apps whose label matches the query. The launcher activities are put in
 * an in-memory table for each request, so the base class's LIKE patterns can be run on it.
 */
public class AppsSuggestionProvider extends CursorSuggestionProvider {

	private IAction action;

	/**
	 * Set only while a request runs, under appsLock.
	 */
	private SQLiteDatabase apps;
	private final Object appsLock = new Object();

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		action = (IAction) ComponentDefinition.build(getArgs().optJSONObject("action"), getManager().getBuilder(), getTheme());
	}

	@Override
	protected ISuggestion getRankedSuggestions(String query, int maxItems) {
		synchronized (appsLock) {
			apps = loadApps();
			try {
				return super.getRankedSuggestions(query, maxItems);
			} finally {
				apps.close();
				apps = null;
			}
		}
	}

	/**
	 * The search column holds the label lowercased here, since SQLite's LOWER changes only ASCII.
	 */
	SQLiteDatabase loadApps() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE apps (label TEXT, search TEXT, package TEXT, activity TEXT)");
		PackageManager pm = getContext().getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
			ActivityInfo activity = info.activityInfo;
			String label = String.valueOf(info.loadLabel(pm));
			ContentValues values = new ContentValues();
			values.put("label", label);
			values.put("search", label.toLowerCase());
			values.put("package", activity.packageName);
			values.put("activity", activity.name);
			db.insert("apps", null, values);
		}
		return db;
	}

	@Override
	protected ISuggestion getSuggestions(String term, int maxLength, int matchingLevel) {
		Suggestion suggestion = new Suggestion(term);
		MatchRequest match = getMatcher("search", term.toLowerCase(), matchingLevel);
		Cursor cursor = apps.query("apps", new String[] { "label", "package", "activity" }, match.where, match.whereArgs,
				null, null, "search", String.valueOf(maxLength));
		PackageManager pm = getContext().getPackageManager();
		try {
			while (cursor.moveToNext()) {
				ComponentName component = new ComponentName(cursor.getString(1), cursor.getString(2));
				Drawable icon;
				try {
					icon = pm.getActivityIcon(component);
				} catch (PackageManager.NameNotFoundException e) {
					// Removed since the table was filled.
					continue;
				}
				Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(component)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				suggestion.getSuggestions().add(setUIDefinition(new AppSuggestionItem(cursor.getString(0), term, icon, intent, action)));
			}
		} finally {
			cursor.close();
		}
		return suggestion;
	}
}
