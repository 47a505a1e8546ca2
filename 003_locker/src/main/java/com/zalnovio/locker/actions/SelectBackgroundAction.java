/*
 * Lets the user pick the lock screen background from three sources: the theme default, a custom
 * picked image or the device wallpaper. The choice is recorded in shared preferences. execute
 * shows a single-choice dialog. The theme choice only saves the preference, the wallpaper choice
 * converts the current wallpaper at once, and the image choice starts an external pick-and-crop
 * activity whose result arrives in onActivityResult. Images pass through a converter built from
 * the "converter" argument and are written as JPEG to the static background's custom file before
 * the source is saved; dispose removes the result listener that the picker launch registers.
 */
package com.zalnovio.locker.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.IDeviceInfo;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IScreenLocker;
import com.zalnovio.locker.manager.events.IOnActivityResultListener;
import com.zalnovio.locker.ui.IBitmapConverter;
import com.zalnovio.locker.ui.ImageFormat;
import com.zalnovio.locker.ui.backgrounds.StaticBackground;
import com.zalnovio.locker.utils.ImageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectBackgroundAction extends SetPreferenceAction implements IOnActivityResultListener, IDisposable {

	/**
	 * Indexed by the BG_SOURCE_* constants below, so the order of these arrays and those constants
	 * must match; the string is what gets stored under PREF_KEY_BG_SOURCE.
	 */
	public static final String[] BG_SOURCES = { "theme", "user", "wallpaper" };
	/**
	 * Fallback summaries used when getString finds no text for the matching source key.
	 */
	private static final String[] BG_DEFAULT_SUMMARY = {
		"Theme default",
		"Custom image",
		"Current device wallpaper"
	};
	
	public static final int BG_SOURCE_THEME = 0;
	public static final int BG_SOURCE_USER = 1;
	public static final int BG_SOURCE_WALLPAPER = 2;
	
	public static final String PREF_KEY_BG_SOURCE = "backgroundSource";
	public static final String PREF_KEY_BG_SUMMARY = "backgroundSummary";
	
	public static final String CAPTURE_ERROR = "External application failed to load image";
	
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	protected static final int CROPPED_PHOTO = 70010;
	protected static final int UNCROPPED_PHOTO = 70020;

	private static final String TEMP_BACKGROUND_FILE = "CustomBackground.jpg";

	/**
	 * Target background size: the display height minus the status bar, e.g. 1920 - 60 = 1860, by
	 * the full display width.
	 */
	private final int imageHeight;
	private final int imageWidth;
	private IBitmapConverter converter;
	private Activity mActivity;
	private AlertDialog mImageSelectDialog;
	/**
	 * True when the lower-cased brand contains "moto" or the model contains "droid"; such devices
	 * get no EXTRA_OUTPUT file, and their image URI is read from the returned intent's action.
	 */
	private boolean mIsMotorola;

	public SelectBackgroundAction() {
		IDeviceInfo deviceInfo = ServiceLocator.getService(IDeviceInfo.class);
		this.imageHeight = deviceInfo.getDisplayHeight() - deviceInfo.getStatusBarHeight();
		this.imageWidth = deviceInfo.getDisplayWidth();
		this.mIsMotorola = deviceInfo.getBrand().toLowerCase().contains("moto")
				|| deviceInfo.getModel().toLowerCase().contains("droid"); 
	}
	
	/**
	 * Builds the converter once from the "converter" argument and caches it. With no such argument
	 * it returns null on every call, which makes maskBackground return false. Synchronized so
	 * concurrent first calls build only one instance.
	 */
	protected synchronized IBitmapConverter getConverter() {
	    if (converter != null) return converter;
        
        JSONObject jConverter = getArgs().optJSONObject("converter");
        if (jConverter != null) {
            converter = (IBitmapConverter)
                getManager().getBuilder().Build(
                        ComponentDefinition.create(jConverter, getTheme()), 
                        getTheme()
                    );
        }
        return converter;
	}
	
	@Override
	public void execute(Object ui, Object... args) {
		ILockerManager manager = ServiceLocator.getService(ILockerManager.class);
		// The dialog and later toasts use this activity; with no activity nothing is shown.
		mActivity = manager.getContext();
		if(mActivity != null) {

            final String[] sourceOptions = new String[] {
                    getString(BG_SOURCES[BG_SOURCE_THEME], BG_DEFAULT_SUMMARY[BG_SOURCE_THEME]),
                    getString(BG_SOURCES[BG_SOURCE_USER], BG_DEFAULT_SUMMARY[BG_SOURCE_USER]),
                    getString(BG_SOURCES[BG_SOURCE_WALLPAPER], BG_DEFAULT_SUMMARY[BG_SOURCE_WALLPAPER])
            };
            
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle("Select background");
            // getSourceId preselects the saved source; the clicked index equals the BG_SOURCE_*
            // constant because the options are listed in that order.
            builder.setSingleChoiceItems(sourceOptions, getSourceId(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    switch (i) {
                        case BG_SOURCE_THEME:
                            setBackground(BG_SOURCE_THEME);
                            // The user-image case keeps the reference, so onActivityResult
                            // dismisses and clears the dialog after the picker returns.
                            mImageSelectDialog = null;
                            break;
                        case BG_SOURCE_USER:
                            // launchImageSelector returns false only when external storage is not
                            // mounted.
                            if (!launchImageSelector()) {
                                Toast.makeText(mActivity, "Cannot read SD card", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case BG_SOURCE_WALLPAPER:
                            WallpaperManager wallMgr = WallpaperManager.getInstance(mActivity);
                            // peekDrawable can return null, and only a BitmapDrawable wallpaper is
                            // used; any other wallpaper leaves the setting unchanged.
                            final Drawable wallpaper = wallMgr.peekDrawable();
                            if(wallpaper != null && wallpaper instanceof BitmapDrawable) {
                                BitmapDrawable bd = (BitmapDrawable) wallpaper;
                                // The converter works on a mutable ARGB_8888 copy rather than the
                                // wallpaper's own bitmap, and the copy is recycled once the
                                // converted file is written.
                                Bitmap bmp = bd.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                                maskBackground(bmp, imageWidth, imageHeight);
                                setBackground(BG_SOURCE_WALLPAPER);
                                if(!bmp.isRecycled())bmp.recycle();
                            }
                            break;
                    }
                }
            });
            mImageSelectDialog = builder.create();
            mImageSelectDialog.setOwnerActivity(mActivity);

            IScreenLocker locker = ServiceLocator.getService(IScreenLocker.class);
            locker.setDialog(mImageSelectDialog);
            mImageSelectDialog.show();
		}
	}

	/**
	 * Returns the index of the saved source, or the theme entry when nothing is saved; a saved
	 * value matching none of the three yields 3, one past the last option.
	 */
	private int getSourceId() {
		String bgSource = mPrefManager.getStringSetting(IPreferencesManager.Level.SHARED, PREF_KEY_BG_SOURCE, BG_SOURCES[BG_SOURCE_THEME]);
		int i = 0;
		for (String source : BG_SOURCES) {
			if (source.equals(bgSource)) {
				break;
			}
			i++;
		}
		return i;
	}

	/**
	 * Registers for activity results before starting the picker so the result reaches
	 * onActivityResult; 1 is passed to the event manager as the third argument. The aspect and
	 * output extras request a crop of exactly imageWidth by imageHeight.
	 */
	private boolean launchImageSelector() {
		File customBg = getTempCustomBackgroundFile();
		if (customBg == null)
			return false;
		
		IEventManager eventMgr = ServiceLocator.getService(IEventManager.class);
		eventMgr.addEvent(IOnActivityResultListener.class, this, 1);
		
		Intent intentCrop = new Intent(Intent.ACTION_GET_CONTENT, null);

		intentCrop.setType("image/*");
		intentCrop.putExtra("crop", "true");
		intentCrop.putExtra("aspectX", imageWidth);
		intentCrop.putExtra("aspectY", imageHeight);
		intentCrop.putExtra("outputX", imageWidth);
		intentCrop.putExtra("outputY", imageHeight);
		intentCrop.putExtra("scale", true);
		intentCrop.putExtra("return-data", false);

		if (!mIsMotorola) {
            // Devices other than those flagged by mIsMotorola ask the cropper to write into the
            // temp file, which onActivityResult then decodes.
            intentCrop.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(customBg));
        }

		intentCrop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intentCrop.putExtra("noFaceDetection", false);
		intentCrop.putExtra("setWallpaper", false);
		
		mActivity.startActivityForResult(intentCrop, CROPPED_PHOTO);
		return true;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    try{
        	// -1 is Activity.RESULT_OK; any other result skips processing but still dismisses the
        	// dialog below.
        	if (resultCode == -1) {
        		switch (requestCode) {
        			case CROPPED_PHOTO:
        				if(data == null) {
        					break;
        				}
        				Bundle extras = data.getExtras();
        				// No extras, or a flagged device, means the image is read from a returned
        				// URI rather than from the temp file.
        				if(extras == null || mIsMotorola) {
        				    String action = data.getAction();
        				    
        				    Uri selectedImageUri = null;

        				    if (mIsMotorola && action != null) {
        				        selectedImageUri = Uri.parse(action);
        				    }
        				    else {
        				        selectedImageUri = data.getData();
        				    }
        				    
        				    if(selectedImageUri != null) {
        				      try {
                                File file = null;
        				        // A media-store path is tried first; when the query gives no path,
        				        // the URI itself must be a file URI, otherwise the URI or File
        				        // constructor throws and the catch shows the error toast.
        				        String path = getPath(selectedImageUri);
        				        
        				        if (path != null) {
        				            file = new File(path);
        				        }
        				        else {
        				            file = new File(new URI(selectedImageUri.toString()));
        				        }
        				        
                                BufferedInputStream is = new BufferedInputStream(new FileInputStream(file));
                                BitmapDrawable bgImage = ImageUtils.getImage(is, new ImageFormat() {
                                    @Override
                                    public Integer getMaxSize() {
                                        IDeviceInfo deviceinfo = ServiceLocator.getService(IDeviceInfo.class);
                                        return Math.max(deviceinfo.getDisplayHeight(),deviceinfo.getDisplayWidth());
                                    }
                                    @Override
                                    public Integer getMaxDPI() {
                                        return null;
                                    }

                                });
                                
                                Bitmap bmp = null;
                                if(bgImage != null) {
                                    bmp = bgImage.getBitmap();
                                    // maskBackground writes a converted copy, so the decoded
                                    // bitmap is recycled afterwards in either branch.
                                    if (maskBackground(bmp, imageWidth, imageHeight)) {
                                        setBackground(BG_SOURCE_USER);
                                    } 
                                    else {
                                        Toast.makeText(mActivity, CAPTURE_ERROR, Toast.LENGTH_LONG).show();
                                    }
                                }
                                else {
                                    Toast.makeText(mActivity, CAPTURE_ERROR, Toast.LENGTH_LONG).show();                                 
                                }
                                if(bmp != null) {
                                    bmp.recycle();
                                }
                            } catch (Exception e) {
                                Logger.log(Logger.LogLevel.ERROR, e);
                                Toast.makeText(mActivity, CAPTURE_ERROR, Toast.LENGTH_LONG).show();
                            }
        				    }
        				      
                            
        				    break;
        				}
        					
        				// Reached for unflagged devices whose result has extras, where the cropper
        				// wrote to EXTRA_OUTPUT; if the file cannot be decoded, the setting stays
        				// unchanged and no toast appears.
        				File imageFile = getTempCustomBackgroundFile();
        				Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        				if(imageBitmap != null) {
        					if (maskBackground(imageBitmap, imageWidth, imageHeight)) {
        						setBackground(BG_SOURCE_USER);
        					} else {
        						Toast.makeText(mActivity, CAPTURE_ERROR, Toast.LENGTH_SHORT).show();
        					}
        					imageBitmap.recycle();
        				}
        				break;
        		}
        	}
        	
        	// Runs after any result code and closes the selection dialog if it is still
        	// referenced.
        	if(mImageSelectDialog != null) {
        	    mImageSelectDialog.dismiss();
        	    mImageSelectDialog = null;
        	}
	    }
	    catch (Exception e) {
	    }
	}
	
	/**
	 * Reads the DATA column of the first row for the given content URI; returns null when the
	 * query gives no cursor.
	 */
	private String getPath(Uri uri) {
        String result = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = mActivity.managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }
        return result;
    }

	/**
	 * Stores the source name and its summary text under the shared preference keys, then logs the
	 * choice; bgSource must be one of the BG_SOURCE_* indexes.
	 */
	private void setBackground(int bgSource) {
		mPrefManager.saveString(IPreferencesManager.Level.SHARED, PREF_KEY_BG_SOURCE, BG_SOURCES[bgSource]);
		mPrefManager.saveString(IPreferencesManager.Level.SHARED, PREF_KEY_BG_SUMMARY, getString(BG_SOURCES[bgSource], BG_DEFAULT_SUMMARY[bgSource]));
		JSONObject logArgs = new JSONObject();
        try {
            logArgs.put("source", BG_SOURCES[bgSource]);
        } catch (JSONException e) {
        }
        logAction("set_background", logArgs, false);
	}

	/**
	 * Converts the bitmap to width by height and saves it as JPEG at quality 100 to the static
	 * background's custom file. Returns the compress result, or false when the bitmap or converter
	 * is null or writing throws. The finally block recycles the converted bitmap; the input is
	 * left to the caller.
	 */
	private boolean maskBackground(Bitmap backgroundBitmap, int width, int height) {
	    IBitmapConverter converter = getConverter();
		if (backgroundBitmap != null && converter != null) {
			Bitmap dest = converter.convert(backgroundBitmap, width, height);
			try {
				FileOutputStream out = new FileOutputStream(StaticBackground.getCustomBackgroundFile());
				boolean result = dest.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				return result;
			} 
			catch (Exception e) {
				Logger.w(e);
			}
			finally {
				if (dest != null) {
					dest.recycle();
				}
			}			
		}
		return false;
	}

	@Override
	public void dispose() {
		IEventManager eventMgr = ServiceLocator.getService(IEventManager.class);
		eventMgr.removeEvent(IOnActivityResultListener.class, this);	
	}

	/**
	 * Returns the temp file in the app's external Pictures directory, or null when external
	 * storage is not mounted; the file may not exist yet.
	 */
	public static File getTempCustomBackgroundFile() {
		
		File file = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Context ctx = ServiceLocator.getService(IContextProvider.class).getContext();
            File path = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			file = new File(path, TEMP_BACKGROUND_FILE);
		}

		
		return file;
	}
}
