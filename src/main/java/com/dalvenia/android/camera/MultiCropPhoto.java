/*
 * Shows a set of photos, passed in as JSON, in a large pager and in a strip of rounded thumbnails
 * below it, so the user can delete photos or re-crop one before leaving. onCreate decodes the map
 * into a LinkedHashMap, and each adapter builds its own list field from it with a separate call to
 * PhotosUtilities.linkedHashMapToArrayList. Each adapter also keeps its own selectedPosition. So
 * clickOnDelete, afterCropPhoto and clickOnPreview always update both adapters at the same index
 * and then redraw them. A crop opens through PhotosUtilities.openCropPhoto, and a result with
 * request code 200 brings back photoPath and photoPosition, which become that photo's cropName.
 * Back, or deleting the only remaining photo, ends the screen through finishMultiCropPhoto.
 */
package com.dalvenia.android.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.images.RoundedTransformationBuilder;
import com.dalvenia.android.objects.Configuration;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The decoded map and both adapters live here, but the selection index lives inside each adapter,
 * so readers ask photoAdapter for the current page.
 */
public class MultiCropPhoto extends Activity {

	/**
	 * clickOnDelete removes a photo only when more than this many remain; with exactly one left,
	 * delete closes the screen instead.
	 */
	public static final int ONE_PHOTO = 1;

	/**
	 * Lower bound that afterCropPhoto checks before it trusts a position returned from the crop
	 * screen.
	 */
	public static final int FIRST_FILE_OBJECT_POSITION = 0;

	private Activity activity = this;

	/**
	 * Stays null until onCreate decodes the intent extra; Gson fills it as a LinkedHashMap in JSON
	 * order, which makes the LinkedHashMap casts at adapter creation hold.
	 */
	private HashMap<Integer, FileObject> fileObjectMap = null;

	/**
	 * Both default to -1 when the extra is missing; photoRatio is only forwarded to the crop
	 * screen.
	 */
	private int photoRatio = -1;
	/**
	 * Also used as every item's view type, and only type 0 binds an image, so -1 gives blank
	 * items.
	 */
	private int photoType = -1;

	private Configuration configuration = null;

	/**
	 * Time of the last accepted continue click, used for the one-second debounce.
	 */
	private long lastClickTime = 0;

	private RecyclerView recyclerView = null;
	private LinearLayoutManager layoutManager = null;
	private RelativeLayout backLayout = null, deleteLayout = null, cropLayout = null;
	private ImageView backButton = null, deleteButton = null, cropButton = null;
	private ProgressWheel progressWheel = null;

	private RecyclerView recyclerViewPreview = null;


	private TextView continueButton = null;

	private PhotoAdapter photoAdapter = null;
	private PreviewAdapter previewAdapter = null;

	private ExpandHandler expandHandler = null;
	private Resources res;

	//### Animation ##################################### //

	private void setupWindowAnimations(int photoType) {
		// Content transitions exist from API 21, and requestFeature must run before
		// setContentView; if it throws, the catch swallows it and the screen opens without the
		// slide.
		if (Build.VERSION.SDK_INT >= 21) {
			try {

				// slide in from the right
				Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT, false);

				getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
				getWindow().setEnterTransition(slide);
				// A null reenter transition means no slide plays when this screen comes back into
				// view from one it started.
				getWindow().setReenterTransition(null);
			} catch (Exception e) {

			}
		}
	}

	//#### Create ##################################//

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Applies the configuration from Utilities.getConfig to the base resources before any
		// layout or string is loaded.
		getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this),
				getBaseContext().getResources().getDisplayMetrics());

		Intent data = getIntent();

		if (data != null && data.getExtras() != null) {

			try {

				String fileObjectMapString = data.getStringExtra("extraFileObjectMap");

				Gson gson = new Gson();

				// The anonymous TypeToken subclass keeps the generic key and value types at
				// runtime, so Gson turns JSON keys into Integer and values into FileObject.
				Type typeFileObjectMap = new TypeToken<LinkedHashMap<Integer, FileObject>>() {
				}.getType();

				// Malformed or missing JSON throws into the empty catch, which leaves
				// fileObjectMap null for the check below.
				fileObjectMap = gson.fromJson(fileObjectMapString, typeFileObjectMap);


			} catch (Exception e) {

			}

			photoType = data.getIntExtra("photoType", -1);
			photoRatio = data.getIntExtra("photoRatio", -1);


		} else {
			// Finishing only schedules the close, so the rest of onCreate still runs and builds
			// the layout.
			finishMultiCropPhoto(null);
		}

		// An empty map closes the screen as cancelled; the adapters then report 0 items when their
		// list is null or empty.
		if (fileObjectMap == null || fileObjectMap.size() == 0) {
			finishMultiCropPhoto(null);
		}


		// Must come before setContentView, because window features can't be requested once content
		// is added.
		setupWindowAnimations(photoType);

		//### Content View ####################### //
		setContentView(R.layout.multi_crop_photo_layout);


		//### Status Bar #######################

		if (Build.VERSION.SDK_INT >= 21) {

			// let the window draw the system bar backgrounds
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			getWindow().setStatusBarColor(getResources().getColor(R.color.black));


			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Clearing all system UI flags drops any light-status-bar flag, so the icons draw
				// light on the black bar.
				getWindow().getDecorView().setSystemUiVisibility(0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
				}

			}
		}

		res = getResources();

		// ######## RecyclerView ########################
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

		recyclerView.setHasFixedSize(false);

		// Blocking horizontal scroll stops the user from swiping pages; the page changes only
		// through scrollToPosition, called from preview taps and deletes.
		layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) {
			@Override
			public boolean canScrollHorizontally() {
				return false;
			}
		};
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.setNestedScrollingEnabled(false);

		// The cast holds because Gson built a LinkedHashMap; if decoding failed, the map is null
		// instead.
		photoAdapter = new PhotoAdapter(activity, (LinkedHashMap<Integer, FileObject>) fileObjectMap, photoType);

		recyclerView.setAdapter(photoAdapter);


		// The snap helper settles the pager on one whole photo, since each item is a full page.
		SnapHelper snapHelper = new PagerSnapHelper();
		snapHelper.attachToRecyclerView(recyclerView);


		// ### Progress Wheel #########
		progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);

		progressWheel.setBarAndRimColor(res.getColor(R.color.white),
				res.getColor(R.color.white_transparent_50));

		// ### Buttons #######################
		backButton = (ImageView) findViewById(R.id.backButton);
		// Each toolbar icon is tinted white with IconColorChanger and set as the view background;
		// the delete and crop icons below are built the same way.
		backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this,
				IconColorChanger.getBitmapByColor(getResources().getColor(R.color.white),
						this,
						R.drawable.left_arrow_white)));

		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		deleteButton = (ImageView) findViewById(R.id.deleteButton);
		deleteButton.setBackground(IconColorChanger.convertBitmapToDrawable(this,
				IconColorChanger.getBitmapByColor(getResources().getColor(R.color.white),
						this,
						R.drawable.trash_full_white)));

		deleteLayout = (RelativeLayout) findViewById(R.id.deleteLayout);
		deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					clickOnDelete();
				} catch (Exception e) {

				}
			}
		});

		cropButton = (ImageView) findViewById(R.id.cropButton);
		cropButton.setBackground(IconColorChanger.convertBitmapToDrawable(this,
				IconColorChanger.getBitmapByColor(getResources().getColor(R.color.white),
						this,
						R.drawable.crop_hollow_white)));

		cropLayout = (RelativeLayout) findViewById(R.id.cropLayout);
		cropLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					clickOnCrop();
				} catch (Exception e) {

				}
			}
		});

		// ### Continue Button ##############################
		continueButton = (TextView) findViewById(R.id.continueButton);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Debounce: clicks at 5000 ms and 5600 ms differ by 600, which is not over
					// 1000, so only the first runs; lastClickTime moves only on an accepted click.
					long now = System.currentTimeMillis();

					// ignore repeated clicks within one second
					if (now - lastClickTime > 1000) {

						lastClickTime = now;
						clickOnContinue();
					}

				} catch (Exception e) {

				}
			}
		});

		//### Configuration Object ###################################  //

		configuration = MySharedPreferences.getConfiguration(activity);

		// With nothing stored, a default Configuration is used so later reads don't meet null.
		if (configuration == null)
			configuration = new Configuration();


		try {
			getWindow().getDecorView().setBackgroundResource(R.color.black);
		} catch (Exception e) {

		}

		//### Expand Handler ################ //

		expandHandler = new ExpandHandler(activity);

		// Runs last because the preview adapter needs fileObjectMap and photoType, which are set
		// above.
		buildPreview();
	}

	/**
	 * Builds the thumbnail strip as a normal, user-scrollable horizontal list from the same map as
	 * the pager.
	 */
	public void buildPreview() {
		recyclerViewPreview = (RecyclerView) findViewById(R.id.recyclerViewPreview);

		recyclerViewPreview.setHasFixedSize(false);

		LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
		recyclerViewPreview.setLayoutManager(layoutManager);

		recyclerViewPreview.setNestedScrollingEnabled(false);

		previewAdapter = new PreviewAdapter(activity, (LinkedHashMap<Integer, FileObject>) fileObjectMap, photoType);

		recyclerViewPreview.setAdapter(previewAdapter);
	}

	/**
	 * Moves the pager to the tapped thumbnail without scrolling the strip, which is already
	 * showing it. It then sets the strip's own selection and redraws it, so the border moves to
	 * the tapped thumbnail.
	 */
	public void clickOnPreview(int position) {

		if (photoAdapter != null) {
			photoAdapter.setSelectedPosition(position);
			previewAdapter.notifyDataSetChanged();

			int sp = photoAdapter.getSelectedPosition();

			scrollToPosition(sp, false);
		}

		if (previewAdapter != null) {
			previewAdapter.setSelectedPosition(position);
			previewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each scroll runs 100 ms later on the calling thread's looper, after the current click
	 * handling and the notifyDataSetChanged calls just made have returned; the lambda captures
	 * position, so later changes don't affect it.
	 */
	public void scrollToPosition(int position, boolean updatePreview) {

		if (recyclerView != null) {
			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					recyclerView.scrollToPosition(position);
				}
			}, 100);

		}

		if (updatePreview) {

			if (recyclerViewPreview != null) {
				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						recyclerViewPreview.scrollToPosition(position);
					}
				}, 100);

			}
		}
	}

	/**
	 * Example with 3 photos and page 2, the last, selected: both lists drop index 2, and sp
	 * becomes 1, the new last page. With page 0 selected, sp stays 0 and now shows the former
	 * second photo. With 1 photo, the screen closes as cancelled.
	 */
	public void clickOnDelete(){

		try {

			if (photoAdapter != null && previewAdapter != null) {

				int itemCount = photoAdapter.getItemCount();

				if (itemCount > MultiCropPhoto.ONE_PHOTO) {

					int sp = photoAdapter.getSelectedPosition();

					photoAdapter.delete(sp);
					previewAdapter.delete(sp);
					// Only deleting the last index needs the step back; otherwise the next photo
					// slides into the same index.
					if (sp == itemCount - 1) {
						sp--;
					}

					photoAdapter.setSelectedPosition(sp);
					previewAdapter.setSelectedPosition(sp);

					photoAdapter.notifyDataSetChanged();
					previewAdapter.notifyDataSetChanged();

					int p = photoAdapter.getSelectedPosition();

					// Passes true because a delete can leave the strip scrolled away from the new
					// selection.
					scrollToPosition(p, true);


				} else {

					finishMultiCropPhoto(null);

				}


			}
		} catch (Exception e) {

		}

	}

	/**
	 * Starts the crop from the photo's name, not its cropName, so a second crop begins from the
	 * uncropped file. It passes sp, so the result can name the page it belongs to.
	 */
	public void clickOnCrop(){

		try {
			if (photoAdapter != null) {

				int sp = photoAdapter.getSelectedPosition();

				FileObject fileObject = photoAdapter.getSelectedFileObject(sp);

				if (fileObject != null) {



					if (FileObject.isPathValid(fileObject.getName())) {

						PhotosUtilities.openCropPhoto(activity, fileObject.getName(), photoType, photoRatio, sp);

					}
				}

			}

		} catch (Exception e) {

		}

	}

	/**
	 * Writes the returned crop path into the FileObject at that position. It then puts that same
	 * instance into both lists, so the pager and the strip both show the crop on their next bind.
	 * An invalid path or an out-of-range position leaves both lists unchanged.
	 */
	public void afterCropPhoto(String photoPath, int position) {

		try {

			if (photoAdapter != null && previewAdapter != null) {

				int itemCount = photoAdapter.getItemCount();

				if (FileObject.isPathValid(photoPath)) {
					if (position >= FIRST_FILE_OBJECT_POSITION && position < itemCount) {

						FileObject fileObject = photoAdapter.getSelectedFileObject(position);

						fileObject.setCropName(photoPath);

						photoAdapter.setFileObject(fileObject, position);
						previewAdapter.setFileObject(fileObject, position);

						photoAdapter.notifyDataSetChanged();
						previewAdapter.notifyDataSetChanged();

					}
				}
			}

		} catch (Exception e) {

		}

	}

	//############## Override #######################

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with request code 200 are read here; a cancelled crop, which lacks
		// RESULT_OK, changes nothing.
		if (requestCode == 200) {

			if (resultCode == Activity.RESULT_OK) {

				String photoPath = data.getStringExtra("photoPath");
				// A missing position gives -1, which the range check in afterCropPhoto rejects.
				int photoPosition = data.getIntExtra("photoPosition", -1);

				Utilities.logCat(photoPath);
				Utilities.logCat(photoPosition + "");

				afterCropPhoto(photoPath, photoPosition);



			}

		}
	}

	public void clickOnContinue() {



	}

	@Override
	public void onBackPressed() {

		finishMultiCropPhoto(null);

	}

	/**
	 * The background turns transparent so the exit transition shows the screen underneath. A null
	 * or empty path yields RESULT_CANCELED; every caller in this class passes null.
	 */
	public void finishMultiCropPhoto(String photoPath) {

		try {
			getWindow().getDecorView().setBackgroundResource(R.color.transparent);
		} catch (Exception e) {

		}

		Intent data = new Intent();

		if (!Utilities.isNotEmpty(photoPath)) {
			setResult(Activity.RESULT_CANCELED, data);
		} else {
			data.putExtra("photoPath", photoPath);
			setResult(Activity.RESULT_OK, data);
		}

		// Plays the exit transition where the platform supports it, then finishes.
		ActivityCompat.finishAfterTransition(this);


	}

	//################# Adapter ##################################//

	public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private Context context = null;
		/**
		 * The pager's working list. Deletes and crop updates change it, not fileObjectMap.
		 */
		private ArrayList<FileObject> fileObjects = null;

		// ###### Image Loading ###################### //

		final List<Target> targets = new ArrayList<>();

		/**
		 * Not range-checked when set; clickOnDelete keeps it inside the list after a removal.
		 */
		private int selectedPosition = 0;

		private int photoType = -1;

		public PhotoAdapter(Context context, LinkedHashMap<Integer, FileObject> fileObjectMap, int photoType) {

			this.context = context;
			this.fileObjects = PhotosUtilities.linkedHashMapToArrayList(fileObjectMap);

			this.photoType = photoType;

		}

		// ###### Selected File Object ########### //

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		/**
		 * Returns null out of range, unlike getItem, so callers such as clickOnCrop and
		 * afterCropPhoto must check.
		 */
		public FileObject getSelectedFileObject(int position) {

			if (fileObjects != null && fileObjects.size() > position && position >= 0) {
				return fileObjects.get(position);
			} else {
				return null;
			}

		}

		// ###### Delete ############# //

		public void delete(int position) {
			if (fileObjects != null && fileObjects.size() > position && position >= 0) {
				fileObjects.remove(position);
			}
		}

		/**
		 * Replaces only within range and only when FileObject.isValid accepts the object;
		 * otherwise it does nothing.
		 */
		public void setFileObject(FileObject fileObject, int position) {
			if (fileObjects != null && fileObjects.size() > position && position >= 0) {
				if (FileObject.isValid(fileObject)) {
					fileObjects.set(position, fileObject);
				}
			}
		}

		// ############# View Holder ########################## //


		public class ViewHolderSquare extends RecyclerView.ViewHolder {

			public CropImageView cropImageView = null;

			// the load whose result may still be shown in cropImageView
			public Target target = null;

			public ViewHolderSquare(View itemView) {
				super(itemView);

				cropImageView = (CropImageView) itemView.findViewById(R.id.cropImageView);

			}
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

			// getItem never returns null; out of range it gives an empty FileObject, whose paths
			// then fail the checks below.
			final FileObject fileObject = getItem(position);


			switch (holder.getItemViewType()) {

				// Only view type 0 binds content; any other photoType gets an inflated holder that
				// stays empty.
				case 0:
					final ViewHolderSquare viewHolderSquare = (ViewHolderSquare) holder;

					if (fileObject != null) {

						// Used when neither path is valid; loading that file then fails, and
						// onBitmapFailed releases the target.
						String path = "-1";

						// A valid cropName wins, so a photo shows its latest crop after
						// afterCropPhoto.
						if (FileObject.isPathValid(fileObject.getCropName())) {

							path = fileObject.getCropName();

						} else if (FileObject.isPathValid(fileObject.getName())) {

							path = fileObject.getName();

						}

						Target target = new Target() {
							@Override
							public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

								// A recycled holder may have started a newer load, so a bitmap is
								// shown only if this target is still the holder's current one.
								if (bitmap != null && viewHolderSquare.target == this) {

									viewHolderSquare.cropImageView.setImageBitmap(bitmap);

								}

								// Releases the strong reference held in targets once loading ends,
								// whether or not the bitmap was used.
								targets.remove(this);
							}


							@Override
							public void onBitmapFailed(Drawable errorDrawable) {
								targets.remove(this);
							}


							@Override
							public void onPrepareLoad(Drawable placeHolderDrawable) {

							}


						};

						viewHolderSquare.target = target;

						// Decodes to at most a screen-width square: onlyScaleDown leaves smaller
						// images at their size, and centerCrop fills the square.
						int px = Utilities.getWidthPx(context);
						Dalvenia.picasso.load(new File(path))
								.resize(px, px)
								.onlyScaleDown()
								.centerCrop()
								.into(target);


						// keep a strong reference so the target is not collected before loading ends
						targets.add(target);

					}


					break;

			}

		}


		// ############### Create View Holder #################//

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			RecyclerView.ViewHolder viewHolder = null;

			// viewType is ignored, so every item gets the same layout and holder, whatever
			// photoType is.
			switch (viewType) {

				case 1:
				default:

					View view = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.multi_crop_photo_item_layout, parent, false);
					viewHolder = new ViewHolderSquare(view);

					break;

			}


			return viewHolder;
		}

		@Override
		public int getItemCount() {

			// A null or empty list gives 0, so the pager shows nothing instead of failing.
			if (fileObjects != null && fileObjects.size() > 0) {
				return fileObjects.size();
			} else {
				return 0;
			}
		}

		@Override
		public int getItemViewType(int position) {

			// Every item reports photoType, which decides which case onBindViewHolder takes.
			return photoType;
		}

		/**
		 * The empty FileObject fallback keeps binding from meeting null out of range.
		 */
		public FileObject getItem(int position) {
			if (fileObjects != null && fileObjects.size() > position && position >= 0) {
				return fileObjects.get(position);
			} else {
				return new FileObject();
			}

		}

	}

	/**
	 * The thumbnail strip, built like PhotoAdapter but with a tap listener and a border marking
	 * the selected index.
	 */
	public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private Context context = null;
		private ArrayList<FileObject> fileObjects = null;

		// ###### Transformation ###################### //

		private Transformation transformationFull = null;


		// ###### Selected Position ########### //

		private int selectedPosition = 0;

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		// ###### Delete ############# //

		public void delete(int position) {
			if (fileObjects != null && fileObjects.size() > position && position >= 0) {
				fileObjects.remove(position);
			}
		}

		public void setFileObject(FileObject fileObject, int position) {
			if (fileObjects != null && fileObjects.size() > position && position >= 0) {
				if (FileObject.isValid(fileObject)) {
					fileObjects.set(position, fileObject);
				}
			}
		}

		private int photoType = -1;

		public PreviewAdapter(Context context, LinkedHashMap<Integer, FileObject> fileObjectMap, int photoType) {

			this.context = context;

			this.fileObjects = PhotosUtilities.linkedHashMapToArrayList(fileObjectMap);

			this.photoType = photoType;

			// ################### Transformer ########################### //

			transformationFull = new RoundedTransformationBuilder()
					.cornerRadiusDp(8)

					.scaleType(ImageView.ScaleType.CENTER_CROP)
					.build();


		}

		// ############# View Holder ########################## //


		public class ViewHolderSquare extends RecyclerView.ViewHolder {

			public RelativeLayout background = null;
			public ImageView imageView = null;
			public View border = null;

			public ViewHolderSquare(View itemView) {
				super(itemView);

				background = (RelativeLayout) itemView.findViewById(R.id.background);
				imageView = (ImageView) itemView.findViewById(R.id.imageView);

				border = itemView.findViewById(R.id.border);

			}
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

			final FileObject fileObject = getItem(position);


			switch (holder.getItemViewType()) {

				case 0:
					final ViewHolderSquare viewHolderSquare = (ViewHolderSquare) holder;

					viewHolderSquare.background.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Captures the bind-time position; each delete calls
							// notifyDataSetChanged, which rebinds every row, so the captured index
							// stays current.
							clickOnPreview(position);
						}
					});

					if (fileObject != null) {

						String path = "-1";

						if (FileObject.isPathValid(fileObject.getCropName())) {

							path = fileObject.getCropName();

						} else if (FileObject.isPathValid(fileObject.getName())) {

							path = fileObject.getName();

						}


						// fit waits until the ImageView has been measured, then scales the file to
						// that size before the rounding transform.
						Dalvenia.picasso.load(new File(path)).centerCrop().fit().transform(transformationFull).into(viewHolderSquare.imageView);


					}

					// The border follows selectedPosition, so a selection change shows only
					// after notifyDataSetChanged.
					if (position == selectedPosition) {
						viewHolderSquare.border.setVisibility(View.VISIBLE);
					} else {
						viewHolderSquare.border.setVisibility(View.GONE);
					}


					break;

			}

		}


		// ############### Create View Holder #################//

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			RecyclerView.ViewHolder viewHolder = null;

			switch (viewType) {

				case 1:
				default:

					View view = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.multi_crop_photo_preview_item_layout, parent, false);
					viewHolder = new ViewHolderSquare(view);

					break;

			}


			return viewHolder;
		}

		@Override
		public int getItemCount() {

			// Returns 0 for a null or empty list, like the pager adapter.
			if (fileObjects != null && fileObjects.size() > 0) {
				return fileObjects.size();
			} else {
				return 0;
			}
		}

		@Override
		public int getItemViewType(int position) {

			return photoType;
		}

		/**
		 * Gives an empty FileObject out of range, like PhotoAdapter.getItem.
		 */
		public FileObject getItem(int position) {
			if (fileObjects != null && fileObjects.size() > position && position >= 0) {
				return fileObjects.get(position);
			} else {
				return new FileObject();
			}

		}


	}

	/**
	 * A static Handler that holds the activity only through a WeakReference, so queued messages
	 * don't keep a closed screen in memory.
	 */
	private static class ExpandHandler extends Handler {

		private final WeakReference<Activity> activity;

		public ExpandHandler(Activity ref) {
			activity = new WeakReference<Activity>(ref);
		}

		@Override
		public void handleMessage(Message msg) {

			if (msg != null) {

				Bundle data = msg.getData();

				if (data != null) {
					Activity a = activity.get();

					// Missing keys read as -1.
					int keyCode = data.getInt("keyCode", -1);
					int keyID = data.getInt("keyID", -1);

				}
			}

		}


	}

}
