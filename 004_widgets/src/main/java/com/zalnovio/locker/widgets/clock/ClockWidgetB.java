/*
 * Shows the current time and a weekday-plus-date line inside a FrameLayout, refreshing itself once
 * a minute. The constructor inflates the clock layout and styles each text view from its JSON
 * section in args, hiding any part whose section is missing. It then trims the year out of the
 * locale's long date pattern and draws once. Each redraw schedules the next through the shared
 * IScheduler and keeps the handle in lastSchedule, so dispose can set the flag that stops
 * rescheduling and cancel the pending run.
 */
package com.zalnovio.locker.widgets.clock;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ResourceHelper;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.UnitHelper;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.IScheduler;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.widgets.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

import org.json.JSONObject;

public class ClockWidgetB extends FrameLayout implements IDisposable {
	private final IScheduler mScheduler = ServiceLocator.getService(IScheduler.class);
	/**
	 * Checked before every reschedule; once dispose sets it, no further update is queued.
	 */
	private boolean isDisposed = false;
	/**
	 * Handle of the pending update; cleared at the start of each run and replaced when the next
	 * one is scheduled.
	 */
	private UUID lastSchedule;
	
	
	
	private final ITheme mTheme;
	/**
	 * Set only when the date section asks for exactly two text lines, which puts the weekday on
	 * its own line.
	 */
	private boolean mTwoLines;
	/**
	 * Stays false when there is no ampmText section; a section without a capitalize key turns it
	 * on.
	 */
	private boolean mCapitalizeAMPM;
	
	private TextView mTimeText;
	private TextView mDateText;
	private TextView mAmPmText;
	private DateFormat mDateFormat;
	
	public ClockWidgetB(ITheme theme, IContextProvider contextProvider, JSONObject args) {
		super(contextProvider.getContext());
		mTheme = theme;
		View clockView = ResourceHelper.inflateView(getResources(), R.layout.clock_widget, null);

		mTimeText = (TextView) clockView.findViewById(R.id.timeText);
		mDateText = (TextView) clockView.findViewById(R.id.dateText);
		mAmPmText = (TextView) clockView.findViewById(R.id.ampmText);
		
		setDateFormat();
		if (args.has("timeText")) {
			applyTextFormat(mTimeText, args.optJSONObject("timeText"));
			// The AM/PM label is styled only together with the time; without a timeText section
			// its format is ignored.
			if (args.has("ampmText")) {
				JSONObject ampmFormat = args.optJSONObject("ampmText");
				mCapitalizeAMPM = ampmFormat.optBoolean("capitalize", true);
				applyTextFormat(mAmPmText, ampmFormat);
			}
		} else {
			mTimeText.setVisibility(View.GONE);
		}
		if (args.has("dateText")) {
			JSONObject dateFormat = args.optJSONObject("dateText");
			applyTextFormat(mDateText, dateFormat);
			// Any other value, including the 1000 default, keeps weekday and date on one line
			// separated by a comma.
			if(dateFormat.optInt("textLines", 1000) == 2)
				mTwoLines = true;			
		} else {
			mDateText.setVisibility(View.GONE);
		}
        
		addView(clockView);
        // Draws immediately and starts the once-a-minute rescheduling chain.
        updateClock();
	}

	/**
	 * Removes the year and the separators just before it from the locale's long date pattern,
	 * since updateClock puts the weekday in front itself. For a pattern such as "MMMM d, yyyy" the
	 * first y is at index 8; stepping back over the space and comma stops at index 6, right after
	 * the d. The collected text is ", yyyy" and the pattern becomes "MMMM d". A DateFormat that is
	 * not a SimpleDateFormat is left untouched.
	 */
	protected void setDateFormat() {
        mDateFormat = DateFormat.getDateInstance(DateFormat.LONG);
		if(mDateFormat instanceof SimpleDateFormat)
		{
			SimpleDateFormat simpleDateFormat = (SimpleDateFormat)mDateFormat;
			String simplePattern = simpleDateFormat.toPattern();
			int pos = simplePattern.indexOf('y');
			// Walks left over non-letters so the separator before the year is removed along with
			// it.
			while(pos > 0 && !Character.isLetter(simplePattern.charAt(pos - 1)))
			{
				pos--;
			}
			StringBuilder yearPattern = new StringBuilder();
			char ch = simplePattern.charAt(pos);
			int len = simplePattern.length();
			// Collects the year and anything after it up to the next month or day field or the end
			// of the pattern; for "yyyy MMMM d" this yields "yyyy " and leaves "MMMM d".
			while(ch != 'm' && ch != 'M' && ch != 'd'&& ch != 'D')
			{
				yearPattern.append(ch);
				if(pos >= len - 1)
					break;
				ch = simplePattern.charAt(++pos);
			}
				
			// replace drops every occurrence of the collected text, not only the one that was
			// found.
			simplePattern = simplePattern.replace(yearPattern, "");
			simpleDateFormat.applyPattern(simplePattern);
		}
	}
	
	protected ITheme getTheme()
	{
		return mTheme;
	}
	
	protected int getUnit(Object val, int defValue, boolean convertPercent)
	{
		// The flag reaches UnitHelper inverted, so convertPercent true is passed as false.
		return UnitHelper.getIntUnit(val, getTheme(), defValue, !convertPercent);
	}
	
	protected int getUnit(Object val)
	{
		return getUnit(val, 0, false);
	}
	
	/**
	 * Styles one text view from a JSON object in which each optional key overrides one property.
	 * An absent key leaves the view's current value, except textLines, which always sets the
	 * maximum line count and defaults to 1000.
	 */
	protected void applyTextFormat(TextView tv, JSONObject color)
	{
		if(tv != null)
		{
			Logger.log(Logger.LogLevel.DEBUG, "applying text format: " + color);
			
			String ellipsize = color.optString("ellipsize", null);
			if(ellipsize != null)
			{
				// The string must exactly match a TextUtils.TruncateAt constant name such as END,
				// or valueOf throws.
				tv.setEllipsize(TextUtils.TruncateAt.valueOf(TextUtils.TruncateAt.class, ellipsize));
			}
			
			// optDouble gives NaN when the key is absent or not numeric, and NaN skips resizing.
			double size = color.optDouble("size");
			if(!Double.isNaN(size))
			{
				float pix = UnitHelper.toPixels(new Double(size), getTheme()).floatValue();
				// UnitHelper has already produced pixels, so the size is set in raw pixel units
				// rather than scaled sp.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, pix);
			}
			
			tv.setMaxLines(color.optInt("textLines", 1000));
		
			String colorstr = color.optString("color", null);
			if(colorstr != null)
			{
				tv.setTextColor(Color.parseColor(colorstr));
			}
			
			String fontstr = color.optString("font", null);
			if(fontstr != null)
			{
				Typeface tf = getTheme().getFont(getContext(), fontstr);
				if(tf != null)
				{
					tv.setTypeface(tf);
				}
			}
			
			// Applied after the font so the style combines with the chosen typeface; values of 0
			// or less leave the style alone.
			int textStyle = color.optInt("textStyle", -1); 
			if(textStyle > 0)
			{
			    Typeface typeFace = tv.getTypeface();
			    tv.setTypeface(Typeface.create(typeFace, textStyle));
			}
			
			int textGravity = color.optInt("textGravity", -1);
			if(textGravity != -1)
			{
				tv.setGravity(textGravity);
			}
			
			JSONObject rect;
			rect = color.optJSONObject("textPadding");
			if(rect != null)
			{
				// Each missing side falls back to getUnit's default of 0.
				tv.setPadding(getUnit(rect.opt("l")), getUnit(rect.opt("t")), getUnit(rect.opt("r")), getUnit(rect.opt("b")));
			}
						
			JSONObject shadowObj = color.optJSONObject("shadow");
			
			if(shadowObj != null)
			{
				// Missing shadow fields default to 0.1 for the radius and both offsets and to
				// black for the colour.
				tv.setShadowLayer((float)shadowObj.optDouble("radius",0.1), 
						(float)shadowObj.optDouble("dx", 0.1), 
						(float)shadowObj.optDouble("dy",0.1), 
						Color.parseColor(shadowObj.optString("color", "#000000")));
			}
		}
	}
	
	/**
	 * Redraws both lines from one timestamp and then schedules the next run. Any exception is
	 * logged, and if it is thrown before scheduling, no further update is queued.
	 */
	private void updateClock() {
		try {
			Logger.d( "UpdateClock widget");
			this.lastSchedule = null;
			
			long now = System.currentTimeMillis();
			if (mTimeText.getVisibility() == View.VISIBLE) {
				// Reads the device's 12/24-hour setting on every run, so a change shows up at the
				// next minute.
				if (!android.text.format.DateFormat.is24HourFormat(getContext())) {
					mAmPmText.setVisibility(View.VISIBLE);
					String ampm = android.text.format.DateFormat.format("aa", now).toString();
					if (mCapitalizeAMPM)
						ampm = ampm.toUpperCase();
					mAmPmText.setText(ampm);
					mTimeText.setText(android.text.format.DateFormat.format("h:mm", now));
				} else {
					mAmPmText.setVisibility(View.GONE);
					mTimeText.setText(android.text.format.DateFormat.format("k:mm", now));
				}
			} 
			if (mDateText.getVisibility() == View.VISIBLE) {
				Date d = new Date(now);
				String monthYear = mDateFormat.format(d);

				// The full weekday name from EEEE comes first, then the year-less date from
				// mDateFormat, joined by a newline or by a comma and space.
				mDateText.setText(android.text.format.DateFormat.format(mTwoLines ? "EEEE\n" : "EEEE, ", now) + monthYear);
			}
			
			// Schedule the next update at the start of the next minute
			Calendar cal = new GregorianCalendar();
			cal.add(Calendar.MINUTE, 1);
			cal.set(Calendar.SECOND, 0);
			// Only the seconds are zeroed, so the current millisecond carries over: at
			// 10:15:42.300 the target is 10:16:00.300 and sleep is about 18000 ms.
			long sleep = cal.getTimeInMillis() - now;

			if(this.isDisposed == false)
				this.lastSchedule = mScheduler.schedule(IScheduler.Level.General, sleep, null, new ICallback<Object, Exception>() {
					
					@Override
					public void error(Exception e) {					
					}
					
					public void callback(Object result) {
						// Runs updateClock again, which queues the following minute and so keeps
						// the chain going.
						updateClock();
					}
				});
			
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	@Override
	public void dispose() {
		Logger.d("close widget dispose - canceling scheduling");
		this.isDisposed = true;
		// Cancels the one pending run; isDisposed keeps any later run from queuing another.
		if(lastSchedule != null)
			mScheduler.cancel(lastSchedule);
	}
}
