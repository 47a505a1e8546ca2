/*
 * Keeps a user-chosen widget per placeholder by storing its view provider in IWidgetLibrary under
 * the placeholder's own id. On view creation, the stored provider is loaded; if the library has no
 * entry yet, the "provider" argument is used. A long click on a selectable placeholder, a click on
 * one that is not selectable, or selecting an empty one, opens the IWidgetSelector for the
 * container id. The chosen provider is reported as an "inSelectWidget" action, assigned and
 * stored. A change reported for the container id reloads the stored provider.
 */
package com.zalnovio.locker.ui;

import android.view.View;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.reports.ActionReport;
import com.zalnovio.locker.reports.IReportManager;
import com.zalnovio.locker.ui.widgets.IWidgetLibrary;
import com.zalnovio.locker.ui.widgets.IWidgetSelectedListener;
import com.zalnovio.locker.ui.widgets.IWidgetSelector;
import com.zalnovio.locker.widgets.IViewProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewPlaceholderComponent extends ViewButtonComponent {

	private volatile boolean mInitialized;
	private boolean meChanging = false;

	private final IWidgetLibrary mWidgetLibrary = ServiceLocator.getService(IWidgetLibrary.class);

	@Override
	public void dispose(){
		super.dispose();

		// This removes the same container-id callback that onInitComplete registers.
		mWidgetLibrary.unregisterViewProviderChanged(getContainerId(), widgetChangedCallback);
	}

	@Override
	protected void onInitComplete(){
		super.onInitComplete();
		
		mWidgetLibrary.registerViewProviderChanged(getContainerId(), widgetChangedCallback);
		allowRemove = getArgs().optBoolean("allowRemove", true);
	}	

	protected void setContainedWidget() {
		// super.setViewProvider is called so that loading from the library does not store the
		// provider back.
		super.setViewProvider(mWidgetLibrary.getViewProvider(getUniqueId(), getTheme()));
	}

	@Override
	protected void setViewProvider(IViewProvider viewProvider) {
		super.setViewProvider(viewProvider);

		// Every other assignment, including the JSON default and the selector's choice, is stored
		// under this placeholder's id.
		saveViewProvider();
	}

	private void saveViewProvider()
	{
		try {
			meChanging = true;
			mWidgetLibrary.storeViewProvider(getUniqueId(), getViewProvider());
		}finally {
			meChanging = false;
		}
	}

	private final Runnable widgetChangedCallback = new Runnable() {

		@Override
		public void run() {
			setContainedWidget();
		}};


		private boolean allowRemove;

		@Override
		protected void initWidgetProvider() {

			// The check runs before loading. Only when the library holds no entry at all does the
			// "provider" argument apply, so a stored entry that yields null keeps the placeholder
			// empty. The default goes through the overridden setViewProvider and is therefore
			// stored.
			final boolean hasBeenSet = mWidgetLibrary.hasViewProvider(getUniqueId());
			try { 
				setContainedWidget();
			}
			catch (Throwable e){
				// A failed load is logged, and the fallback check below still runs.
				Logger.log(Logger.LogLevel.ERROR, e);
			}
			if (getViewProvider() == null && !hasBeenSet)
				super.initWidgetProvider();
		}

		private boolean mCreated = false;

		@Override
		protected void OnViewCreated(final View view) {
			super.OnViewCreated(view);

			if (isSelectable()) {
				view.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						selectWidget();
						return true;
					}});
			}
			mCreated = true;
		}

		@Override
		protected void onClick() {
			super.onClick();
			// Selectable placeholders open the selector by long click instead.
			if (!isSelectable())
				selectWidget();
		}

		protected void selectWidget() {

			// Requests made before the view exists are ignored.
			if (mCreated){
				final IWidgetSelector widgetSelector = ServiceLocator.getService(IWidgetSelector.class);
				widgetSelector.SelectWidget(getTheme(), getContainerId(), new IWidgetSelectedListener() {

					@Override
					public void onWidgetSelected(IViewProvider viewProvider) {
						final IReportManager reportManager = ServiceLocator.getService(IReportManager.class);
						JSONObject params = new JSONObject();
						try {
							if (viewProvider != null)
								params.put("class_name", viewProvider.getDefinition().getClassName());
						}catch (JSONException e){
							// Empty. Will not happen
						}

						reportManager.reportAction(new ActionReport("inSelectWidget", params));
						// The last argument offers removal only when a provider is present and
						// "allowRemove" (default true) is set.
						setViewProvider(viewProvider);
					}}, (getViewProvider() != null) && allowRemove);
			}
		}

		@Override
		public void setSelected(boolean selected) {
			super.setSelected(selected);

			// Selecting an empty, selectable placeholder opens the selector at once.
			if (selected && (getViewProvider() == null) && isSelectable())
				selectWidget();
		}
}
