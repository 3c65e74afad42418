/*
 * Edits the signed-in user's profile: name, about text, birth date, phone, email, gender and
 * picture. onCreate wires the views, reads the cached user and starts GetUserTask, whose result
 * fills the form through updateUIByUser. Picture and gender menus send their choice codes as
 * messages to ExpandHandler. It acts at once, or it requests permissions and records the choice in
 * lastExpandHandlerCode so onRequestPermissionsResult can finish the action. Camera, gallery and
 * about-text screens report back through onActivityResult. Save validates the form, then
 * SetUserTask sends every field plus photoPath as one multipart request and, on success, caches
 * the user and finishes with RESULT_OK.
 */
package com.dalvenia.android.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.TimeUtilities;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.camera.PhotoPath;
import com.dalvenia.android.camera.PhotosUtilities;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.objects.Configuration;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.User;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;
import com.dalvenia.android.upload.UploadUtilities;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnDateSetListener so the date picker opened by onBirthDateClick calls back into
 * onDateSet on this activity.
 */
public class EditProfile extends FragmentActivity implements
		DatePickerDialog.OnDateSetListener {

	public static final String DPD_TAG = "EditProfile_DPD_TAG";

	/**
	 * Kept so anonymous listeners can pass the activity without writing EditProfile.this.
	 */
	private Activity activity = this;
	private SharedPreferences ref;
	private User user = null;
	private MiniUser miniUser = null;
	// activity items
	private ImageView backButton;
	private RelativeLayout backLayout;
	private TextView save;
	private CircleRectView circlePicture;
	private TextView changeProfilePicture;
	private ScrollView scrollView;
	private EditText firstName;
	private EditText lastName;
	private TextView aboutMe;
	private RelativeLayout aboutMeLayout;
	private TextView birthDate;
	private RelativeLayout birthDateLayout;
	private EditText phone;
	private EditText email;
	private TextView gender;
	private RelativeLayout genderLayout;
	/**
	 * Gender code sent to the server: 0 shows as male, 1 as female, any other value as other. It
	 * starts at 1 until the loaded user or a menu choice replaces it.
	 */
	private int lastGender = 1;
	/**
	 * Birth date as epoch milliseconds in string form. It stays null until a non-empty date
	 * arrives, and SetUserTask only sends birthDate when it is set.
	 */
	private String birthDateMilliseconds = null;
	/**
	 * Picture that will be uploaded on save. While non-null, the menu offers delete and the
	 * request sends deletePicture "0" with this photo. When null, it sends "1" and an empty photo
	 * list.
	 */
	private PhotoPath photoPath = null;
	/**
	 * Output file for the camera shot. Filled before the camera opens, read back when the result
	 * arrives, and kept across recreation by onSaveInstanceState.
	 */
	private Uri fileUri = null;
	private ExpandHandler expandHandler = null;
	/**
	 * Last camera or gallery choice from the menu (3 or 4). onRequestPermissionsResult decides
	 * what to do from this value, not from the request code.
	 */
	private int lastExpandHandlerCode = -1;
	private MyProgressDialog myProgressDialog = null;
	/**
	 * Shared by every click listener below, so one tap blocks taps on any other control for the
	 * next second.
	 */
	private long lastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the camera output location so a photo taken before the activity was recreated
		// can still be found in onActivityResult.
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("fileUri");
		}
		// Applies the configuration from Utilities.getConfig before setContentView so the inflated
		// layout and strings use it.
		getBaseContext()
				.getResources()
				.updateConfiguration(Utilities.getConfig(this),
						getBaseContext().getResources().getDisplayMetrics());
		// Must run before setContentView, because Window.requestFeature fails once content has
		// been added.
		setupWindowAnimations();
		setContentView(R.layout.edit_profile_layout);
		// handle the window
		Utilities.handleWindow(activity, getWindow());
		// setup shared preferences
		ref = getSharedPreferences("DALVENIA",
				0);

		// setup progress dialog
		myProgressDialog = new MyProgressDialog(this, false);

		// user
		this.user = MySharedPreferences.getUser(this);
		// Only the id and media of this cached mini user are used before the server reply arrives.
		// A missing one is replaced with an empty MiniUser so getId and updatePicture can run.
		this.miniUser = MySharedPreferences.getMiniUser(this);
		if (miniUser == null) {
			miniUser = new MiniUser();
		}

		// setup bar header
		View barHeaderLayout = findViewById(R.id.barHeaderLayout);

		// remove the bottom layout
		RelativeLayout bottomLayout = (RelativeLayout) barHeaderLayout
				.findViewById(R.id.bottomLayout);
		bottomLayout.setVisibility(View.GONE);

		// setup back button
		this.backButton = (ImageView) barHeaderLayout
				.findViewById(R.id.backButton);
		// Tints the white left-arrow drawable with the primary color and uses the result as the
		// back button background.
		int color_primary = getResources().getColor(R.color.color_primary);
		Bitmap src = IconColorChanger.getBitmapByColor(color_primary,
				EditProfile.this, R.drawable.left_arrow_white);
		Drawable picture = IconColorChanger.convertBitmapToDrawable(this, src);
		backButton.setBackground(picture);

		// back layout
		this.backLayout = (RelativeLayout) barHeaderLayout
				.findViewById(R.id.backLayout);
		this.backLayout.setVisibility(View.VISIBLE);
		this.backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishEditProfile(false);
			}
		});

		// setup the save
		this.save = (TextView) barHeaderLayout.findViewById(R.id.barButton);
		this.save.setVisibility(View.VISIBLE);
		this.save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				long currentClickTime = System.currentTimeMillis();
				// Example: a tap at 5000 ms runs, a tap at 5800 is ignored (800 is not over 1000),
				// and a tap at 6001 runs and becomes the new reference.
				if (currentClickTime - lastClickTime > 1000) {
					lastClickTime = currentClickTime;
					checkBeforeLaunchSetUserTask(EditProfile.this);
				}
			}
		});

		// find views by id
		this.circlePicture = (CircleRectView) findViewById(R.id.circlePicture);
		// handle picture
		this.circlePicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				long currentClickTime = System.currentTimeMillis();
				if (currentClickTime - lastClickTime > 1000) {
					lastClickTime = currentClickTime;
					onPictureClick();
				}
			}
		});
		this.photoPath = new PhotoPath();

		updatePicture(this, miniUser);

		this.changeProfilePicture = (TextView) findViewById(R.id.changeProfilePicture);
		this.changeProfilePicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				long currentClickTime = System.currentTimeMillis();
				if (currentClickTime - lastClickTime > 1000) {
					lastClickTime = currentClickTime;
					onPictureClick();
				}
			}
		});

		this.scrollView = (ScrollView) findViewById(R.id.scrollView);
		this.firstName = (EditText) findViewById(R.id.firstName);
		this.lastName = (EditText) findViewById(R.id.lastName);
		this.aboutMe = (TextView) findViewById(R.id.aboutMe);
		this.aboutMeLayout = (RelativeLayout) findViewById(R.id.aboutMeLayout);
		this.aboutMeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				long currentClickTime = System.currentTimeMillis();
				if (currentClickTime - lastClickTime > 1000) {
					lastClickTime = currentClickTime;

					// The length limits come from the cached Configuration, or from a fresh
					// default one when none is cached. The current about text is passed as the
					// starting text, and the edited text comes back in onActivityResult as
					// extraText.
					Configuration config = MySharedPreferences
							.getConfiguration(activity);
					if (config == null) {
						config = new Configuration();
					}
					String hint = null;
					if (aboutMe != null) {
						hint = aboutMe.getText().toString();
					}
					UploadUtilities.openTextLimit(activity, 2,
							config.getAboutMeLength(),
							config.getMinAboutMeLength(), hint, 0, null);
				}
			}
		});

		this.birthDate = (TextView) findViewById(R.id.birthDate);
		this.birthDateLayout = (RelativeLayout) findViewById(R.id.birthDateLayout);
		this.birthDateLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				long currentClickTime = System.currentTimeMillis();
				if (currentClickTime - lastClickTime > 1000) {
					lastClickTime = currentClickTime;
					onBirthDateClick(birthDateMilliseconds);
				}
			}
		});

		this.phone = (EditText) findViewById(R.id.phone);
		this.email = (EditText) findViewById(R.id.email);
		this.gender = (TextView) findViewById(R.id.gender);
		this.genderLayout = (RelativeLayout) findViewById(R.id.genderLayout);
		this.genderLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				long currentClickTime = System.currentTimeMillis();
				if (currentClickTime - lastClickTime > 1000) {
					lastClickTime = currentClickTime;
					onGenderClick();
				}
			}
		});

		// setup the handler
		this.expandHandler = new ExpandHandler(this);

		// Fills the form from the server. updatePicture above has already shown any cached picture
		// in the meantime.
		launchGetUserTask(this, miniUser.getId());

		// Gives the window a white background while open. finishEditProfile switches it to
		// transparent before the exit transition.
		try {
			this.getWindow().getDecorView()
					.setBackgroundResource(R.color.white);
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Opens the picker on the given date, or on today when the string is empty or not a number.
	 * Example: "631152000000" is parsed with Long.parseLong and its year, month and day seed the
	 * dialog.
	 */
	public void onBirthDateClick(String birthDateMilliseconds) {
		Calendar calendar = Calendar.getInstance();
		if (Utilities.isNotEmpty(birthDateMilliseconds)) {
			try {
				calendar.setTimeInMillis(Long.parseLong(birthDateMilliseconds));
			} catch (Exception e) {
				// wrong birth date string
			}
		}
		
		DatePickerDialog dpDialog = DatePickerDialog.newInstance(EditProfile.this, 
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 
				calendar.get(Calendar.DAY_OF_MONTH));
		
		dpDialog.setAccentColor(activity.getResources().getColor(R.color.color_primary));
		dpDialog.showYearPickerFirst(true);
		dpDialog.show(getFragmentManager(), DPD_TAG);
	}

	/**
	 * Calendar.set changes only the date fields, so the stored value keeps the current time of
	 * day. The result goes through updateBirthDate, which also reformats the label.
	 */
	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);
		
		updateBirthDate(String.valueOf(calendar.getTimeInMillis()));
	}
	
	/**
	 * Codes 3 and 4 always appear; 5 (delete) only while photoPath is set. The chosen code arrives
	 * in ExpandHandler.handleMessage.
	 */
	public void onPictureClick() {
		ArrayList<ExpandObject> expandObjectList = new ArrayList<ExpandObject>();
		expandObjectList.add(new ExpandObject(getString(R.string.take_a_picture),
				3));
		expandObjectList.add(new ExpandObject(getString(R.string.select_existing_photo),
				4));
		if (photoPath != null) {
			expandObjectList.add(new ExpandObject(getString(R.string.delete), 5, R.color.color_secondary));
		}
		Utilities.expandDialog(this, expandHandler, expandObjectList, 
				-1, Gravity.CENTER);
	}

	/**
	 * The Handler is bound to the calling thread's looper, so the gallery opens on that thread
	 * after the current message finishes.
	 */
	public void openSelectExistingPhoto(
			final Context context,
			final int photoType,
			final int photoRatio,
			final int photoPosition) {
		// post so the popup closes before the select activity opens
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			public void run() {
				PhotosUtilities.openSelectExistingPhoto(context, photoType, photoRatio, photoPosition);
			}
		};
		handler.postDelayed(runnable, 0);
	}

	/**
	 * Treats a server media URL as photo type 1 and sets it as photoPath, so saving without
	 * changes sends the existing picture back. With no media, both photoPath and the image stay as
	 * they were.
	 */
	public void updatePicture(Context context, MiniUser miniUser) {
		if (miniUser != null) {
			Media media = miniUser.getMedia();
			if (media != null) {
				this.photoPath = new PhotoPath(1, (media.getUrl()), -1);
				previewAndSavePhoto(context, 1, media.getUrl(), -1);
			}
		}
	}

	public void previewAndSavePhoto(Context context, int photoType,
			String photoPath, int photoPosition) {
		switchForPreview(context, photoType, photoPath, photoPosition);
	}

	/**
	 * Type 0 is a local file path (camera or gallery result). Any other type is loaded as a URL
	 * with both network and memory caching skipped, so a changed picture at the same URL is
	 * fetched again.
	 */
	public void switchForPreview(final Context context, int photoType,
			String photoPath, int photoPosition) {
		if (photoType == 0) {
			Dalvenia.picasso
					.load(new File(photoPath))
					.centerCrop()
					.fit()
					.placeholder(R.drawable.place_holder_user)
					.error(R.drawable.place_holder_user_error)
					.into(circlePicture);
		} else {
			Dalvenia.picasso
					.load(photoPath)
					.centerCrop()
					.fit()
					.placeholder(
							R.drawable.place_holder_user)
					.error(R.drawable.place_holder_user_error)
					.networkPolicy(
							NetworkPolicy.NO_CACHE)
					.memoryPolicy(
							MemoryPolicy.NO_CACHE)
					.into(circlePicture);
		}
	}

	/**
	 * Only clears the local state and shows the placeholder. The server drops the picture on the
	 * next save, when deletePicture is sent as "1".
	 */
	public void deletePhoto() {
		try {
			this.photoPath = null;
			this.circlePicture
					.setImageResource(R.drawable.place_holder_user);
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * A null user becomes an empty User so the getters below can run. Text fields only change when
	 * the server value is non-empty, so text already in a view stays if a value is missing.
	 */
	public void updateUIByUser(Context context, User user) {
		if (user == null) {
			user = new User();
		}
		this.user = user;
		
		MiniUser miniUser = user.getMiniUser();
		if (miniUser == null) {
			miniUser = new MiniUser();
		}

		updatePicture(context, miniUser);
		
		if (Utilities.isNotEmpty(miniUser.getFirstName())) {
			this.firstName.setText(miniUser.getFirstName());
		}
		
		if (Utilities.isNotEmpty(miniUser.getLastName())) {
			this.lastName.setText(miniUser.getLastName());
		}
		
		String about = user.getAbout();
		if (Utilities.isNotEmpty(about)) {
			this.aboutMe.setText(about);
		}

		// Birth date and gender always go through their update methods, which also keep
		// birthDateMilliseconds and lastGender in step with the labels.
		updateBirthDate(user.getBirthDate());
		
		if (Utilities.isNotEmpty(user.getPhoneNumber())) {
			this.phone.setText(user.getPhoneNumber());
		}
		
		if (Utilities.isNotEmpty(user.getEmail())) {
			this.email.setText(user.getEmail());
		}
		
		updateGender(user.getGender());
	}
	
	/**
	 * Menu codes 16, 17 and 20 are mapped by ExpandHandler to gender values 1, 0 and 2.
	 */
	public void onGenderClick() {
		ArrayList<ExpandObject> expandObjectList = new ArrayList<ExpandObject>();
		expandObjectList.add(new ExpandObject(getString(R.string.female),
				16));
		expandObjectList.add(new ExpandObject(getString(R.string.male),
				17));
		expandObjectList.add(new ExpandObject(getString(R.string.other),
				20));
		Utilities.expandDialog(this, expandHandler, expandObjectList, 
				-1, Gravity.CENTER);
	}
	
	public void updateGender(int gender) {
		this.lastGender = gender;
		// update the gender widget
		if (this.lastGender == 0) {
			this.gender.setText(getString(R.string.male));
		} else if (this.lastGender == 1) {
			this.gender.setText(getString(R.string.female));
		} else {
			this.gender.setText(getString(R.string.other));
		}
	}
	
	/**
	 * Empty input changes nothing. Otherwise the raw millisecond string is kept for saving, and
	 * the label shows it as dd/MM/yyyy only when formatting gives a non-empty string.
	 */
	public void updateBirthDate(String birthDate) {
		if (Utilities.isNotEmpty(birthDate)) {
			this.birthDateMilliseconds = birthDate;
			
			String birthDateString = TimeUtilities.millisecondsToDate(
					"dd/MM/yyyy", birthDate);
			if (Utilities.isNotEmpty(birthDateString)) {
				this.birthDate.setText(birthDateString);
			}
		}
	}

	// launches the get user task
	public void launchGetUserTask(Context context, long targetId) {
		GetUserTask getUserTask = new GetUserTask(context, targetId);
		// Runs on the thread pool executor so it does not queue behind other AsyncTasks on the
		// serial executor.
		getUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Non-static inner task: it uses the activity's progress dialog and calls updateUIByUser on it
	 * after the request.
	 */
	public class GetUserTask extends AsyncTask<Void, Void, Object[]> {
		private Context context;
		private long targetId;

		public GetUserTask(Context context, long targetId) {
			this.context = context;
			this.targetId = targetId;
		}

		@Override
		protected void onPreExecute() {
			if (myProgressDialog != null) {
				if (!myProgressDialog.isShowing()) {
					myProgressDialog.show();
				}
			}
		}

		@Override
		protected Object[] doInBackground(Void... params) {
			// Stays {null, null} when the call or parsing throws, so onPostExecute finds no user
			// and leaves the form as it is.
			Object[] objects = { null, null };
			try {
				Map<String, String> getUserMap = new HashMap<String, String>();
				getUserMap.put("userId", String
						.valueOf(MySharedPreferences.getUserId(context)));
				getUserMap.put("targetId", String
						.valueOf(MySharedPreferences.getUserId(context)));
				String result = ServerUtilities.callServer("getUser", "GET",
						getUserMap, context);
				objects = ParseUtilities.parseGetUser(context, result);
			} catch (Exception e) {
				Utilities.logCat("Exception", e);
			}
			return objects;
		}

		@Override
		protected void onPostExecute(Object[] objects) {
			if (myProgressDialog != null) {
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
			}
			// The parsed User is expected at index 1. A wrong type there throws
			// ClassCastException, which is caught, and the form is left unchanged.
			if (objects != null && objects.length > 0) {
				try {
					User user = (User) objects[1];
					if (user != null) {
						updateUIByUser(this.context, user);
					}
				} catch (Exception e) {
					// do nothing
				}
			}
		}
	}

	/**
	 * Email may be empty, but a non-empty one must pass checkEmail. Both names must pass
	 * checkName. A failing check shows a dialog and stops before the task starts. Any exception is
	 * swallowed, so nothing is sent.
	 */
	public void checkBeforeLaunchSetUserTask(Context context) {
		try {
			if (Utilities.isNotEmpty(this.email.getText().toString().trim())) {
				if (!Utilities.checkEmail(this.email.getText().toString()
						.trim())) {
					Utilities.showRegularDialog(
							getString(R.string.edit),
							getString(R.string.email_address_is_invalid),
							getString(R.string.ok), context);
					return;
				}
			}

			if (!Utilities.checkName(this.firstName.getText().toString())
					|| !Utilities.checkName(this.lastName.getText().toString())) {
				Utilities.showRegularDialog(getString(R.string.edit),
						getString(R.string.name_is_invalid),
						getString(R.string.ok), context);
				return;
			}

			launchSetUserTask(context);
		} catch (Exception e) {
			// do nothing
		}
	}

	// launches the edit profile task
	public void launchSetUserTask(Context context) {
		SetUserTask setUserTask = new SetUserTask(context);
		setUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Collects the form at run time, posts it as a multipart setUser request, then routes the
	 * parsed reply to success or to the shared server-error dialogs.
	 */
	public class SetUserTask extends AsyncTask<Void, Void, Map<String, Object>> {
		private Context context;

		public SetUserTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			if (myProgressDialog != null) {
				if (!myProgressDialog.isShowing()) {
					myProgressDialog.show();
				}
			}
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// Stays null when building, sending or parsing throws, and onPostExecute then reports
			// a general server error (code 0).
			Map<String, Object> editUserMap = null;
			try {
				Map<String, Object> requestMap = new HashMap<String, Object>();
				requestMap.put("userId", String
						.valueOf(MySharedPreferences.getUserId(context)));
				requestMap.put("firstName", firstName.getText().toString().trim());
				requestMap.put("lastName", lastName.getText().toString().trim());
				String about = aboutMe.getText().toString().trim();
				if (Utilities.isNotEmpty(about)) {
					requestMap.put("about", about);
				} else {
					// About and phone are always sent, as an empty string when blank, so the
					// server can clear them. Birth date is left out entirely when unset.
					requestMap.put("about", "");
				}
				if (Utilities.isNotEmpty(birthDateMilliseconds)) {
					requestMap.put("birthDate", birthDateMilliseconds);
				}
				String phoneString = phone.getText().toString().trim();
				
				if (Utilities.isNotEmpty(phoneString)) {
					requestMap.put("phoneNumber", phoneString);
				} else {
					requestMap.put("phoneNumber", "");
				}
				requestMap.put(
						"email",
						email.getText()
								.toString().trim());
				requestMap.put("language", String.valueOf(Utilities.getLanguage(context)));
				requestMap.put("gender",
						String.valueOf(lastGender));
				// Holds at most one entry, the current photoPath. It is sent alongside the
				// deletePicture flag.
				ArrayList<PhotoPath> photoPathArray = new ArrayList<PhotoPath>();
				if (photoPath != null) {
					requestMap.put("deletePicture",
							String.valueOf(0));
					photoPathArray.add(photoPath);
				} else {
					requestMap.put("deletePicture",
							String.valueOf(1));
				}
				String result = ServerUtilities
						.callServerSSLMultipart("setUser", requestMap,
								photoPathArray, context);
				editUserMap = ParseUtilities.parseSetUser(context, result);
			} catch (Exception e) {
				// do nothing
			}
			return editUserMap;
		}

		@Override
		protected void onPostExecute(Map<String, Object> editUserMap) {
			if (myProgressDialog != null) {
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
			}
			// A missing or non-integer status leaves status at 0 before checkServerException.
			if (editUserMap != null && editUserMap.size() > 0) {
				int status = 0;
				try {
					status = (Integer) editUserMap.get("status");
				} catch (Exception e) {
					// do nothing
				}
				int serverException = Utilities.checkServerException(context,
						status);
				// Only a result of 1 from checkServerException goes on to read the user. Any other
				// result passes the raw status to serverException.
				if (serverException == 1) {
					boolean generalException = true;
					User user = null;
					try {
						user = (User) editUserMap.get("user");
					} catch (Exception e) {
						// do nothing
					}
					try {
						if (user != null) {
							if (user.getMiniUser() != null) {
								// Success requires a user with a mini user whose id is not -1. It
								// is then cached, a local-update broadcast is sent and the screen
								// finishes as saved. Any other case shows general error 0.
								if (user.getMiniUser().getId() != -1) {
									MySharedPreferences.setUser(context, user);
									try {
										Utilities.broadcast(EditProfile.this,
												"com.dalvenia.android.BROADCAST_UPDATE_LOCAL");
										finishEditProfile(true);
									} catch (Exception e) {
										// do nothing
									}
									generalException = false;
								}
							}
						}
					} catch (Exception e) {
						// do nothing
					}
					if (generalException) {
						Utilities.serverException(context, 0);
					}
				} else {
					Utilities.serverException(context, status);
				}
			} else {
				Utilities.serverException(context, 0);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result: the photo was written to fileUri, so that path is sent to cropping as
		// type 1, ratio 0, position -1. A null fileUri throws and is swallowed.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					String rawPhotoPath = fileUri.getPath();
					if (Utilities.isNotEmpty(rawPhotoPath)) {
						openCropPhoto(this, rawPhotoPath, 1, 0, -1);
					}
				} catch (Exception e) {
					// do nothing
				}
			}
		} else if (requestCode == 200) {
			// Result carrying a photoPath extra: stored as a local file (type 0) and previewed.
			// The PhotoPath keeps photoPosition minus one, while the preview gets the raw
			// position.
			if (resultCode == Activity.RESULT_OK) {
				String photoPathUri = data.getStringExtra("photoPath");
				int photoPosition = data.getIntExtra("photoPosition", -1);
				Utilities.logCat(photoPathUri);
				this.photoPath = new PhotoPath(0, photoPathUri,
						photoPosition - 1);
				previewAndSavePhoto(this, 0, photoPathUri, photoPosition);
			}
		} else if (requestCode == 500) {
			// About-text result: extraText replaces the label, and a null extra becomes an empty
			// string so the label is cleared.
			if (resultCode == Activity.RESULT_OK) {
				try {
					data.getIntExtra("extraType",
							0);
					String newNote = data.getStringExtra("extraText");
					if (newNote == null) {
						newNote = "";
					}
					this.aboutMe.setText(newNote);
				} catch (Exception e) {
					// do nothing
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore at the top of onCreate.
		outState.putParcelable("fileUri", fileUri);
	}

	@Override
	public void onBackPressed() {
		// Back always finishes as cancelled, so nothing is sent to the server.
		finishEditProfile(false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Per-permission state built below: 0 when the system would still show a rationale, 1 when
		// denied with no rationale (logged as never ask again), 2 when granted. A permission
		// absent from the array stays 0.
		int cameraPermission = 0;
		int readExternalStoragePermission = 0;
		int writeExternalStoragePermission = 0;
		for (String permission : permissions) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					permission)) {
				// denied
				Utilities.logCat("denied: " + permission);
				if (permission
						.equalsIgnoreCase(Manifest.permission.CAMERA)) {
					cameraPermission = 0;
				} else if (permission
						.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					readExternalStoragePermission = 0;
				} else if (permission
						.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					writeExternalStoragePermission = 0;
				}

			} else {
				if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
					// allowed
					Utilities.logCat("allowed: " + permission);
					if (permission
							.equalsIgnoreCase(Manifest.permission.CAMERA)) {
						cameraPermission = 2;
					} else if (permission
							.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
						readExternalStoragePermission = 2;
					} else if (permission
							.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						writeExternalStoragePermission = 2;
					}
				} else {
					// set to never ask again
					Utilities.logCat("set to never ask again: " + permission);
					if (permission
							.equalsIgnoreCase(Manifest.permission.CAMERA)) {
						cameraPermission = 1;
					} else if (permission
							.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
						readExternalStoragePermission = 1;
					} else if (permission
							.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						writeExternalStoragePermission = 1;
					}
				}
			}
		}
		// check the last choice and what was allowed
		switch (lastExpandHandlerCode) {
		case 3: {
			// take a picture
			if (cameraPermission == 2
					&& readExternalStoragePermission == 2) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					try {
						fileUri = Uri.fromFile(PhotosUtilities.getOutputMediaFile(
								EditProfile.this, String.valueOf(MySharedPreferences
										.getUserId(EditProfile.this)), 1));
						PhotosUtilities.openTakePhoto(EditProfile.this, fileUri);
					} catch (Exception e) {
						// do nothing
					}
				} else {
					// API >= 24
					if (writeExternalStoragePermission == 2) {
						try {
							fileUri = FileProvider.getUriForFile(EditProfile.this, Utilities.getAuthority(),
									PhotosUtilities.getOutputMediaFile(
									EditProfile.this, String.valueOf(MySharedPreferences
											.getUserId(EditProfile.this)), 1));
							PhotosUtilities.openTakePhoto(EditProfile.this, fileUri);
						} catch (Exception e) {
							// do nothing
						}
					} else if (writeExternalStoragePermission == 1) {
						Utilities.showApplicationSettingsDialog(
								getString(R.string.permissions),
								getString(R.string.permission_write_external_storage),
								getString(R.string.app_settings), EditProfile.this);
					}
				}
			} else if (cameraPermission == 1
					&& readExternalStoragePermission == 1) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					Utilities.showApplicationSettingsDialog(
							getString(R.string.permissions),
							getString(R.string.permission_camera_and_read_external_storage),
							getString(R.string.app_settings), EditProfile.this);
				} else {
					// API >= 24
					if (writeExternalStoragePermission == 1) {
						Utilities.showApplicationSettingsDialog(
								getString(R.string.permissions),
								getString(R.string.permission_camera_and_read_external_storage),
								getString(R.string.app_settings), EditProfile.this);
					} else {
						Utilities.showApplicationSettingsDialog(
								getString(R.string.permissions),
								getString(R.string.permission_camera),
								getString(R.string.app_settings), EditProfile.this);
					}
				}
			} else if (cameraPermission == 1) {
				Utilities.showApplicationSettingsDialog(
						getString(R.string.permissions),
						getString(R.string.permission_camera),
						getString(R.string.app_settings), EditProfile.this);
			} else if (readExternalStoragePermission == 1) {
				Utilities.showApplicationSettingsDialog(
						getString(R.string.permissions),
						getString(R.string.permission_read_external_storage),
						getString(R.string.app_settings), EditProfile.this);
			} else {
				// Remaining cases, where nothing was granted or blocked for good, do nothing
				// except on N and later when write is blocked.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					// do nothing
				} else {
					// API >= 24
					if (writeExternalStoragePermission == 1) {
						Utilities.showApplicationSettingsDialog(
								getString(R.string.permissions),
								getString(R.string.permission_write_external_storage),
								getString(R.string.app_settings), EditProfile.this);
					} else {
						// do nothing
					}
				}
			}
			break;
		}
		case 4: {
			// select existing photo
			if (readExternalStoragePermission == 2) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					try {
						openSelectExistingPhoto(EditProfile.this, 1, 0, -1);
					} catch (Exception e) {
						// do nothing
					}
				} else {
					// API >= 24
					if (writeExternalStoragePermission == 2) {
						try {
							openSelectExistingPhoto(EditProfile.this, 1, 0, -1);
						} catch (Exception e) {
							// do nothing
						}
					} else if (writeExternalStoragePermission == 1) {
						Utilities.showApplicationSettingsDialog(
								getString(R.string.permissions),
								getString(R.string.permission_write_external_storage),
								getString(R.string.app_settings), EditProfile.this);
					}
				}
			} else if (readExternalStoragePermission == 1) {
				Utilities.showApplicationSettingsDialog(
						getString(R.string.permissions),
						getString(R.string.permission_read_external_storage),
						getString(R.string.app_settings), EditProfile.this);
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					// do nothing
				} else {
					// API >= 24
					if (writeExternalStoragePermission == 1) {
						Utilities.showApplicationSettingsDialog(
								getString(R.string.permissions),
								getString(R.string.permission_write_external_storage),
								getString(R.string.app_settings), EditProfile.this);
					} 
				}
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Swaps the white background set in onCreate for transparent before the exit transition. On
	 * save, it sets RESULT_OK and broadcasts a profile update; otherwise it sets RESULT_CANCELED.
	 */
	public void finishEditProfile(boolean saved) {
		try {
			this.getWindow().getDecorView()
					.setBackgroundResource(R.color.transparent);
		} catch (Exception e) {
			// do nothing
		}
		
		Intent intent = new Intent();
		if (saved) {
			setResult(RESULT_OK, intent);
			Utilities.broadcast(EditProfile.this,
					"com.dalvenia.android.BROADCAST_UPDATE_PROFILE");
		} else {
			setResult(RESULT_CANCELED, intent);
		}
		ActivityCompat.finishAfterTransition(EditProfile.this);
	}
	
	/**
	 * Static with a weak reference so queued messages do not keep the activity alive. Each message
	 * carries the menu choice as keyCode in its data bundle.
	 */
	private static class ExpandHandler extends Handler {
		
		private final WeakReference<Activity> activity;
		
		public ExpandHandler(Activity activity) {
			this.activity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				Bundle data = msg.getData();
				if (data != null) {
					final Activity activity = this.activity.get();

					final int code = data
							.getInt("keyCode", -1);
					final int id = data
							.getInt("keyID", -1);
					
					// Codes match those given to ExpandObject in onPictureClick and onGenderClick.
					// Unknown codes, including the -1 default, do nothing.
					switch (code) {
					case 3: {
						// take a picture
						((EditProfile) activity).lastExpandHandlerCode = 3;
						// version setup
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
							try {
								((EditProfile) activity).fileUri = Uri.fromFile(PhotosUtilities.getOutputMediaFile(
										activity, String.valueOf(MySharedPreferences
												.getUserId(activity)), 1));
								PhotosUtilities.openTakePhoto(activity, ((EditProfile) activity).fileUri);
							} catch (Exception e) {
								Utilities.logCat("CODE_TAKE_PICTURE", e);
							}
						} else {
							ActivityCompat.requestPermissions(activity,
									new String[] {
											Manifest.permission.CAMERA,
											Manifest.permission.READ_EXTERNAL_STORAGE,
											Manifest.permission.WRITE_EXTERNAL_STORAGE }, 
									3);
						}
						break;
					}
					case 4: {
						// select existing photo
						((EditProfile) activity).lastExpandHandlerCode = 4;
						// version setup
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
							try {
								((EditProfile) activity).openSelectExistingPhoto(activity, 1, 0, -1);
							} catch (Exception e) {
								Utilities.logCat("CODE_TAKE_PICTURE", e);
							}
						} else {
							ActivityCompat.requestPermissions(activity,
									new String[] {
											Manifest.permission.READ_EXTERNAL_STORAGE,
											Manifest.permission.WRITE_EXTERNAL_STORAGE }, 
									2);
						}
						break;
					}
					case 5: {
						// delete photo
						((EditProfile) activity).deletePhoto();
						break;
					}
					// Menu code to stored gender: 16 gives 1 (female), 17 gives 0 (male), 20 gives
					// 2 (other), matching the labels in updateGender.
					case 16: {
						// female
						((EditProfile) activity).updateGender(1);
						break;
					}
					case 17: {
						// male
						((EditProfile) activity).updateGender(0);
						break;
					}
					case 20: {
						// other
						((EditProfile) activity).updateGender(2);
						break;
					}
					}
				}
			}
		}
	}
	
	/**
	 * Slides content in from the right on entry and clears the reenter transition. Any failure is
	 * ignored and the activity opens without a transition.
	 */
	private void setupWindowAnimations() {
		// Re-enter transition is executed when returning back to this activity
		if (Build.VERSION.SDK_INT >= 21) {
			try {
				Slide slideTransition = Utilities
						.getSlideForActivity(Gravity.RIGHT);
				getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
				getWindow().setEnterTransition(slideTransition);
				getWindow().setReenterTransition(null);
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Hands the captured photo to the crop screen. Its result comes back to onActivityResult as
	 * the photoPath extra.
	 */
	public void openCropPhoto(Context context, String photoPath, int photoType,
            int photoRatio, int photoPosition) {
        PhotosUtilities.openCropPhoto(context, photoPath, photoType, photoRatio, photoPosition);
    }
}
