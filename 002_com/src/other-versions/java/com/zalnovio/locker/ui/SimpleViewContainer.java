/*
 * A FrameLayout container that registers under its unique id so other components can ask it to
 * show a view in place of the one shown before. A view requested before the layout exists is held
 * as pending and added when the layout is inflated. Each view is detached from its previous parent
 * before being added, since an Android view can have only one parent.
 */
package com.zalnovio.locker.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.manager.IViewContainer;
import com.zalnovio.locker.ui.widgets.IDisposable;

import java.util.Timer;

public class SimpleViewContainer extends ComponentBase implements IViewContainer, IDisposable {
	
	private boolean viewCreated;
	private View pendingView;
	private View currentView;
	private Timer timer;

	public SimpleViewContainer() {
		super();
		timer = new Timer(true);
	}

	
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		getManager().getViewManager().registerViewContainer(getUniqueId(), this);	
	}
	
	@Override
	public View inflateView()
	{
		ViewGroup group = new FrameLayout(getContext());
		
		group.setLayoutParams(getLayout());
		group.setBackgroundDrawable(getBackground());
		viewCreated = true;
		if(pendingView != null)
		{
			detachView(pendingView);
			group.addView(pendingView);
		}
		return group;
	}


	@Override
	public void showView(View view) 
	{
		if(view != currentView)
		{
			if(viewCreated)
			{
				Logger.d("setting widget view to %s", view);
				ViewGroup parent = (ViewGroup)getView();
				if(view != null)
				{
					// A view already inside this container is left in place, and currentView is
					// not updated.
					if(view.getParent() == parent)
					{
						return;
					}
					else
					{
						detachView(view);
					}
				}
				if(view != null)
				{
					parent.addView(view);
				}
				// The old view is removed only after the new one is added.
				detachView(currentView);
			}
			else
			{
				// Only the latest request before inflation is kept.
				pendingView = view;
			}
			currentView = view;
		} 
	}
	


	private static void detachView(View currentView) {
		if(currentView != null)
		{
			final ViewParent parent = currentView.getParent();
			if(parent instanceof ViewGroup)
			{
				((ViewGroup)parent).removeView(currentView);
			}
		}
	}


}
