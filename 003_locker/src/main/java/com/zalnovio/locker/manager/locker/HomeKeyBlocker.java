package com.zalnovio.locker.manager.locker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.IDeviceInfo;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IHomeKeyBlocker;
import com.zalnovio.locker.manager.IScreenLocker;
import com.zalnovio.locker.manager.IStatusBarManager;
import com.zalnovio.locker.manager.events.IOnFocusChangedListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Selects one blocking strategy when constructed. On devices that match neither strategy, the
 * blocker is null and every blocking call does nothing.
 */
public class HomeKeyBlocker implements IHomeKeyBlocker {
	private boolean mIsFocus;
	private final IBlocker mBlocker;

	public HomeKeyBlocker() {
		final PackageManager pm = ServiceLocator.getService(IContextProvider.class).getContext()
				.getPackageManager();
		boolean isGALAXY = false;
		try {
			// The presence of this package marks a device that gets the broadcast-based
			// VlingoBlocker. A missing package throws NameNotFoundException, which leaves the flag
			// false.
			isGALAXY = pm.getPackageInfo("com.vlingo.client.samsung", 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
		}

		final String model = ServiceLocator.getService(IDeviceInfo.class).getModel();

		// The dialog strategy takes priority: API 14 and later, or an earlier "LG-" model, always
		// gets it, even when the package above is installed.
		if (Build.VERSION.SDK_INT >= 14 || Build.VERSION.SDK_INT < 14 && model.startsWith("LG-")) {
			mBlocker = new DialogBlocker();
		} else if (isGALAXY) {
			mBlocker = new VlingoBlocker();
		} else {
			mBlocker = null;
		}
	}

	/**
	 * Reflected fields are resolved lazily and cached for the life of the process. If a lookup
	 * fails, the field stays null and the next call retries the lookup.
	 */
	private static Field attach = null;
	private static Field hasWindowFocus = null;

	static void initAttach() {
		try {
			attach = View.class.getDeclaredField("mAttachInfo");
			attach.setAccessible(true);
		} catch (NoSuchFieldException e) {
			Logger.log(Logger.LogLevel.ERROR, e);
		}
	}

	/*
	 * Sets the window focus flag in the attach info of the given View through
	 * reflection.
	 */
	static void setHasWindowFocus(View v, boolean hasFocus) {
		try {
			if (attach == null)
				initAttach();
			// If either reflected field is missing, the focus flag is left untouched. The failure
			// is only logged, so callers never see an exception.
			if (attach != null) {
				Object attachinfo = attach.get(v);
				if (attachinfo != null) {
					if (hasWindowFocus == null) {
						try {
							hasWindowFocus = attachinfo.getClass().getDeclaredField("mHasWindowFocus");
							hasWindowFocus.setAccessible(true);
						} catch (NoSuchFieldException e) {
							Logger.log(Logger.LogLevel.ERROR, e);
						}
					}
					// hasWindowFocus is resolved from the runtime class of the first attach info
					// seen. Later views reuse that same Field.
					if (hasWindowFocus != null)
						hasWindowFocus.set(attachinfo, hasFocus);
				}
			}
		} catch (NullPointerException ne) {
			Logger.log(Logger.LogLevel.ERROR, ne);
		} catch (IllegalAccessException e) {
			Logger.log(Logger.LogLevel.ERROR, e);
		}
	}

	static interface IBlocker {
		void enable(Activity c);

		void disable(Activity c);

		boolean handlesSoftInput();

		void toggleSoftInput(View owner, boolean display);
	}

	/**
	 * Blocks through broadcasts and a system property, not through a window. It has no soft-input
	 * handling, so input falls back to InputMethodManager.
	 */
	static class VlingoBlocker implements IBlocker {
		static final String VLINGO_ACTION = "com.vlingo.client.app.action.CLOSE_APPLICATION";
		static final String VLINGO_ACTIVITY_ACTION = "com.vlingo.client.app.action.ACTIVITY_STATE_CHANGED";
		static final String VLINGO_EXTRA = "com.vlingo.client.app.extra.STATE";
		static final int VLINGO_STATE_ON = 0;
		static final int VLINGO_STATE_OFF = 1;
		static final String CUPCAKE_SETTING = "persist.sys.uts-test-mode";

		static Method setter = null;

		static {
			// setter stays null if the reflected class or method is absent. enable and disable
			// then only send their broadcasts.
			try {
				Class<?> SystemProperties = VlingoBlocker.class.getClassLoader()
						.loadClass("android.os.SystemProperties");
				if (SystemProperties != null) {
					setter = SystemProperties.getMethod("set", String.class, String.class);
				}
			} catch (ClassNotFoundException e) {
				Logger.log(Logger.LogLevel.ERROR, e);
			} catch (NoSuchMethodException e) {
				Logger.log(Logger.LogLevel.ERROR, e);
			}
		}

		@Override
		public void enable(Activity c) {
			final ActivityManager m = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);

			// The scan of up to 100 running services only logs matches and does not affect what
			// follows.
			final List<ActivityManager.RunningServiceInfo> serviceInfos = m.getRunningServices(100);
			for (final ActivityManager.RunningServiceInfo svcInfo : serviceInfos) {
				if (svcInfo.service.getPackageName().equals("com.vlingo.client.samsung")) {
					Logger.d("found service %s", svcInfo);
				}
			}

			Intent i = new Intent(VLINGO_ACTION);
			c.sendBroadcast(i);

			final Intent ii = new Intent(VLINGO_ACTIVITY_ACTION);
			ii.putExtra(VLINGO_EXTRA, VLINGO_STATE_OFF);
			c.sendBroadcast(ii);

			if (setter != null) {
				try {
					// enable sets this property to "1" and disable sets it back to "0". The two
					// calls must stay paired.
					setter.invoke(null, CUPCAKE_SETTING, "1");
				} catch (Exception e) {
					Logger.log(Logger.LogLevel.ERROR, e);
				}
			}
		}

		@Override
		public void disable(Activity c) {
			final Intent ii = new Intent(VLINGO_ACTIVITY_ACTION);
			ii.putExtra(VLINGO_EXTRA, VLINGO_STATE_ON);
			ServiceLocator.getService(IContextProvider.class).getContext().sendBroadcast(ii);

			if (setter != null) {
				try {
					setter.invoke(null, CUPCAKE_SETTING, "0");
				} catch (Exception e) {
					Logger.log(Logger.LogLevel.ERROR, e);
				}
			}
		}

		@Override
		public boolean handlesSoftInput() {
			return false;
		}

		@Override
		public void toggleSoftInput(View owner, boolean display) {

		}
	};

	/**
	 * Blocks by showing a zero-size, translucent system alert window over the owner activity.
	 * Touches still reach the windows beneath because of FLAG_NOT_TOUCH_MODAL.
	 */
	class DialogBlocker implements IBlocker {
		private class BlockerDialog extends Dialog {
			private final InputMethodManager imm;
			private final FrameLayout layout;

			public BlockerDialog(Activity activity) {
				super(activity, android.R.style.Theme_Translucent_NoTitleBar);

				imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

				final WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
				// TYPE_SYSTEM_ALERT requires the system alert window permission. show() fails
				// without it.
				localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				localLayoutParams.dimAmount = 0;
				localLayoutParams.width = 0;
				localLayoutParams.height = 0;
				localLayoutParams.gravity = Gravity.BOTTOM;
				getWindow().setAttributes(localLayoutParams);
				// The 0x00FFFFFF mask replaces every flag in the lower 24 bits. Only
				// FLAG_NOT_TOUCH_MODAL and FLAG_SHOW_WHEN_LOCKED remain set among them.
				getWindow()
						.setFlags(
								WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
										| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
								0x00FFFFFF);

				layout = new FrameLayout(getContext());
				setContentView(layout);

				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

				setOwnerActivity(activity);
				setCancelable(false);
			}

			@Override
		    public void onWindowFocusChanged(boolean hasFocus) {
				// Stores the focus state in the outer instance so that hasFocus() reports it.
				// Listeners read this field, not the parameter.
				mIsFocus = hasFocus;
				// The status bar is collapsed only when the lock is both secure and currently
				// locked.
				if (ServiceLocator.getService(IScreenLocker.class).isSecure() && 
						ServiceLocator.getService(IScreenLocker.class).isLocked())
					ServiceLocator.getService(IStatusBarManager.class).collapse();
				ServiceLocator.getService(IEventManager.class).fireEvent(IOnFocusChangedListener.class, new IEventManager.Executor<IOnFocusChangedListener>() {
					@Override
					public void Execute(IOnFocusChangedListener event) {
						event.onFocusChanged(getWindow(), mIsFocus);
					}
				});
		        super.onWindowFocusChanged(hasFocus);
			}

			private TextView tokenView;

			void clearTokenView() {
				if (tokenView != null) {
					tokenView.clearFocus();
					imm.hideSoftInputFromWindow(tokenView.getWindowToken(), 0);
					layout.removeAllViews();
					tokenView = null;
				}
			}

			private View lastView;

			/**
			 * The dialog's window holds input focus, so the keyboard is shown for a hidden
			 * EditText whose input connection wraps the owner's. The owner is also marked focused
			 * through reflection so it accepts the input.
			 */
			void toggleSoftInput(final View owner, boolean display) {
				if (display) {
					// Reuses the existing EditText when the owner is unchanged. lastView is never
					// assigned, however, so this check always holds for a non-null owner.
					if (lastView != owner) {
						clearTokenView();
						tokenView = new EditText(getContext()) {
							@Override
							public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
								// route the typed input to the owner view
								return new InputConnectionWrapper(owner.onCreateInputConnection(outAttrs), false);
							}
						};
						layout.addView(tokenView);
					}
					// tokenView must be non-null here. Both branches above guarantee this.
					tokenView.requestFocus();
					setHasWindowFocus(owner, true);
					imm.showSoftInput(tokenView, 0);
				} else {
					clearTokenView();
				}
			}

			@Override
			protected void onStop() {
				// Drops the hidden EditText and hides the keyboard whenever the dialog stops.
				clearTokenView();
				super.onStop();
			}

			@Override
			public void onAttachedToWindow() {
				super.onAttachedToWindow();
			}

			@Override
			public final boolean dispatchKeyEvent(KeyEvent event) {
				final int keyCode = event.getKeyCode();

				if (keyCode == KeyEvent.KEYCODE_HOME) {
					Logger.d("Home key: pressed");
				}

				if (keyCode == KeyEvent.KEYCODE_POWER) {
					// Power dismisses the blocker dialog. The key is still forwarded to the
					// activity afterwards.
					HomeKeyBlocker.this.disable();
				}

				// Every key is forwarded to the owner activity, so that activity decides how each
				// key is handled.
				return getOwnerActivity().dispatchKeyEvent(event);
			}

			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				// Consumes every touch on the zero-size window.
				return true;
			}
		}

		private BlockerDialog mBlockerDialog;

		@Override
		public void enable(Activity c) {
			// Repeated enable calls are ignored while a dialog exists, so only one dialog is ever
			// shown.
			if (mBlockerDialog == null && c != null) {
				mBlockerDialog = new BlockerDialog(c);
				mBlockerDialog.show();
			}
		}

		@Override
		public void disable(Activity c) {
			if (mBlockerDialog != null) {
				try {
					// dismiss may throw, for example when the window is already gone. The
					// reference is cleared anyway so a later enable can create a new dialog.
					mBlockerDialog.dismiss();
				} catch (Throwable t) {
					// do nothing
				}
				mBlockerDialog = null;
			}
		}

		@Override
		public boolean handlesSoftInput() {
			return true;
		}

		@Override
		public void toggleSoftInput(View owner, boolean display) {
			if (mBlockerDialog != null) {
				mBlockerDialog.toggleSoftInput(owner, display);
			}
		}
	}

	@Override
	public void enable(Activity activity) {
		if (mBlocker != null) {
			mBlocker.enable(activity);
		}
	}

	@Override
	public void disable() {
		if (mBlocker != null) {
			mBlocker.disable(null);
		}
	}

	@Override
	public void exclude(View v) {
		setHasWindowFocus(v, true);
	}

	/**
	 * When true, soft input always bypasses the blocker and goes directly to InputMethodManager.
	 */
	boolean skip = false;

	@Override
	public void toggleSoftInput(View owner, boolean display) {
		if (mBlocker != null && mBlocker.handlesSoftInput() && !skip) {
			mBlocker.toggleSoftInput(owner, display);
		} else {
			final InputMethodManager imm = (InputMethodManager) owner.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (display) {
				imm.showSoftInput(owner, InputMethodManager.SHOW_IMPLICIT, null);
			} else {
				imm.hideSoftInputFromWindow(owner.getWindowToken(), 0);
			}
		}
	}
	
	@Override
	public boolean hasFocus() {
		return mIsFocus;
	}
}
