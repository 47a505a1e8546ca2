/*
 * A selectable picture button tied to a view container whose id comes from the "container"
 * argument. Its view provider, built through the widget library from the "provider" definition,
 * supplies the button's icon and the view shown in that container. Whenever the button is
 * selected, the provider's view is sent to the container, or null when there is no provider. The
 * provider is set up before the superclass's view setup runs.
 */
package com.zalnovio.locker.ui;

import static com.zalnovio.locker.Logger.LogLevel.ERROR;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IViewContainer;
import com.zalnovio.locker.ui.widgets.IViewProvider;
import com.zalnovio.locker.ui.widgets.IWidgetLibrary;

import org.json.JSONObject;

public class ViewButtonComponent extends SelectablePictureComponent {
	
	private IViewProvider viewProvider;
	
	protected IViewProvider getViewProvider()
	{
		return viewProvider;
	}
	
	protected int getContainerId()
	{
		// Defaults to 0 when absent; if no container is found for the id, showWidget does nothing.
		return getArgs().optInt("container");
	}
	
	protected void setViewProvider(IViewProvider imageProvider)
	{
		this.viewProvider = imageProvider;
		// A button that is already selected pushes the new provider's view at once, so the
		// container never keeps a stale widget.
		if(getSelected())
		{
			if(viewProvider != null)
			{
				showWidget(viewProvider.getView());
			}
			else
			{
				showWidget(null);
			}
		}
		ImageView view = (ImageView)getView();
		Drawable icon = null;
		if(viewProvider != null)
		{
			try {
				// The listener swaps the icon whenever the provider reports a state change; any
				// failure while getting the icon is logged and leaves the button with no icon.
				icon = viewProvider.getIcon(new IViewProvider.OnWidgetStateChangedListener() {

					@Override
					public void onStateChanged(IViewProvider sender, Drawable icon) {
						((ImageView)getView()).setImageDrawable(icon);

					}
				});
			} catch (Throwable e) {
				Logger.log(ERROR, e);
				
			}
		}
		view.setPadding(5, 5, 5, 5);
		view.setImageDrawable(icon);
	}
	
	protected IViewProvider inflateWidget(JSONObject def)
	{
		if(def != null)
		{
			IWidgetLibrary library = (IWidgetLibrary)ServiceLocator.getService(IWidgetLibrary.class);
			return library.inflateWidget(def, getTheme());	
		}
		return null;
	}
	
	protected void showWidget(View widgetView) {
		IViewContainer container = getManager().getViewManager().getViewContainer(getContainerId());
		if(container != null)
		{
			container.showView(widgetView);
		}

	}
	
	protected void initWidgetProvider()
	{
		JSONObject widgetDef = getArgs().optJSONObject("provider");
		if(widgetDef != null)
		{
			setViewProvider(inflateWidget(widgetDef));
		}
	}

	@Override
	protected void OnViewCreated(View view) {
		// Runs before super so the provider already exists when the base class handles the new
		// view.
		initWidgetProvider();
		super.OnViewCreated(view);
	}


	@Override
	public void setSelected(boolean value) {
		super.setSelected(value);	
		if(value)
		{
			try {
				IViewProvider widget = getViewProvider();
				if(widget != null)
				{
					showWidget(widget.getView());
				}
				else
				{
					showWidget(null);
				}
			} catch (Exception e) {
				// A failure while showing the widget is logged only; the selection itself has
				// already been applied.
				Logger.log(ERROR, e.toString());
			}
		}
	}
	
	

}
