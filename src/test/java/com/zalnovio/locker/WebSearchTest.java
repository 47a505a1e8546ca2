package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.host.Served;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebSearchTest {

	@Test
	public void searchKeyOpensTheSearchUrlWithTheTermAndAnEmptyTermFocusesTheField() throws Exception {
		Served.start("{\"theme\":{\"id\":\"" + Served.BASIC + "\",\"version\":1.0},"
				+ "\"search\":{\"searchUrl\":\"http://search.test/s?q={term,}\"}}");
		PhoneHost phone = UnlockTest.lockedPhone();
		AutoCompleteTextView field = phone.top().findViewById(140);
		int launched = phone.external.size();
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		phone.pump();
		assertEquals(launched, phone.external.size());
		assertTrue(field.hasFocus());
		phone.type(field, "pizza");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		phone.pump();
		Intent search = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		assertEquals("http://search.test/s?q=pizza", search.getDataString());
	}
}
