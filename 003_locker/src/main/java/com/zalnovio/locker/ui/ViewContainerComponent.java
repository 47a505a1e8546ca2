/*
 * Shows one widget view at a time inside a ViewAnimator and registers itself with the view manager
 * under its own id, so other components can push views into it by that id. The animator holds two
 * frames that take turns: each new view goes into the hidden frame, and showNext plays the
 * optional in and out animations. Views requested before inflateView has built the frames are kept
 * as pending and shown once it runs. The default provider is taken from IWidgetLibrary by id, or
 * else from the "provider" argument. It is reloaded when the library reports a change, and on lock
 * the container can return to it.
 */
package com.zalnovio.locker.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import com.zalnovio.locker.manager.IViewContainer;
import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.events.IOnLockListener;
import com.zalnovio.locker.ui.animation.IAnimationProvider;
import com.zalnovio.locker.ui.widgets.IWidgetLibrary;
import com.zalnovio.locker.widgets.IViewProvider;

import org.json.JSONObject;

public class ViewContainerComponent extends ComponentBase implements IViewContainer, IDisposable, IOnLockListener {
	/**
	 * Stays false until inflateView has built the frames; until then, requests are held in
	 * mPendingView.
	 */
	boolean mInitialized;

	/**
	 * Counts view switches; layouts[currentView % 2] is the frame currently on screen.
	 */
	int currentView = 0;
	FrameLayout[] layouts = new FrameLayout[2];

	private final IWidgetLibrary mWidgetLibrary = ServiceLocator.getService(IWidgetLibrary.class);
	
	protected void disposeOld(IViewProvider viewProvider){
		if (viewProvider instanceof IDisposable) { 
			((IDisposable)viewProvider).dispose();
		}
	}

	protected void setViewProvider(IViewProvider viewProvider){
		if (this.viewProvider != viewProvider)
		{
			disposeOld(this.viewProvider);
		}

		this.viewProvider = viewProvider;
		if (viewProvider != null) {
			try {Logger.d("setViewProvider - " + viewProvider.toString());
				showView(viewProvider.getView());
			}
			catch (Exception e) {
				Logger.e(e);
				showView(null);
			}
		}
		else {
			showView(null);
		}
	}

	protected IViewProvider getViewProvider(){
		return viewProvider;
	}

	protected IViewProvider loadViewProvider() {
		final int id = getUniqueId();
		IViewProvider viewProvider;
		// A provider stored in the library under this id wins over the "provider" argument; with
		// neither, the result is null.
		if (mWidgetLibrary.hasViewProvider(id))
		{
			viewProvider = mWidgetLibrary.getViewProvider(id, getTheme());
		}
		else
		{
			final JSONObject jProvider = this.getArgs().optJSONObject("provider");
			viewProvider = jProvider != null ? mWidgetLibrary.inflateWidget(jProvider, getTheme()) : null;
		}
		return viewProvider;
	}	

	/**
	 * Registered with the library for this id, so a reported provider change reloads and shows the
	 * provider.
	 */
	Runnable changeView = new Runnable(){

		@Override
		public void run() {
			setViewProvider(loadViewProvider());
		}};

		private IViewProvider viewProvider;
		private View mLastView;
		boolean showDefaultWhenEmpty;
		boolean returnToDefaultOnLock;

		@Override
		protected void onInitComplete(){
			super.onInitComplete();
			getManager().getViewManager().registerViewContainer(getUniqueId(), this);

			showDefaultWhenEmpty = getArgs().optBoolean("showDefaultWhenEmpty", false);
			returnToDefaultOnLock = getArgs().optBoolean("returnToDefaultOnLock", false);

			mWidgetLibrary.registerViewProviderChanged(getUniqueId(),changeView);
			
			IEventManager eventManager = ServiceLocator.getService(IEventManager.class);
			// Lock events reach onLock until dispose removes this listener.
			eventManager.addEvent(IOnLockListener.class, this, -1);
		}


		protected IAnimationProvider getAnimation(JSONObject jAnimation){
			return jAnimation == null ? null :
				(IAnimationProvider)this.getManager().getBuilder().
				Build(ComponentDefinition.create(jAnimation, getTheme()), getTheme());
		}

		@Override
		public View inflateView() {
			ViewAnimator vw = new ViewAnimator(getManager().getContext()); 
			vw.setId(getUniqueId());

			vw.setLayoutParams(getLayout());
			vw.setBackgroundDrawable(getBackground());
			IAnimationProvider inAnim = getAnimation(getArgs().optJSONObject("inAnimation"));
			if (inAnim != null)
				vw.setInAnimation(inAnim.getAnimation());
			IAnimationProvider outAnim = getAnimation(getArgs().optJSONObject("outAnimation"));
			if (outAnim != null)
				vw.setOutAnimation(outAnim.getAnimation());

			// Two frames let the outgoing and incoming views be animated at the same time.
			layouts[0] = new FrameLayout(getManager().getContext());
			layouts[1] = new FrameLayout(getManager().getContext());

			vw.addView(layouts[0]);
			vw.addView(layouts[1]);
			
			mInitialized = true;
			if (mPendingView != null)
				showViewInternal(mPendingView, vw);

			return vw;
		}

		@Override
		public void showView(final View view) {
			// A repeat of the last requested view is skipped; because mLastView starts as null, a
			// null request before anything has been shown is also ignored.
			if (view != mLastView){
				showViewInternal(view, (ViewAnimator)getView());
			}
		}

		public void showViewInternal(final View view, ViewAnimator vw) {
			if (mInitialized)
			{
				// A view that already sits in the frame on screen needs no switch.
				if (view != null && layouts[(currentView) % 2].equals(view.getParent())) 
					return;
				// We will need to remove the view from the parent prior to
				// adding 
				removeParent(view);

				// now populate the view by the next
				FrameLayout layout = layouts[(++currentView) % 2];
				// The frame just picked is the hidden one. From currentView 0 it becomes 1,
				// layouts[1] is filled, and showNext displays child 1; the next call reaches 2,
				// layouts[0] and child 0. Clearing the frame removes the view it held earlier.
				layout.removeAllViews();
				if (view != null)
					layout.addView(view);
				else if (showDefaultWhenEmpty){
					final IViewProvider viewProvider = getViewProvider();
					if (viewProvider != null){
						final View vwDefault = viewProvider.getView();
						if (vwDefault != null){
							removeParent(vwDefault);
							layout.addView(vwDefault);
						}
					}
				}

				vw.showNext();
			}
			else
				mPendingView = view;
			// The request is recorded even while it is only pending, so the duplicate check in
			// showView also covers it.
			mLastView = view;
		}

		private void removeParent(final View view) {
			if (view != null){
				final ViewParent parent = view.getParent();
				if (parent instanceof ViewGroup)
					((ViewGroup)parent).removeView(view);
			}
		}

		@Override
		public void dispose() {
			// Fresh, empty frames drop the references to the old frames and their views.
			layouts = new FrameLayout[2];
			
			ViewAnimator vw = (ViewAnimator)getView();
			if (vw != null)
				vw.removeAllViews();
			
			mLastView = null;
			getManager().getViewManager().unregisterViewContainer(getUniqueId(), this);
			mWidgetLibrary.unregisterViewProviderChanged(getUniqueId(),changeView);
			
			IEventManager eventManager = ServiceLocator.getService(IEventManager.class);
			eventManager.removeEvent(IOnLockListener.class, this);
		}

		private View mPendingView;

		@Override
		protected void OnViewCreated(View view) {
			super.OnViewCreated(view);

			setViewProvider(loadViewProvider());			
		}

		@Override
		public void onLock() {
			// With returnToDefaultOnLock set, locking requests an empty view, which shows the
			// default provider when showDefaultWhenEmpty is on.
			if (returnToDefaultOnLock)
				showView(null);
		}
}
