/*
 * Activity that shows the image named in its intent in a crop view, lets the user rotate and flip
 * it, and returns the cropped result as a saved JPEG path. onCreate reads the extras, sets the
 * crop shape from photoType and starts LoadPhotoTask, which decodes the file through Picasso and
 * shrinks it. The use-photo button calls compressAndSave, which crops on the UI thread and hands
 * the bitmap to SavePhotoTask to write it. Flip choices come back from a dialog as messages on
 * ExpandHandler. Back, a failed crop and the save task all end in finishCropPhoto, which sets the
 * result and closes the screen.
 */
package com.dalvenia.android.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.objects.Configuration;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.ProgressWheel;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CropPhoto extends Activity {

	private SharedPreferences sharedPreferences;
	private Resources res;

	private RelativeLayout backLayout, rotateLayout, flipLayout;
	private CropImageView cropImageView;
	private ImageView backButton, rotateButton, flipButton;
	private TextView usePhoto;
	private ProgressWheel progressWheel;
	/**
	 * Kept so anonymous listeners and inner tasks can refer to the activity without qualifying
	 * this.
	 */
	private Activity activity = this;

	private String photoName = null;
	/**
	 * Each stays -1 when the intent has no extras; photoRatio -1 then takes the byte-size branch
	 * in compressAndSave, not the square one.
	 */
	private int photoPosition = -1, photoRatio = -1, photoType = -1;
	private Configuration configuration = null;
	/**
	 * Time of the last accepted use-photo tap; it starts at 0, so the first tap always passes.
	 */
	private long lastClickTime = 0;
	private ExpandHandler expandHandler = null;

	/**
	 * One tap on the rotate button turns the image a quarter turn, so four taps bring it back to
	 * the start.
	 */
	public final static int ROTATE_DEGREES = 90;

	/**
	 * requestFeature must run before setContentView or the window rejects it, so onCreate calls
	 * this first; any failure is swallowed and the screen opens without the slide-in.
	 */
	private void setupWindowAnimations(int type) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				Slide slide = null;
				slide = Utilities.getSlideForActivity(Gravity.BOTTOM, false);
				getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
				getWindow().setEnterTransition(slide);
				getWindow().setReenterTransition(null);
			} catch (Exception e) {

			}
		}
	}

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the configuration from Utilities.getConfig to the base resources before any
		// layout is inflated, so the views below resolve their resources with it.
		getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
		// the intent
		Intent intent = this.getIntent();
		// A missing extras bundle or an empty photoName ends the screen with RESULT_CANCELED.
		if (intent != null && intent.getExtras() != null) {
			photoName = getIntent().getStringExtra("photoName");
			photoType = getIntent().getIntExtra("photoType", -1);
			photoRatio = getIntent().getIntExtra("photoRatio", -1);
			photoPosition = getIntent().getIntExtra("photoPosition", -1);
			if (!Utilities.isNotEmpty(photoName)) {
				finishCropPhoto(null);
			}
		} else {
			finishCropPhoto(null);
		}
		setupWindowAnimations(photoType);

		setContentView(R.layout.crop_photo_layout);

		// do the vibrant color thing
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.black));
			if (Build.VERSION.SDK_INT >= 23) {
				// Clearing all system UI flags drops any light-status-bar flag, so the icons stay
				// readable on the black bar.
				getWindow().getDecorView().setSystemUiVisibility(0);
				if (Build.VERSION.SDK_INT >= 26) {
					getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
				}
			}
		}

		// initialize SharedPreferenes
		sharedPreferences = getSharedPreferences("DALVENIA", Context.MODE_PRIVATE);

		// initialize Resources
		res = getResources();

		// initialize CropImageView
		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		// Types 1 and 2 and any other value give the same fixed-ratio rectangle; only type 3 turns
		// the fixed ratio off and then sets 9:16.
		switch (photoType) {
		case 1:
			cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
			cropImageView.setFixedAspectRatio(true);
			break;
		case 2:
			cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
			cropImageView.setFixedAspectRatio(true);
			break;
		case 3:
			cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
			cropImageView.setFixedAspectRatio(false);
			cropImageView.setAspectRatio(9, 16);
			break;
		default:
			cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
			cropImageView.setFixedAspectRatio(true);
			break;
		}

		// initialize ProgressWheel
		progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
		progressWheel.setBarAndRimColor(res.getColor(R.color.white), res.getColor(R.color.white_transparent_50));

		// initialize back button
		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this,
				IconColorChanger.getBitmapByColor(getResources().getColor(R.color.white), this, R.drawable.x_hollow_white)));
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// initialize rotate button
		rotateButton = (ImageView) findViewById(R.id.rotateButton);
		rotateButton.setBackground(IconColorChanger.convertBitmapToDrawable(this,
				IconColorChanger.getBitmapByColor(getResources().getColor(R.color.white), this, R.drawable.rotate_hollow_white)));

		rotateLayout = (RelativeLayout) findViewById(R.id.rotateLayout);
		rotateLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					cropImageView.rotateImage(ROTATE_DEGREES);
				} catch (Exception e) {

				}
			}
		});

		// initialize flip button
		flipButton = (ImageView) findViewById(R.id.flipButton);
		flipButton.setBackground(IconColorChanger.convertBitmapToDrawable(this,
				IconColorChanger.getBitmapByColor(getResources().getColor(R.color.white), this, R.drawable.flip_full_white)));
		flipLayout = (RelativeLayout) findViewById(R.id.flipLayout);
		flipLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickOnFlipImage(activity);
			}
		});

		// initialize usePhoto button
		usePhoto = (TextView) findViewById(R.id.usePhoto);
		usePhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					long currentClickTime = System.currentTimeMillis();
					// Ignores a tap that comes within 1000 ms of the last accepted one; taps at
					// 5000 and 5600 ms run compressAndSave only once, since 600 is not above 1000.
					if ((currentClickTime - lastClickTime) > 1 * 1000) {
						lastClickTime = currentClickTime;
						compressAndSave();
					}
				} catch (Exception e) {

				}
			}
		});

		// get configuration
		configuration = MySharedPreferences.getConfiguration(activity);
		// A default Configuration ensures compressAndSave can read getMaxSquarePx without a null
		// check.
		if (configuration == null) {
			configuration = new Configuration();
		}

		// load selected image into the CropImageView
		try {
			Utilities.logCat("photoName.toString(): " + photoName.toString());
			LoadPhotoTask loadPhotoTask = new LoadPhotoTask(this);
			// The thread-pool executor lets the load run alongside other AsyncTasks instead of
			// waiting in the default serial queue.
			loadPhotoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photoName.toString());
		} catch (Exception e) {
			Utilities.logCat("Exception", e);
		}

		// now make Dalvenia background black
		try {
			// The background stays black while the screen is open; finishCropPhoto sets it back to
			// transparent on the way out.
			getWindow().getDecorView().setBackgroundResource(R.color.black);
		} catch (Exception e) {

		}
		
		// initialize expand handler
		expandHandler = new ExpandHandler(this);
	}

	/**
	 * Holds the activity only weakly so pending messages do not keep it alive; if it has been
	 * collected, the cast call throws and the catch drops the message.
	 */
	private static class ExpandHandler extends Handler {

		private final WeakReference<Activity> activity;

		public ExpandHandler(Activity activity) {
			this.activity = new WeakReference<Activity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					Activity theActivity = activity.get();
					int keyCode = bundle.getInt("keyCode", -1);
					int keyID = bundle.getInt("keyID", -1);
					switch (keyCode) {
					// The key codes match the ones clickOnFlipImage attaches to the two dialog
					// entries.
					case 33: // flip horizontally
						try {
							((CropPhoto) theActivity).flipImage(true);
						} catch (Exception e) {
							
						}
						break;
					case 34: // flip vertically
						try {
							((CropPhoto) theActivity).flipImage(false);
						} catch (Exception e) {
							
						}
						break;
					}
				}
			}
		}
	};
	
	/**
	 * Opens a two-entry dialog; the chosen entry's code, 33 or 34, arrives in expandHandler under
	 * keyCode and leads to flipImage.
	 */
	public void clickOnFlipImage(Context context) {
		ArrayList<ExpandObject> list = new ArrayList<>();
		list.add(new ExpandObject(getString(R.string.flip_horizontally), 33));
		list.add(new ExpandObject(getString(R.string.flip_vertically), 34));
		Utilities.expandDialog(context, expandHandler, list, -1, Gravity.CENTER);
	}

	public void flipImage(boolean horizontally) {
		try {
			if (horizontally) {
				cropImageView.flipImageHorizontally();
			} else {
				cropImageView.flipImageVertically();
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * The crop runs on the UI thread; only the JPEG encoding and the file write go to
	 * SavePhotoTask. If the crop returns null, no task starts, the spinner stops and the screen
	 * finishes with RESULT_CANCELED.
	 */
	public void compressAndSave() {
		if (progressWheel != null) {
			progressWheel.setVisibility(View.VISIBLE);
			if (!progressWheel.isSpinning()) {
				progressWheel.spin();
			}
		}
		Bitmap bitmap = cropImageView.getCroppedImage();
		if (bitmap != null) {
			int size = ImageUtilities.getBitmapSize(bitmap);
			Utilities.logCat("size: " + size);
			Utilities.logCat("height: " + bitmap.getHeight());
			Utilities.logCat("width: " + bitmap.getWidth());
			// Any ratio other than 0 caps the crop by getBitmapSize at 1572864; ratio 0 instead
			// caps the width at maxSquarePx, so with a limit of 1080 a 2000-pixel-wide crop is
			// taken again at a requested 1080 by 1080.
			if (photoRatio != 0) {
				Utilities.logCat("no ratio square");
				if (size > 1572864) {
					Utilities.logCat("compressing...");
					bitmap = ImageUtilities.compress(bitmap, 1572864);
				}
			} else {
				Utilities.logCat("ratio square");
				if (bitmap.getWidth() > configuration.getMaxSquarePx()) {
					Utilities.logCat("compressing...");
					bitmap = cropImageView.getCroppedImage(configuration.getMaxSquarePx(), configuration.getMaxSquarePx());
				}
			}
			// If compress or the second crop returns null, no save starts and the screen finishes
			// as canceled.
			if (bitmap != null) {
				SavePhotoTask savePhotoTask = new SavePhotoTask(activity);
				savePhotoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
				return;
			}
		}
		if (progressWheel != null) {
			if (progressWheel.isSpinning()) {
				progressWheel.stopSpinning();
			}
			progressWheel.setVisibility(View.INVISIBLE);
		}
		finishCropPhoto(null);
	}

	/**
	 * Inner class so it can drive the activity's progress wheel, crop view and enableUI directly.
	 */
	class LoadPhotoTask extends AsyncTask<String, Void, Bitmap> {

		private Context context;

		public LoadPhotoTask(Context context) {
			this.context = context;
		}

		protected void onPreExecute() {
			enableUI(false);
			progressWheel.setVisibility(View.VISIBLE);
			if (!progressWheel.isSpinning()) {
				progressWheel.spin();
			}
		}

		protected Bitmap doInBackground(final String... params) {
			Uri uri = null;
			Bitmap bitmap = null;
			try {
				String pathName = params[0];
				// Below Android N a plain file URI is built from the path; from N on a
				// FileProvider URI is used, falling back to a file URI if getUriForFile throws.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					uri = Uri.parse("file://" + pathName);
				} else {
					try {
						uri = FileProvider.getUriForFile(this.context, Utilities.getAuthority(), PhotosUtilities.getOutputMediaFile(this.context, pathName));
					} catch (Exception e) {
						uri = Uri.parse("file://" + pathName);
					}
				}
				try {
					Utilities.logCat(uri.toString());
					// Picasso's get() decodes synchronously and must not run on the main thread,
					// which is why this sits in doInBackground.
					bitmap = Dalvenia.picasso.load(uri).get();
					// Large images are shrunk to the same 1572864 limit compressAndSave uses,
					// before they reach the crop view.
					if (ImageUtilities.getBitmapSize(bitmap) > 1572864) {
						Utilities.logCat("compressing...");
						bitmap = ImageUtilities.compress(bitmap, 1572864);
					}
				} catch (Exception e) {
					Utilities.logCat("LoadPhotoTask", e);
				}
			} catch (Exception e) {
				Utilities.logCat("LoadPhotoTask", e);
			}
			// Null on any failure; onPostExecute then leaves the crop view empty but still stops
			// the spinner and re-enables the buttons.
			return bitmap;
		}

		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				try {
					cropImageView.setImageBitmap(bitmap);
				} catch (Exception e) {
					Utilities.logCat("onPostExecute", e);
				}
			}
			if (progressWheel.isSpinning()) {
				progressWheel.stopSpinning();
			}
			progressWheel.setVisibility(View.INVISIBLE);
			enableUI(true);
		}

	}

	/**
	 * Only the rotate and use-photo buttons are toggled; back and flip stay active while a task
	 * runs.
	 */
	public void enableUI(boolean enable) {
		try {
			rotateButton.setEnabled(enable);
			usePhoto.setEnabled(enable);
		} catch (Exception e) {
			Utilities.logCat("enableUI", e);
		}
	}

	class SavePhotoTask extends AsyncTask<Bitmap, String, String> {

		private long time = 0;
		private Context context;

		public SavePhotoTask(Context context) {
			this.context = context;
		}

		protected void onPreExecute() {
			enableUI(false);
			time = System.currentTimeMillis();
			progressWheel.setVisibility(View.VISIBLE);
			if (!progressWheel.isSpinning()) {
				progressWheel.spin();
			}
		}

		protected String doInBackground(final Bitmap... params) {
			String photoPath = null;
			try {
				Bitmap bitmap = params[0];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Encodes at JPEG quality 100 into memory first, so the file is opened only once
				// the bytes are ready.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				byte[] tmp = bos.toByteArray();
				String userId = String.valueOf(MySharedPreferences.getUserId(context));
				// The target folder depends on the stored user id and the photo type.
				String appDirectoryPath = PhotosUtilities.buildDirPath(this.context, userId, photoType);

				// create and configure a file, where the photo will be saved
				// first we check if the application directory exists, if not
				// we try to create it
				File appDirectory = new File(appDirectoryPath);
				if (!appDirectory.exists()) {
					try {
						appDirectory.mkdirs();
					} catch (Exception e) {
						Utilities.logCat("appDirectory Exception", e);
					}
				}
				// finally we build a file in that Directory
				File photoFile = new File(appDirectory, PhotosUtilities.buildPhotoName());
				// if we find a picture in this file we have to delete it
				if (photoFile.exists()) {
					// A file with the same generated name is removed first, so the write replaces
					// it.
					photoFile.delete();
				}
				try {
					// The stream is closed in finally even if the write fails; photoPath is set
					// only when both write and close succeed.
					FileOutputStream fos = new FileOutputStream(photoFile.getPath());
					try {
						fos.write(tmp);
					} finally {
						fos.close();
					}
					// If the picture is saved successfully, we return its
					// path so it can be handed back as the result.
					photoPath = photoFile.getAbsolutePath();
				} catch (IOException e) {
					Utilities.logCat("Exception in SavePhotoTask", e);
				}
			} catch (Exception e) {
				Utilities.logCat("Exception in SavePhotoTask", e);
			}
			// Null means nothing was saved, which finishCropPhoto turns into RESULT_CANCELED.
			return photoPath;
		}

		protected void onPostExecute(final String photoPath) {
			Utilities.logCat("time in millis: " + (System.currentTimeMillis() - time) + " ; photoPath: " + photoPath);
			if (progressWheel.isSpinning()) {
				progressWheel.stopSpinning();
			}
			progressWheel.setVisibility(View.INVISIBLE);
			// The broadcast goes out only for a saved file; finishCropPhoto runs either way.
			if (Utilities.isNotEmpty(photoPath)) {
				Utilities.broadcast(activity, "com.dalvenia.android.BROADCAST_FINISH_CROP_PHOTO_RESULT_OK");
			}
			finishCropPhoto(photoPath);
		}

	}

	@Override
	public void onBackPressed() {
		// Back always cancels, even while a save is running.
		finishCropPhoto(null);
	}

	/**
	 * An empty or null path gives RESULT_CANCELED with no extras; otherwise photoPath and
	 * photoPosition go back with RESULT_OK. finishAfterTransition plays the exit transition where
	 * the platform supports it and otherwise finishes directly.
	 */
	public void finishCropPhoto(final String photoPath) {
		// now make Dalvenia background transparent
		try {
			getWindow().getDecorView().setBackgroundResource(R.color.transparent);
		} catch (Exception e) {

		}
		Intent returnIntent = new Intent();
		if (!Utilities.isNotEmpty(photoPath)) {
			setResult(Activity.RESULT_CANCELED, returnIntent);
		} else {
			returnIntent.putExtra("photoPath", photoPath);
			returnIntent.putExtra("photoPosition", photoPosition);
			setResult(Activity.RESULT_OK, returnIntent);
		}
		ActivityCompat.finishAfterTransition(this);
	}

}
