/*
 * Shows a dialog for choosing what fills a widget host. The choices are library widgets, a "Widget
 * Gallery..." entry that opens the system app-widget picker, and "None". Library choices are built
 * through the builder and passed to the IWidgetSelectedListener. A system widget goes through the
 * pick activity and then, if it has one, its configure activity. Each activity result is matched
 * by a request code taken from a static counter, and the chosen widget is wrapped in an
 * ExternalWidgetProvider. The system widget id for each host is kept at SHARED preference level
 * under "widget_host_<hostId>", so the previous id can be deleted from the AppWidgetHost when it
 * is replaced or cleared.
 */
package com.zalnovio.locker.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.UnitHelper;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IScreenLocker;
import com.zalnovio.locker.manager.events.IOnActivityResultListener;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.ImageFormat;
import com.zalnovio.locker.ui.widgets.external.ExternalWidgetProvider;
import com.zalnovio.locker.widgets.IViewProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetSelector implements IWidgetSelector {
	/**
	 * The layout values are raw numbers that UnitHelper converts against the theme. TEXT_SIZE goes
	 * straight to setTextSize.
	 */
	private static final int TEXT_PADDING = 23;
	private static final int TEXT_SIZE = 20;
	private static final int WIDGET_ICON_PADDING = 5;
	private static final int WIDGET_ICON_SIZE = 72;

	/**
	 * These are insertion indexes for the two fixed rows. The gallery row goes in at 0 first and
	 * "None" at 1, so the list reads Gallery, None, then the library widgets. Inserting at 1 first
	 * would throw on an empty list.
	 */
	private static final int NO_WIDGET_POS = 1;
	private static final int EXTERNAL_WIDGETS_POS = 0;
	/**
	 * The counter is static, so request codes stay unique across instances. Pre-incrementing makes
	 * the first code 20001, and each pick and each configure step takes a new code.
	 */
	private static int currentRequest = 20000;

	final ILockerManager mLockerManager = ServiceLocator.getService(ILockerManager.class);

	private final IWidgetLibrary widgetLibrary = ServiceLocator.getService(IWidgetLibrary.class);
	private final IPreferencesManager preferencesManager = ServiceLocator.getService(IPreferencesManager.class);

	/**
	 * A sentinel row, recognised in handleSelection by identity. Its getId value of 0 plays no
	 * part in that check.
	 */
	private IWidgetInfo mExternalWidgets = new IWidgetInfo() {

		@Override
		public String getName() {
			return "Widget Gallery...";
		}

		@Override
		public String getDescription() {
			return "Select a widget from the system gallery";
		}

		@Override
		public Drawable getIcon(ImageFormat format) {
			return mLockerManager.getTheme().getBitmap("android_widgets.png", format);
		}

		@Override
		public int getId() {
			return 0;
		}

		@Override
		public JSONObject getArgs() {
			return null;
		}

		public <T> T getProperty(String key, T defaultValue) {
			return defaultValue;
		}

		@Override
		public String getClassName() {
			return null;
		}

		@Override
		public String getPackageName() {
			return null;
		}

		@Override
		public double getPackageVersion() {
			return 0;
		}

		@Override
		public boolean mustBeSpecific() {
			return false;
		}
	};

	/**
	 * A sentinel for clearing the host. It has no icon, so its row shows an empty image slot of
	 * icon size.
	 */
	private IWidgetInfo mNoWidget = new IWidgetInfo() {

		@Override
		public String getName() {
			return "None";
		}

		@Override
		public String getDescription() {
			return "None";
		}

		@Override
		public Drawable getIcon(ImageFormat format) {
			return null;
		}

		@Override
		public int getId() {
			return 0;
		}

		@Override
		public JSONObject getArgs() {
			return null;
		}

		public <T> T getProperty(String key, T defaultValue) {
			return defaultValue;
		}

		@Override
		public String getClassName() {
			return null;
		}

		@Override
		public String getPackageName() {
			return null;
		}

		@Override
		public double getPackageVersion() {
			return 0;
		}

		@Override
		public boolean mustBeSpecific() {
			return false;
		}
	};

	@Override
	public void SelectWidget(final ITheme theme, final int hostId, final IWidgetSelectedListener callback, boolean showRemove) {
		// The shown WidgetLibrary returns a fresh list on every call, so the two fixed rows are
		// added to a new list each time.
		final List<IWidgetInfo> widgets = widgetLibrary.getAvailableWidgets(theme);

		widgets.add(EXTERNAL_WIDGETS_POS, mExternalWidgets);
		widgets.add(NO_WIDGET_POS, mNoWidget);

		// The same maxSize sets both the image view's square size and the largest icon asked of
		// getIcon.
		final int maxSize = UnitHelper.getIntUnit(WIDGET_ICON_SIZE, theme, WIDGET_ICON_SIZE, false);
		final int padding = UnitHelper.getIntUnit(WIDGET_ICON_PADDING, theme, WIDGET_ICON_PADDING, false);
		final int textPadding = UnitHelper.getIntUnit(TEXT_PADDING, theme, TEXT_PADDING, false);

		final ArrayAdapter<IWidgetInfo> widgetAdapter = new ArrayAdapter<IWidgetInfo>(mLockerManager.getContext(), 0, widgets) {
			@Override
			public View getView(final int position, View convertView, final ViewGroup parent) {
				// convertView is ignored, and a new row layout is built for every position.
				final LinearLayout layout = new LinearLayout(mLockerManager.getContext());
				layout.setOrientation(LinearLayout.HORIZONTAL);
				final IWidgetInfo info = this.getItem(position);

				final TextView textView = new TextView(mLockerManager.getContext());
				textView.setText(info.getName());
				textView.setTextSize(TEXT_SIZE);
				textView.setPadding(textPadding, 0, textPadding, 0);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setTextColor(Color.BLACK);
				textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));

				final ImageView imageView = new ImageView(mLockerManager.getContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

				final Drawable image = info.getIcon(new ImageFormat() {
					@Override
					public Integer getMaxSize() {
						return maxSize;
					}

					@Override
					public Integer getMaxDPI() {
						return null;
					}
				});

				if (image != null) {
					imageView.setImageDrawable(image);
				}

				imageView.setLayoutParams(new LinearLayout.LayoutParams(maxSize, maxSize));
				// The left padding is doubled so the icon sits a little away from the dialog edge.
				imageView.setPadding(padding * 2, padding, padding, padding);

				layout.addView(imageView);
				layout.addView(textView);

				return layout;
			}
		};
        final Activity context = ServiceLocator.getService(ILockerManager.class).getContext();
        final AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle("Select widget");
        if (showRemove) {
	        // Remove reports a null selection directly. Unlike the "None" row, it does not call
	        // ReleaseOldWidget.
	        ad.setNegativeButton("Remove", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(final DialogInterface dialog, final int i) {
	            	callback.onWidgetSelected(null);
	            }
	        });
        }
        // The value -1 leaves no row pre-checked. The dialog is dismissed first, and negative
        // indexes are ignored.
        ad.setSingleChoiceItems(widgetAdapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int i) {
            	dialog.dismiss();
                if (i >= 0) {
                    final IWidgetInfo widgetInfo = widgetAdapter.getItem(i);
                    handleSelection(widgetInfo, hostId, callback);
                }
            }
        });

        final AlertDialog alertDialog = ad.create();
        alertDialog.setOwnerActivity(context);
        // The dialog is handed to the screen locker before it is shown.
        ServiceLocator.getService(IScreenLocker.class).setDialog(alertDialog);
        alertDialog.show();
	}

	private void handleSelection(final IWidgetInfo info, final int hostId, final IWidgetSelectedListener callback) {
		if (info == mExternalWidgets) {
			doWidgetPick(hostId, callback);
		} else if (info == mNoWidget) {
			callback.onWidgetSelected(null);
			ReleaseOldWidget(hostId);
		} else {
			// The row's IWidgetInfo serves as the component definition for the builder. If the
			// builder returns null, the callback is never called.
			final IViewProvider provider = (IViewProvider) mLockerManager.getBuilder().Build(info, mLockerManager.getTheme());

			if (provider != null) {
				callback.onWidgetSelected(provider);
			}
		}
	}

	/**
	 * A new id is allocated from the shared AppWidgetHost before the picker opens. The picker then
	 * binds its choice to that id. The custom info and extras lists are sent empty, so no extra
	 * entries are added to the picker.
	 */
	private void doWidgetPick(final int hostId, final IWidgetSelectedListener callback) {
		final AppWidgetHost widgetHost = ExternalWidgetProvider.widgetHost;
		final int appWidgetId = widgetHost.allocateAppWidgetId();

		Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<AppWidgetProviderInfo>();
		pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);

		ArrayList<Bundle> customExtras = new ArrayList<Bundle>();
		pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);

		final int requestId = ++currentRequest;

		IOnActivityResultListener resultListener = new IOnActivityResultListener() {
			@Override
			public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
				// The listener removes itself only on a matching code with RESULT_OK. Any other
				// result leaves it registered.
				if (requestCode == requestId && resultCode == Activity.RESULT_OK) {
					mLockerManager.getEventManager().removeEvent(IOnActivityResultListener.class, this);
					int widgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
					Logger.log(LogLevel.DEBUG, "Received activity result, widgetId=" + String.valueOf(widgetId));
					// A result carrying the invalid id, or provider info that comes back null,
					// ends the flow without calling the callback.
					if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
						final AppWidgetProviderInfo widgetInfo = ExternalWidgetProvider.widgetManager.getAppWidgetInfo(widgetId);

						final Runnable done = new Runnable() {
							@Override
							public void run() {
								// The previous widget for this host is released only now, once
								// the new one is set up. Stored at SHARED level under
								// "widget_host_<hostId>", which is the key ReleaseOldWidget reads
								// next time.
								preferencesManager.saveInt(IPreferencesManager.Level.SHARED, ReleaseOldWidget(hostId), widgetId);
								try {
									// The new provider's args carry both ids, for example
									// {"widgetId": 42, "hostId": 3}. Its definition reports class
									// and package from ExternalWidgetProvider.
									final JSONObject args = new JSONObject().put("widgetId", widgetId).put("hostId", hostId);

									ExternalWidgetProvider widgetProvider = new ExternalWidgetProvider();
									widgetProvider.init(new IComponentDefinition() {

										@Override
										public String getClassName() {
											return ExternalWidgetProvider.class.getName();
										}

										@Override
										public String getPackageName() {
											return ExternalWidgetProvider.class.getPackage().getName();
										}

										@Override
										public JSONObject getArgs() {
											return args;
										}

										public <T> T getProperty(String key, T defaultValue) {
											return defaultValue;
										}

										@Override
										public double getPackageVersion() {
											return 0;
										}

										@Override
										public boolean mustBeSpecific() {
											return false;
										}

										@Override
										public int getId() {
											return 0;
										}
									}, null, mLockerManager);
									// Execute callback
									callback.onWidgetSelected(widgetProvider);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						};

						// A widget with a configure activity finishes only after that activity
						// returns RESULT_OK under its own request code. Without one, done runs at
						// once. The configure intent carries the id that was allocated before the
						// pick.
						if (widgetInfo != null) {
							if (widgetInfo.configure != null) {
								Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
								intent.setComponent(widgetInfo.configure);
								intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

								final int configRequestId = ++currentRequest;

								IOnActivityResultListener configureResult = new IOnActivityResultListener() {
									@Override
									public void onActivityResult(int requestCode, int resultCode, Intent data) {
										if (requestCode == configRequestId && resultCode == Activity.RESULT_OK) {
											mLockerManager.getEventManager().removeEvent(IOnActivityResultListener.class, this);

											done.run();
										}
									}
								};
								mLockerManager.getEventManager().addEvent(IOnActivityResultListener.class, configureResult, -1);
								mLockerManager.getContext().startActivityForResult(intent, configRequestId);
							} else {
								done.run();
							}
						}
					}
				}
			}
		};

		// The listener is registered before the activity starts, so it is in place before any
		// result can come back.
		mLockerManager.getEventManager().addEvent(IOnActivityResultListener.class, resultListener, -1);

		mLockerManager.getContext().startActivityForResult(pickIntent, requestId);
	}

	/**
	 * For hostId 3 the key is "widget_host_3". A stored value of 0 means no earlier system widget,
	 * and nothing is deleted. The key is returned so that done can save the new id under it right
	 * after the old one is released.
	 */
	private String ReleaseOldWidget(final int hostId) {
		String key = String.format("widget_host_%s", hostId);
		int oldWidgetId = preferencesManager.getIntSetting(
				IPreferencesManager.Level.SHARED, key, 0);

		if (oldWidgetId != 0) {
			ExternalWidgetProvider.widgetHost.deleteAppWidgetId(oldWidgetId);
		}
		return key;
	}
}
