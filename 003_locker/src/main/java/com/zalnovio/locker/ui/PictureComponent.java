/*
 * An image component that shows the "image" or "imageUrl" drawable and uses the configured
 * background. While the hit state is on, the background is swapped for an optional "hitImage". A
 * tap runs the component action through onClick, and property changes reapply the image and
 * background.
 */
package com.zalnovio.locker.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class PictureComponent extends SelectableComponent {

	private Drawable hitImage;

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		hitImage = createDrawable(getArgs().optJSONObject("hitImage"));
	}

	@Override
	protected void onHitStateChanged(boolean state) {
		super.onHitStateChanged(state);
		if (hitImage != null) {
			if (state) {
				if (hitImage != null) {
					changeBackground(hitImage);
				}
			} else {
				changeBackground(getBackground());
			}
		}
	}

	protected Drawable getDrawable() {
		// "image" takes priority over "imageUrl"; with neither, createDrawable receives null and
		// returns null.
		return getArgs().has("image") ? getDrawable("image") : createDrawable(getArgs().optJSONObject("imageUrl"));
	}
	
	protected ImageView createViewInternal(){
		return new ImageView(getContext()){
			@Override
			public boolean performClick() {
				PictureComponent.this.onClick();
				return super.performClick();
			}
			
			@Override
			public void invalidateDrawable(Drawable dr) {
				super.invalidateDrawable(dr);
				if(dr == getDrawable())
					setImageDrawable(getDrawable());
				else if(dr == getBackground())
					setBackgroundDrawable(getBackground());
			}
		};
	}

	@Override
	public View inflateView() {
		final ImageView vw = createViewInternal();
		vw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// do nothing, onclick is handled another way
			}
		});
		// Taps still arrive through performClick; the empty listener makes the view clickable.
		vw.setFocusable(false);
		vw.setId(getUniqueId());
		vw.setLayoutParams(getLayout());
		Drawable bd = getDrawable();
		if(bd != null){
			vw.setImageDrawable(bd);
		}
		ImageView.ScaleType scale = ImageView.ScaleType.FIT_XY;
		if(getArgs().has("scaleType")){
			// The value must exactly match a ScaleType constant name, for example "CENTER_CROP";
			// otherwise Enum.valueOf throws IllegalArgumentException.
			scale = Enum.valueOf(ImageView.ScaleType.class,getArgs().optString("scaleType"));
		}
		vw.setScaleType(scale);
		vw.setBackgroundDrawable(getBackground());
		addPropertyChangedListener(new Runnable(){

			@Override
			public void run() {
				Drawable bd = getDrawable();
				// A null drawable keeps the image already shown, while the background is always
				// reapplied.
				if(bd != null){
					vw.setImageDrawable(bd);
				}
				vw.setBackgroundDrawable(getBackground());
			}
			
		}, -1);
		return vw;
	}

	@Override
	protected void onClick() {
		super.onClick();
		executeAction();
	}

}
