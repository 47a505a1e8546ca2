package com.zalnovio.locker;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.zalnovio.locker.activities.impl.LayoutActivity;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.IClassProvider;
import com.zalnovio.locker.manager.IIntentLauncher;
import com.zalnovio.locker.manager.IQuickLaunch;
import com.zalnovio.locker.services.IQuickLaunchSDK;
import com.zalnovio.locker.services.IReadyCallback;
import com.zalnovio.locker.services.QLException;
import com.zalnovio.locker.themes.IThemeManager;
import com.zalnovio.locker.ui.LayoutViewProvider;

import org.json.JSONObject;

/**
 * Serves the partner API that ExternalQuickLaunchService binds: each call is answered by the
 * locker's own managers.
 */
public class SDKStubProvider implements ISDKStubProvider {

	private final IQuickLaunchSDK.Stub stub = new IQuickLaunchSDK.Stub() {

		/**
		 * An error state is passed on too, as the partner has no other way to learn it.
		 */
		@Override
		public void registerReadyCallback(final IReadyCallback callback) {
			QlStateManager.registerReadyCallback(new ICallback<QLState, QLException>() {
				@Override
				public void callback(QLState state) {
					ready(callback, state);
				}

				@Override
				public void error(QLException exception) {
					ready(callback, exception.getState());
				}
			});
		}

		/**
		 * The binding already set up the locator and started the bootstrap.
		 */
		@Override
		public void clientConnect() {
			Logger.i("QuickLaunchAPI: partner connected");
		}

		@Override
		public void setEnabled(boolean enabled) {
			ServiceLocator.getService(IQuickLaunch.class).setEnabled(enabled);
		}

		/**
		 * Unset reads as enabled, as the locker service treats it.
		 */
		@Override
		public boolean isEnabled() {
			return ServiceLocator.getService(IQuickLaunch.class).isEnabled(true);
		}

		/**
		 * Shows the current theme's layout of that id (manifest "layouts") in the layout activity,
		 * or in its dialog form.
		 */
		@Override
		public void showLayout(int layoutId, boolean asDialog) {
			String name = null;
			try {
				name = ServiceLocator.getService(IThemeManager.class).getCurrentTheme().getLayoutName(layoutId);
			} catch (InvalidStateException e) {
				Logger.w(e);
			}
			if (name == null) {
				Logger.w("QuickLaunchAPI: the theme has no layout " + layoutId);
				return;
			}
			Intent intent = new Intent(getContext(), getActivityClass(asDialog ? 6 : 2));
			intent.putExtra(LayoutActivity.EXTRA_LAYOUT_PROVIDER, "{\"type\":\"" + LayoutViewProvider.class.getName()
					+ "\",\"args\":{\"layout\":" + JSONObject.quote(name) + "}}");
			intent.putExtra(LayoutActivity.EXTRA_AS_KEYGUARD, false);
			launch(intent);
		}

		@Override
		public void showSettingActivity() {
			launch(new Intent(getContext(), getActivityClass(2)));
		}
	};

	@Override
	public IQuickLaunchSDK.Stub getStub() {
		return stub;
	}

	private static void ready(IReadyCallback callback, QLState state) {
		try {
			callback.ready(state.name());
		} catch (RemoteException e) {
			Logger.w(e);
		}
	}

	private static Context getContext() {
		return ServiceLocator.getService(IContextProvider.class).getContext();
	}

	private static Class<?> getActivityClass(int typeCode) {
		return ServiceLocator.getService(IClassProvider.class).getClass(typeCode);
	}

	private static void launch(Intent intent) {
		ServiceLocator.getService(IIntentLauncher.class).startActivity(getContext(), intent, null);
	}
}
