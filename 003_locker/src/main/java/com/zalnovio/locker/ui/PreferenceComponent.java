/*
 * Builds a settings row as a vertical layout with a selector background. The row holds a content
 * block with an optional title and summary, followed by a thin dark divider. Tapping the row runs
 * the component action, and property changes refresh the summary text. Subclasses can replace the
 * content block, the top margin or the click behaviour.
 */
package com.zalnovio.locker.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.locker.UnitHelper;

import org.json.JSONObject;

public class PreferenceComponent extends ComponentBase {

	/**
	 * Each stays null unless its argument exists, so the title needs spanning text and the summary
	 * needs a "summary" key; setSummary does nothing without the summary view.
	 */
	protected TextView mText, mSummary;		

	@Override
	protected View inflateView() {
		LinearLayout prefLayout = new LinearLayout(getContext());
		prefLayout.setOrientation(LinearLayout.VERTICAL);
		prefLayout.setBackgroundResource(android.R.drawable.list_selector_background);
		// The content margins are converted to pixels, and the bottom margin is the top margin
		// plus 2 raw pixels.
		int sideMargin = UnitHelper.toPixels(15).intValue();
		int topMargin = getTopMargin();
		int dividerMargin = UnitHelper.toPixels(10).intValue();
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentParams.gravity = Gravity.CENTER;
		contentParams.setMargins(sideMargin, topMargin, sideMargin, topMargin+2);
		View contentLayout = createPreferenceLayout();
		prefLayout.addView(contentLayout, contentParams);
		
		View divider = new View(getContext());
		divider.setBackgroundColor(0xff2e3031);
		// The divider thickness is 0.8 units converted to pixels and truncated by intValue.
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UnitHelper.toPixels(0.8).intValue());
		dividerParams.setMargins(dividerMargin, 0, dividerMargin, 0);
		dividerParams.gravity = Gravity.CENTER_HORIZONTAL;
		prefLayout.addView(divider, dividerParams);
		prefLayout.setId(getUniqueId());
		prefLayout.setLayoutParams(getLayout());
		
		prefLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				PreferenceComponent.this.onClick();
			}
		});
		addPropertyChangedListener(new Runnable() {
			
			@Override
			public void run() {
				setSummary();
			}
		}, -1);
		
		return prefLayout;
	}
	
	protected void onClick() 
	{
		executeAction();
	}

	protected int getTopMargin() 
	{
		return UnitHelper.toPixels(12).intValue();
	}

	/**
	 * A null "summary" text value falls back to "summary_default"; if that key is missing too,
	 * optString gives an empty string.
	 */
	protected void setSummary() {
		if(mSummary != null)
		{
			String summary = getTextValue("summary");
			if (summary == null) 
			{
				String defaultSummary = getArgs().optString("summary_default"); 
				mSummary.setText( defaultSummary == null ? "" : defaultSummary);
			}
			else
			{
				mSummary.setText(summary);
			}
		}
	}
	
	protected View createPreferenceLayout(){
		LinearLayout prefLayout = new LinearLayout(getContext());
		prefLayout.setOrientation(LinearLayout.VERTICAL);
		Drawable dr = getBackground();
		if(dr != null)
			prefLayout.setBackgroundDrawable(dr);
		
		// The title uses white medium text, and "titleFormat" is applied afterwards so it can
		// override those defaults.
		CharSequence title = getSpanningText();
		if(title != null)
		{
			mText = new TextView(getContext());
			mText.setTextColor(Color.WHITE);
			mText.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
			mText.setText(title);
			
			JSONObject textFormat = getArgs().optJSONObject("titleFormat");
			if(textFormat != null)
			{
				applyTextFormat(mText, textFormat);
			}
			prefLayout.addView(mText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		if(getArgs().has("summary"))
		{
			mSummary = new TextView(getContext());
			// The size is already converted to pixels, so it is set with COMPLEX_UNIT_PX to avoid
			// a second scaling.
			float adjustedSize = UnitHelper.toPixels(new Double(19), getTheme()).floatValue(); 
			mSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedSize);
			mSummary.setTextColor(0xff777777);
			// The summary text is filled before "summaryFormat" is applied, and the format can
			// override the grey colour and size set above.
			setSummary();
			JSONObject textFormat = getArgs().optJSONObject("summaryFormat");
			if(textFormat != null)
			{
				applyTextFormat(mSummary,textFormat);
			}
			LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			summaryParams.setMargins(0, UnitHelper.toPixels(4).intValue(), 0, 0);
			prefLayout.addView(mSummary,summaryParams);
		}
		return prefLayout;
	}
}
