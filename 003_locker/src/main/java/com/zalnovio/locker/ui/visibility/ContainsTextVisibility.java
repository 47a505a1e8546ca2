/*
 * Shows the affected view only while the monitored text view holds text that is not in the
 * "excluded" list, optionally inverted by "reverse". When MonitoredVisibility locates the
 * monitored view, this class attaches itself as a TextWatcher. It evaluates the current text at
 * once, and each later edit re-evaluates it through afterTextChanged.
 */
package com.zalnovio.locker.ui.visibility;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashSet;

import org.json.JSONArray;

public class ContainsTextVisibility extends MonitoredVisibility implements TextWatcher {

	private HashSet<String> excludedValues = new HashSet<String>();
	
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		JSONArray excluded = getArgs().optJSONArray("excluded");
		if(excluded != null) {
			for(int i = 0; i < excluded.length(); i++) excludedValues.add(excluded.optString(i));
		}
	}
	
	@Override
	protected void onMonitoredChanged() {
		super.onMonitoredChanged();
		if(getMonitored() instanceof TextView) {
			((TextView)getMonitored()).addTextChangedListener(this);
			// The watcher only fires on later edits, so the existing text is checked here once.
			this.afterTextChanged(((TextView)getMonitored()).getText());
		}
	}
	@Override
	public void registerView(View view) {
		super.registerView(view);
	}

	@Override
	public void unregisterView(View view) {
		// Removal happens before the base class clears the monitored reference, because afterwards
		// getMonitored returns null.
		if(getMonitored() instanceof EditText) ((EditText)getMonitored()).removeTextChangedListener(this);
		super.unregisterView(view);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		afterTextChanged((CharSequence)s);
		
	}
	
	public void afterTextChanged(CharSequence s) {
		if(getAffected() != null) {
			// Empty text always hides. With excluded ["0"], the text "0" hides and "01" shows.
			// Hiding uses INVISIBLE, so layout space is kept.
			boolean display = s.length() > 0 && !excludedValues.contains(s.toString());
			
			if(getArgs().optBoolean("reverse")) display = display ? false : true;
			getAffected().setVisibility(display ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
