package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.widget.AutoCompleteTextView;

import com.zalnovio.locker.host.PhoneData;
import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.host.Served;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionsTest {

	static List<String> suggestions(AutoCompleteTextView field) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; field.getAdapter() != null && i < field.getAdapter().getCount(); i++)
			values.add(String.valueOf(field.getAdapter().getItem(i)));
		return values;
	}

	@Test
	public void typingShowsWebContactAndAppSuggestionsThatOpenWhatTheyName() throws Exception {
		StandInServer server = Served.start("{\"theme\":{\"id\":\"" + Served.BASIC + "\",\"version\":1.0},"
				+ "\"search\":{\"autoCompleteUrl\":\"/complete?q={term,}\"}}");
		Served.write(new File(server.data, "words.txt"), "pizza\npizza near me\nweather\n");
		PhoneHost phone = new PhoneHost();
		PhoneData.addContact(phone.app, "Pizza Place", "5550100", false);
		ActivityInfo oven = new ActivityInfo();
		oven.packageName = "com.example.oven";
		oven.name = "com.example.oven.Main";
		oven.nonLocalizedLabel = "Pizza Oven";
		oven.applicationInfo = new ApplicationInfo();
		oven.applicationInfo.packageName = oven.packageName;
		shadowOf(phone.app.getPackageManager()).addOrUpdateActivity(oven);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(new ComponentName(oven.packageName, oven.name), launcher);
		phone.launch();
		phone.screenOff();
		phone.screenOn();
		final AutoCompleteTextView field = phone.top().findViewById(140);
		phone.type(field, "piz");
		phone.advance(java.time.Duration.ofMillis(400));
		Served.until(phone, () -> suggestions(field).size() >= 4);
		List<String> shown = suggestions(field);
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("pizza", "pizza near me", "Pizza Place", "Pizza Oven")));
		// On the first lock, the drop-down shows them.
		assertTrue(field.isPopupShowing());
		phone.pick(field, "Pizza Place");
		Intent contact = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, contact.getAction());
		assertTrue(contact.getDataString(), contact.getDataString().startsWith("content://com.android.contacts/contacts/lookup/"));
		phone.pick(field, "Pizza Oven");
		assertEquals("com.example.oven", phone.external.get(phone.external.size() - 1).getComponent().getPackageName());
	}
}
