/*
 * Wires the application's service locator: for each interface key it registers either an
 * implementation class or a factory object, and then runs an Initializer once every mapping is in
 * place. preload is the single entry point and works on whatever ServiceLocator.getCurrent
 * returns, so it has to run before other code asks the locator for any of these types. Factories
 * cover types whose construction needs arguments or another service: the locker manager pulls in
 * the builder, the theme layout takes caller-supplied parameters, and the widget manager reuses
 * the widget library service.
 */
package com.zalnovio.locker;

import com.zalnovio.locker.activities.IHomeActivitySymbiont;
import com.zalnovio.locker.activities.ILayoutActivity;
import com.zalnovio.locker.activities.ILockerActivity;
import com.zalnovio.locker.activities.impl.HomeActivity;
import com.zalnovio.locker.activities.impl.LayoutActivity;
import com.zalnovio.locker.activities.impl.LockerActivity;
import com.zalnovio.locker.components.ConnectionScheduler;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.IPreloadable;
import com.zalnovio.locker.components.IdleTimer;
import com.zalnovio.locker.components.IntentLauncher;
import com.zalnovio.locker.components.LockState;
import com.zalnovio.locker.components.ParamsProvider;
import com.zalnovio.locker.components.Scheduler;
import com.zalnovio.locker.components.builders.PackageBuilder;
import com.zalnovio.locker.components.downloaders.CachableDownloader;
import com.zalnovio.locker.components.info.IInfoManager;
import com.zalnovio.locker.components.info.InfoManager;
import com.zalnovio.locker.components.services.ServiceExecutor;
import com.zalnovio.locker.components.services.ServiceMap;
import com.zalnovio.locker.manager.ActivityLockerManager;
import com.zalnovio.locker.manager.DBManager;
import com.zalnovio.locker.manager.DeviceInfo;
import com.zalnovio.locker.manager.EventManager;
import com.zalnovio.locker.manager.FavoriteContactsManager;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.manager.IConnectionScheduler;
import com.zalnovio.locker.manager.IDBManager;
import com.zalnovio.locker.manager.IDeviceInfo;
import com.zalnovio.locker.manager.IDownloadManager;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IFavoriteContactsManager;
import com.zalnovio.locker.manager.IHomeKeyBlocker;
import com.zalnovio.locker.manager.IIntentLauncher;
import com.zalnovio.locker.manager.ILastCallsManager;
import com.zalnovio.locker.manager.ILockState;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.components.IPackageManager;
import com.zalnovio.locker.manager.IParamsProvider;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IPropertyBagManager;
import com.zalnovio.locker.manager.IQuickLaunch;
import com.zalnovio.locker.manager.IScheduler;
import com.zalnovio.locker.manager.IScreenLocker;
import com.zalnovio.locker.manager.ISelectableGroupsManager;
import com.zalnovio.locker.manager.IServiceExecutor;
import com.zalnovio.locker.manager.IServiceLocator;
import com.zalnovio.locker.manager.IServiceLocator.IFactory;
import com.zalnovio.locker.manager.IServiceMap;
import com.zalnovio.locker.manager.IStatusBarManager;
import com.zalnovio.locker.manager.IUpdateManager;
import com.zalnovio.locker.manager.IViewManager;
import com.zalnovio.locker.manager.IdleTimerManager;
import com.zalnovio.locker.manager.LastCallsManager;
import com.zalnovio.locker.manager.PreferencesManager;
import com.zalnovio.locker.manager.PropertyBagManager;
import com.zalnovio.locker.manager.RecentTasksManager;
import com.zalnovio.locker.manager.SelectableGroupsManager;
import com.zalnovio.locker.manager.StatusBarManager;
import com.zalnovio.locker.manager.UpdateManager;
import com.zalnovio.locker.manager.ViewManager;
import com.zalnovio.locker.manager.c2dm.C2dmMessageDispatcher;
import com.zalnovio.locker.manager.c2dm.IC2dmMessageDispatcher;
import com.zalnovio.locker.manager.locker.HomeKeyBlocker;
import com.zalnovio.locker.manager.locker.ScreenLocker;
import com.zalnovio.locker.manager.media.IMediaManager;
import com.zalnovio.locker.manager.media.MediaManager;
import com.zalnovio.locker.manager.packages.PackageManager;
import com.zalnovio.locker.manager.telephony.calls.CallLogProvider;
import com.zalnovio.locker.manager.telephony.contacts.ContactsProvider;
import com.zalnovio.locker.manager.telephony.contacts.SIMManager;
import com.zalnovio.locker.manager.telephony.sms.SmsProvider;
import com.zalnovio.locker.phone.calls.ICallLogProvider;
import com.zalnovio.locker.phone.contacts.IContactsProvider;
import com.zalnovio.locker.phone.contacts.ISIMManager;
import com.zalnovio.locker.phone.sms.ISmsProvider;
import com.zalnovio.locker.receivers.DeathReceiver;
import com.zalnovio.locker.receivers.IDeathReceiver;
import com.zalnovio.locker.receivers.IPhoneCallsReceiver;
import com.zalnovio.locker.receivers.PhoneCallsReceiver;
import com.zalnovio.locker.reports.IReportManager;
import com.zalnovio.locker.reports.ReportManager;
import com.zalnovio.locker.services.IGCMService;
import com.zalnovio.locker.services.ILockerService;
import com.zalnovio.locker.services.impl.GCMServiceSymbiont;
import com.zalnovio.locker.services.impl.LockerServiceSymbiont;
import com.zalnovio.locker.themes.BundledThemesExtractor;
import com.zalnovio.locker.themes.IBundledThemesExtractor;
import com.zalnovio.locker.themes.ILayout;
import com.zalnovio.locker.themes.IThemeLayout;
import com.zalnovio.locker.themes.IThemeManager;
import com.zalnovio.locker.themes.ThemeLayout;
import com.zalnovio.locker.themes.ThemeManager;
import com.zalnovio.locker.themes.library.IThemeLibrary;
import com.zalnovio.locker.themes.library.ThemeLibrary;
import com.zalnovio.locker.ui.search.ISuggestionManager;
import com.zalnovio.locker.ui.search.SuggestionManager;
import com.zalnovio.locker.ui.widgets.IWidgetLibrary;
import com.zalnovio.locker.ui.widgets.IWidgetSelector;
import com.zalnovio.locker.ui.widgets.WidgetLibrary;
import com.zalnovio.locker.ui.widgets.WidgetSelector;
import com.zalnovio.locker.widgets.IWidgetManager;

/**
 * Implements IPreloadable, so all of its work happens in preload rather than in a constructor. It
 * keeps no fields. Calling preload twice repeats every registration and runs a second Initializer,
 * and how duplicate keys are treated is left to the locator.
 */
public class Loader implements IPreloadable {
		
	/**
	 * Returns a fixed label that does not depend on any state.
	 */
	@Override
	public String toString() {
		return "original -v2" ;
	}
	@Override
	public void preload() {
		// All registrations below go to this one locator instance. The factories instead call the
		// static ServiceLocator.getService when they create an object, so they resolve against
		// whichever locator is current at that moment.
		IServiceLocator serviceLocator = ServiceLocator.getCurrent();
		
		// Each registerService call pairs an interface key with a concrete class. Only the class
		// is handed over, so the locator decides when and how instances are built.
		serviceLocator.registerService(IViewManager.class, ViewManager.class);
		serviceLocator.registerService(ISelectableGroupsManager.class, SelectableGroupsManager.class);		
		serviceLocator.registerService(IBuilder.class, PackageBuilder.class);
		serviceLocator.registerService(IEventManager.class, EventManager.class);
		serviceLocator.registerService(IPreferencesManager.class, PreferencesManager.class);
		serviceLocator.registerService(IWidgetSelector.class, WidgetSelector.class);		
		serviceLocator.registerService(ISmsProvider.class, SmsProvider.class);
		serviceLocator.registerService(IContactsProvider.class, ContactsProvider.class);		
		serviceLocator.registerService(ICallLogProvider.class, CallLogProvider.class);
		serviceLocator.registerService(IScreenLocker.class, ScreenLocker.class);
		// IDownloadManager is served by the caching downloader. The implementation's name does not
		// follow the key's name, so this mapping is where to find which class handles downloads.
		serviceLocator.registerService(IDownloadManager.class, CachableDownloader.class);
		serviceLocator.registerService(IReportManager.class, ReportManager.class);
		serviceLocator.registerService(IDeviceInfo.class, DeviceInfo.class);
		serviceLocator.registerService(IPackageManager.class, PackageManager.class);
		serviceLocator.registerService(IServiceMap.class, ServiceMap.class);
		serviceLocator.registerService(IWidgetLibrary.class, WidgetLibrary.class);
		serviceLocator.registerService(IServiceExecutor.class, ServiceExecutor.class);
		serviceLocator.registerService(IDBManager.class, DBManager.class);
		serviceLocator.registerService(IThemeManager.class, ThemeManager.class);
		serviceLocator.registerService(IThemeLibrary.class, ThemeLibrary.class);
		serviceLocator.registerService(ILockState.class, LockState.class);
		serviceLocator.registerService(IScheduler.class, Scheduler.class);
		serviceLocator.registerService(IConnectionScheduler.class, ConnectionScheduler.class);
		serviceLocator.registerService(IParamsProvider.class, ParamsProvider.class);		
		serviceLocator.registerService(IBundledThemesExtractor.class, BundledThemesExtractor.class);
		serviceLocator.registerService(IIntentLauncher.class, IntentLauncher.class);
		serviceLocator.registerService(IHomeKeyBlocker.class, HomeKeyBlocker.class);
		serviceLocator.registerService(IMediaManager.class, MediaManager.class);
		serviceLocator.registerService(IInfoManager.class, InfoManager.class);
		serviceLocator.registerService(ISIMManager.class, SIMManager.class);
		serviceLocator.registerService(IQuickLaunch.class, QuickLaunch.class);
		serviceLocator.registerService(IStatusBarManager.class, StatusBarManager.class);
		serviceLocator.registerService(IUpdateManager.class, UpdateManager.class);
		serviceLocator.registerService(IRecentTasksManager.class, RecentTasksManager.class);
		serviceLocator.registerService(IPhoneCallsReceiver.class, PhoneCallsReceiver.class);
		serviceLocator.registerService(IDeathReceiver.class, DeathReceiver.class);
		serviceLocator.registerService(ILastCallsManager.class, LastCallsManager.class);
		serviceLocator.registerService(IFavoriteContactsManager.class, FavoriteContactsManager.class);
		// This key is IdleTimerManager itself, not an I-prefixed interface, and it is served by
		// IdleTimer. Lookups must use IdleTimerManager.class.
		serviceLocator.registerService(IdleTimerManager.class, IdleTimer.class);
		serviceLocator.registerService(IC2dmMessageDispatcher.class, C2dmMessageDispatcher.class);
		serviceLocator.registerService(ISDKStubProvider.class, SDKStubProvider.class);
		serviceLocator.registerService(IGCMService.class, GCMServiceSymbiont.class);

		// Each ActivityLockerManager this factory creates is given the object the locator returns
		// for IBuilder, which is registered above as PackageBuilder. The trailing true is passed
		// only here and for the widget manager factory; every other factory passes false.
		serviceLocator.registerServiceFactory(ILockerManager.class,
				new IFactory<ILockerManager>() {

					@Override
					public ILockerManager createObject(Object... params) {
						// params are ignored. The builder is looked up when the object is created,
						// not when the factory is registered, so it gets the IBuilder mapping in
						// effect at that time.
						return new ActivityLockerManager(
								ServiceLocator.getService(IBuilder.class));
					}
				}, true);

		// A theme layout needs data from the caller, so requests for it must pass parameters in a
		// fixed order.
		serviceLocator.registerServiceFactory(IThemeLayout.class,
				new IFactory<IThemeLayout>() {

					@Override
					public IThemeLayout createObject(Object... params) {
						
						// params[0] must be the ILayout and params[1] the IContextProvider. Fewer
						// than two arguments throws ArrayIndexOutOfBoundsException, wrong or
						// swapped types throw ClassCastException, and any extra arguments are
						// ignored.
						IContextProvider contextProvider = (IContextProvider)params[1];
						ILayout layout = (ILayout)params[0];
						
						return new ThemeLayout(layout,
								contextProvider);
					}

				}, false);

		// The layout, locker, home and locker-service factories ignore params and build a new
		// object on each createObject call.
		serviceLocator.registerServiceFactory(ILayoutActivity.class,
				new IFactory<ILayoutActivity>() {

					@Override
					public ILayoutActivity createObject(Object... params) {
						return new LayoutActivity();
					}
			
				}, false);
		
		serviceLocator.registerServiceFactory(ILockerActivity.class,
				new IFactory<ILockerActivity>() {

					@Override
					public ILockerActivity createObject(Object... params) {
						return new LockerActivity();
					}
			
				}, false);
		
		serviceLocator.registerServiceFactory(IHomeActivitySymbiont.class,
				new IFactory<IHomeActivitySymbiont>() {

					@Override
					public IHomeActivitySymbiont createObject(Object... params) {
						return new HomeActivity();
					}

				}, false);

		serviceLocator.registerServiceFactory(ILockerService.class,
				new IFactory<ILockerService>() {

					@Override
					public ILockerService createObject(Object... params) {
						return new LockerServiceSymbiont();
					}
			
				}, false);
		
		// IWidgetManager has no class of its own here: the factory returns the object the locator
		// gives for IWidgetLibrary.
		serviceLocator.registerServiceFactory(IWidgetManager.class,
				new IFactory<IWidgetManager>() {

					@Override
					public IWidgetManager createObject(Object... params) {
						// The cast works only if that object also implements IWidgetManager;
						// otherwise createObject throws ClassCastException.
						return (IWidgetManager) ServiceLocator.getService(IWidgetLibrary.class);
					}	
				}, true);
				
		// These two plain registrations come after the factories but still before the Initializer
		// runs.
		serviceLocator.registerService(IPropertyBagManager.class, PropertyBagManager.class);
		serviceLocator.registerService(ISuggestionManager.class, SuggestionManager.class);
		
		// The Initializer runs last, after every mapping in this method is registered, so anything
		// it asks the locator for can resolve to the types above.
		Initializer init = new Initializer();
		init.execute();
	}
}
