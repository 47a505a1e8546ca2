/*
 * A single-line autocomplete text field configured from the component's JSON arguments. When a
 * suggestion provider is configured, each edit schedules a delayed request; only the newest
 * request runs, and results are shown only if their query still matches the field. Suggestions are
 * hidden when focus is lost, after an idle timeout, or when the field is cleared on pause.
 * Submitting from the keyboard or picking a suggestion clears focus and runs the component action.
 * inflateView attaches suggestion listeners only if onInitComplete has already built a provider.
 */
package com.zalnovio.locker.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.manager.IHomeKeyBlocker;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.manager.IScheduler;
import com.zalnovio.locker.manager.events.IOnPauseListener;
import com.zalnovio.locker.ui.search.ISuggestion;
import com.zalnovio.locker.ui.search.ISuggestionItem;
import com.zalnovio.locker.ui.search.ISuggestionProvider;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class EditComponent extends ComponentBase implements		
			AdapterView.OnItemClickListener, TextWatcher, IOnPauseListener {
	private int mInputType;
	/**
	 * Passed to every suggestion request together with maxSuggestions; the "timeout" argument can
	 * override it.
	 */
	private long timeout = 10000;
	/**
	 * Delay before an edit sends a suggestion request, passed to postDelayed in milliseconds.
	 */
	private long pauseTime = 300;
	private int maxSuggestions = 5;
	private ISuggestionProvider suggestionProvider;
	private SuggestionAdapter listAdapter;
	/**
	 * Id of the suggestion request in flight. A new edit, hideSuggestions and dispose cancel it.
	 */
	private UUID lastRequest;
	/**
	 * Set when a dropdown item is selected so the resulting text change sends no new request;
	 * afterTextChanged clears it.
	 */
	boolean mClickChange;
	public static final long IDLE_TIMEOUT = 15000;
	static final int CUSTOM_IME_TYPE = 6;
	/**
	 * Built without a looper, so it posts to the thread that creates the component; adapter
	 * updates are funnelled through it.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			boolean handled = false;
			Runnable runner = msg.getCallback();
			if(runner != null){
				runner.run();
				handled = true;
			}
			return handled;
		}
		
	});
	
	private final IScheduler scheduler = ServiceLocator.getService(IScheduler.class);
	/**
	 * Id of the pending idle timer, or null when none is scheduled.
	 */
	private UUID lastTimer;
	/**
	 * Version counter for delayed suggestion runners: each runner captures the incremented value
	 * and does its work only if it is still the latest.
	 */
	volatile int suggestionRunner;
	
	/**
	 * Clearing the id after cancelling makes a second call do nothing.
	 */
	void cancelIdleWait(){
		if(lastTimer != null)
		{
			scheduler.cancel(lastTimer);
			lastTimer = null;
		}
	}
	
	/**
	 * Restarts the IDLE_TIMEOUT countdown. When it expires, suggestions are hidden and the
	 * dropdown is dismissed through View.post, so the dismissal runs on the view's thread.
	 */
	void resetIdleWait(){
		cancelIdleWait();
		lastTimer = scheduler.schedule(IScheduler.Level.General, IDLE_TIMEOUT, null, "resetIdleWait", new ICallback<Object, Exception>() {

			@Override
			public void callback(Object value) {
				hideSuggestions();
				final AutoCompleteTextView et = (AutoCompleteTextView)getView();
				et.post(new Runnable() {

					@Override
					public void run() {
						et.dismissDropDown();
					}
				});
			}

			@Override
			public void error(Exception exception) {
			}
		});
	}

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		// Each key falls back to the current field value when absent.
		maxSuggestions = getArgs().optInt("maxSuggestions", maxSuggestions);
		timeout = getArgs().optLong("timeout", timeout);
		pauseTime = getArgs().optLong("pauseTime", pauseTime);
		mInputType = getArgs().optInt("inputType", 0);
		// Without "suggestionsProvider" there is no provider or adapter, and inflateView registers
		// no text watcher.
		JSONObject suggestions = getArgs().optJSONObject("suggestionsProvider");
		if(suggestions != null){
			suggestionProvider = (ISuggestionProvider) buildItem(suggestions);
			listAdapter = createAdapter();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Items that are not ISuggestionItem are converted with String.valueOf, so a null item
		// becomes "null".
		Object value = parent.getItemAtPosition(position);
		String suggestion;
		if(value instanceof ISuggestionItem){
			suggestion = ((ISuggestionItem) value).getValue();
		} else {
			suggestion = String.valueOf(value);
		}
		executeAction(suggestion);
	}

	@Override
	protected View inflateView() {
		// performClick runs the component's onClick hook before the normal click handling; on
		// attach, the field is excluded from the home key blocker.
		final AutoCompleteTextView et = new AutoCompleteTextView(getContext()){
			@Override
			public boolean performClick() {
				EditComponent.this.onClick();
				return  super.performClick();
			}
			
			@Override
			protected void onAttachedToWindow() {
				ServiceLocator.getService(IHomeKeyBlocker.class).exclude(this);
				super.onAttachedToWindow();
			}
		};
		JSONObject drop = getArgs().optJSONObject("dropDown");
		// WRAP_CONTENT is the default and is replaced only if "dropDown" gives a height.
		et.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		if(drop != null){
			JSONObject dropOffset = drop.optJSONObject("offset");
			if(dropOffset != null){
				et.setDropDownVerticalOffset(getUnit(dropOffset.opt("vertical")));
				et.setDropDownHorizontalOffset(getUnit(dropOffset.opt("horizontal")));
			}
			Object width = drop.opt("width");
			Object height = drop.opt("height");
			if(width != null){
				et.setDropDownWidth(getUnit(width));
			}
			if(height != null){
				et.setDropDownHeight(getUnit(height));
			}
			String color = drop.optString("bgColor", null);
			if(color != null){
				// Color.parseColor throws IllegalArgumentException for unrecognised colour
				// strings.
				et.setDropDownBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
			}
		}
		JSONObject jHint = getArgs().optJSONObject("hint");
		if(jHint != null){
			et.setHint(jHint.optString("text"));
			String color = jHint.optString("color", null);
			// A colour state list takes precedence over the plain "color" string.
			ColorStateList csl = getColorState(jHint, color);
			if(csl != null){
				et.setHintTextColor(csl);
			} else if(color != null)
				et.setHintTextColor(Color.parseColor(color));
		}
		
		et.setImeOptions(getArgs().optInt("imeOptions"));
		final JSONObject imeAction = getArgs().optJSONObject("imeAction");
		if(imeAction != null){
			// If "action" is missing, the label is attached to CUSTOM_IME_TYPE.
			et.setImeActionLabel(imeAction.optString("label"), imeAction.optInt("action", CUSTOM_IME_TYPE));
		}
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// NEXT and UNSPECIFIED are left to default handling such as moving focus; any
				// other action submits the current text and consumes the event.
				boolean consume = actionId != EditorInfo.IME_ACTION_NEXT && actionId != EditorInfo.IME_ACTION_UNSPECIFIED;
				if(consume)
					executeAction(getEditText());
				return consume;
			}
		});
		// Setting a listener makes the view clickable, so taps reach the performClick override.
		et.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		et.setSingleLine(true);
		// Filtering and the dropdown start after a single character.
		et.setThreshold(1);
		et.setId(getUniqueId());
		et.setText(getText());
		applyTextFormat(et);
		// 0, the default, keeps the widget's own input type.
		if(mInputType > 0)
			et.setInputType(mInputType);
		et.setLayoutParams(getLayout());
		et.setBackgroundDrawable(getBackground());
		
		addPropertyChangedListener(new Runnable(){

			@Override
			public void run() {
					// When a provider is attached, this setText also fires the text watcher, which
					// schedules a suggestion request.
					et.setText(getText());
			}
			
		}, -1);
			
		if(suggestionProvider != null){
			et.addTextChangedListener(this);
			et.setAdapter(listAdapter);
			et.setOnItemClickListener(this);
			et.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Selecting an item fills in the text, and this flag stops that change
						// from requesting suggestions again.
						mClickChange = true;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
		}
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus hides suggestions and the soft keyboard; gaining focus starts the
				// idle timer and shows the keyboard.
				if(!hasFocus)
					hideSuggestions();
				else{
					resetIdleWait();
					ServiceLocator.getService(IHomeKeyBlocker.class).toggleSoftInput(et, true);
				}
			}
		});
		// Unregistered in dispose.
		getManager().getEventManager().addEvent(IOnPauseListener.class, this, -1);
		return et;
	}
	
	public CharSequence getEditText(){
		return ((EditText)getView()).getText();
	}
	
	void setAdapterItems(final ISuggestion suggestion){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
					// The adapter is null after dispose, so late results are dropped.
					if(listAdapter == null)
						return;
					// Change notifications are suspended while the list is rebuilt, so there is
					// one notifyDataSetChanged instead of one per add.
					listAdapter.setNotifyOnChange(false);
					listAdapter.clear();
					for (ISuggestionItem item : suggestion.getSuggestions()) {
						listAdapter.add(item);
					}
					Logger.d("set suggestions (%d total), notifying", listAdapter.getCount());
					listAdapter.notifyDataSetChanged();
			}
		});
	}
	
	SuggestionAdapter createAdapter(){
		IUIProvider provider = null;
		final JSONObject jDef = getArgs().optJSONObject("suggestTemplate");
		// A template that builds an IUIProvider is used directly. One that builds an
		// IuiObjectFactory is wrapped so that every call builds a fresh factory from the same
		// JSON, ignoring the properties. Any other result leaves the provider null.
		if(jDef != null){
			Object suggest = buildItem(jDef);
			if(suggest instanceof IUIProvider)
				provider = (IUIProvider) suggest;
			else if(suggest instanceof IuiObjectFactory){
				provider = new IUIProvider() {
					
					@Override
					public IuiObjectFactory getUIFactory(Map<String, Object> properties) {
						return (IuiObjectFactory) buildItem(jDef);
					}
				};
			}
		}
		return new SuggestionAdapter(getContext(), provider, getTheme()); 
	}
	void showSuggestions(final ISuggestion suggestion){
		if(suggestionProvider != null){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Stale results are dropped: results for "ca" that arrive after the user typed
					// "cat" do not match the text and are ignored.
					if(suggestion != null && suggestion.getQuery().equals(getEditText().toString())){
						setAdapterItems(suggestion);
					}
				}
			});
		}
	}
	
	Runnable getSuggestions(){
		return new Runnable() {
			// For example, typing "a" then "b" within pauseTime creates runners 1 and 2. Runner 1
			// sees the counter at 2 and exits; runner 2 requests suggestions for "ab".
			private final int suggestVersion = ++suggestionRunner;
			
			@Override
			public void run() {
				if(suggestionRunner != suggestVersion){
					Logger.d("runner is version %d but current version is %d exiting", suggestionRunner, suggestVersion);
				} else {
					final String text = getEditText().toString();
					// Empty text sends no request.
					if(text.length() != 0){
						Logger.d("requesting suggestions");
						lastRequest = suggestionProvider.getSuggestions(text, new ICallback<ISuggestion, Exception>() {
							
							@Override
							public void callback(ISuggestion value) {
								Logger.d("received suggestions");
								showSuggestions(value);
							}
							
							@Override
							public void error(Exception exception) {
								Logger.log(Logger.LogLevel.ERROR, exception);
							}
						}, timeout, maxSuggestions);
					}
				}
			}
		};
	}
	
	/**
	 * Cancels the idle timer and any request in flight, then hides the soft keyboard; the dropdown
	 * itself is not dismissed here.
	 */
	void hideSuggestions(){
		cancelIdleWait();
		if(lastRequest != null){
			Logger.d("canceling suggestion request (hide request)");
			suggestionProvider.cancelRequest(lastRequest);
		}
		lastRequest = null;
		ServiceLocator.getService(IHomeKeyBlocker.class).toggleSoftInput(getView(), false);
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each real edit cancels the previous request and schedules a new versioned runner, which
		// makes older delayed runners exit when they fire.
		if(!mClickChange){
			EditText text = (EditText)getView();
			if(lastRequest != null){
				Logger.d("canceling suggestion request (new request)");
				suggestionProvider.cancelRequest(lastRequest);
			}
			lastRequest = null;

			text.postDelayed(getSuggestions(), pauseTime);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit, including one made by selecting a suggestion, restarts the idle countdown.
		mClickChange = false;
		resetIdleWait();
	}
	
	protected void onClick(){}
	
	@Override
	public void dispose() {
		hideSuggestions();
		// Incrementing the counter makes any runner still queued by postDelayed exit without
		// requesting.
		suggestionRunner++;
		getManager().getEventManager().removeEvent(IOnPauseListener.class, this);
		scheduler.cancel(lastTimer);
		if(suggestionProvider != null && lastRequest != null)
			suggestionProvider.cancelRequest(lastRequest);
		if(listAdapter != null)
			listAdapter.clear();
		listAdapter = null;
		super.dispose();
	}

	@Override
	public void onPause(ILockerManager manager) {
		((EditText)getView()).setText(null);
		// Together with clearing the text, this moves focus toward the root view.
		getView().getRootView().requestFocus();
	}
	
	@Override
	protected void executeAction(Object... args) {
		// Clearing focus first fires the focus listener, which hides suggestions before the action
		// runs.
		getView().clearFocus();
		super.executeAction(args);
	}
}
