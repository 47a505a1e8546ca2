/*
 * An image component whose view is an ImageView showing imageUrl, with scale type, background
 * colour and background image taken from its arguments; clicks run the component's action. When a
 * hitImage is configured, the background switches to it while a drag point is over the component
 * and returns to the normal background when the point leaves. A picture-specific listener is
 * registered for property changes so the view can follow updated properties.
 */
package com.zalnovio.locker.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zalnovio.locker.ui.drag.IDropTarget;

import org.json.JSONObject;

public class PictureComponent extends ComponentBase implements IDropTarget
{
	private Drawable hitImage;
	
	@Override
	protected void onInitComplete()
	{
		super.onInitComplete();
		JSONObject jsHitImage = getArgs().optJSONObject("hitImage");
		hitImage = createDrawable(jsHitImage);
	}
	@Override
	protected void onHitStateChanged(boolean hit)
	{
		// super handles vibration before the background swap; without a hitImage the background is
		// never touched here.
		super.onHitStateChanged(hit);
		if (hitImage != null)
		{
			if (hit)
			{
				if (hitImage != null)
					changeBackground(hitImage);
			}
			else 
				changeBackground(getBackground());
		}
	}

	@Override
	public View inflateView()
	{
		ImageView result = new ImageView(getContext());

		result.setId(getUniqueId());
		
		result.setLayoutParams(getLayout());
		
		JSONObject image = getArgs().optJSONObject("imageUrl");
		Drawable imageDrawable = null;
		if (image != null)
			imageDrawable = createDrawable(image);
		
		if (imageDrawable != null)
			result.setImageDrawable(imageDrawable);
		
		ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
		if (getArgs().has("scaleType"))
			scaleType = ImageView.ScaleType.valueOf(getArgs().optString("scaleType"));
		result.setScaleType(scaleType);
		
		if (getBgColor() != null) 
			result.setBackgroundColor(getBgColor());
		
		// A background image, when present, replaces the plain bgColor set just before.
		Drawable drawable = getBackground();
		if (drawable != null)
			result.setBackgroundDrawable(drawable);
		
		//Register change despatcher
		addPropertyChangedListener(new PicturePropertyChangedListener(this, result), -1);
		return result;
	}

	/**
	 * Runs the configured action; subclasses extend this to change selection.
	 */
	protected void onClick()
	{
		executeAction();
	}
	
	@Override
	protected void OnViewCreated(View view)
	{

		super.OnViewCreated(view);
		view.setOnClickListener(new PictureClickListener(this));

	}


}
