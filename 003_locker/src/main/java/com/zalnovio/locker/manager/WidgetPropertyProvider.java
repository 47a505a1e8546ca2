package com.zalnovio.locker.manager;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.ui.IPropertyContainer;
import com.zalnovio.locker.ui.IPropertyProvider;
import com.zalnovio.locker.ui.widgets.IWidgetLibrary;
import com.zalnovio.locker.widgets.IViewProvider;

import java.util.HashMap;

import org.json.JSONObject;

public class WidgetPropertyProvider extends Initializable implements IDisposable, IPropertyProvider
{
	protected IPropertyContainer mContainer;
	protected String mPrefix;
	
	private int containerId;
	private final IWidgetLibrary mWidgetLibrary = ServiceLocator.getService(IWidgetLibrary.class);

	final Runnable widgetChangedCallabck = new Runnable() 
	{	
		@Override
		public void run() {
			notifyContainer();				
		}
	};

	protected int getContainerId() {
		return containerId;
	}
	
	@Override
	protected void onInitComplete()
	{
		super.onInitComplete();
		mPrefix =  getArgs().optString("prefix", null);
		containerId =  getArgs().optInt("container", 0);
		if(!mWidgetLibrary.hasViewProvider(getContainerId())){
			JSONObject providerObj = getArgs().optJSONObject("provider");
			if(providerObj != null) {
				mWidgetLibrary.storeViewProvider(getContainerId(), mWidgetLibrary.inflateWidget(providerObj, getTheme()));
			}
		}
		mWidgetLibrary.registerViewProviderChanged(containerId, widgetChangedCallabck);
		notifyContainer();
	}

	public IViewProvider loadViewProvider() {
		return mWidgetLibrary.getViewProvider(getContainerId(), getTheme());
	}
	
	@Override
	public void setContainer( IPropertyContainer container )
	{
		mContainer = container;
		notifyContainer();
	}
	
	protected void notifyContainer()
	{
		if( mPrefix != null && mContainer != null)
		{
			IViewProvider vp = loadViewProvider();
			HashMap<String, Object> values = new HashMap<String, Object>();
			if (vp == null)
			{
				values.put( mPrefix + "name", null );
				values.put( mPrefix + "description", null );
				values.put( mPrefix + "icon", null );
				values.put( mPrefix + "widget", null );
			}
			else
			{			
				values.put( mPrefix + "name", vp.getName() );
				values.put( mPrefix + "description", vp.getDescription() );
				values.put( mPrefix + "icon", vp.getIcon( null ) );
				values.put( mPrefix + "widget", vp );
			}
			mContainer.setProperties( values );
		}
	}

	@Override
	public void dispose() {
		mWidgetLibrary.unregisterViewProviderChanged(containerId, widgetChangedCallabck);		
	}
}
