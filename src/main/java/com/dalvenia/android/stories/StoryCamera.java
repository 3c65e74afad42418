/*
 * Runs a full-screen camera screen that captures or picks one photo, sends it through a crop
 * screen and uploads it as a story. A shutter tap takes a picture through CameraView,
 * SavePhotoTask writes the bytes to a file on a worker thread, and its result opens the crop
 * screen with openCropFrom set. onActivityResult then hands the cropped path to uploadStory, which
 * previews it and runs SetStoryTask, whose success finishes the activity with RESULT_OK. Results
 * that arrive with openCropFrom still at -1 are cropped first and uploaded on the second result.
 * canUploadFromServer, filled by CanUploadStoryTask after onCreate starts it, gates every upload,
 * and lastCode tells onRequestPermissionsResult which flow asked for permissions.
 */
package com.dalvenia.android.stories;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.camera.PhotoPath;
import com.dalvenia.android.camera.PhotosUtilities;
import com.dalvenia.android.images.ImageFetcher;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.objects.Tips;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StoryCamera extends FragmentActivity {

    /**
     * Records which flow asked for permissions last: 3 for the camera, 4 for the gallery, and -1
     * once onRequestPermissionsResult has handled a reply. Replies are routed by this field, not
     * by their request code.
     */
    private int lastCode = -1;
    /**
     * Both fields point at this activity, so listeners and inner tasks can pass it without writing
     * StoryCamera.this.
     */
    private Activity activity = this;
    private Context context = this;

    private RelativeLayout topLayout, backLayout, captureImage;
    private ImageView backButton;

    /**
     * Values stored in openCropFrom when the crop screen is opened, telling onActivityResult where
     * the photo came from; -1 means no crop is pending.
     */
    public static final int OPEN_CROP_FROM_CAMERA = 1;
    public static final int OPEN_CROP_FROM_SELECT_EXISTING = 2;

    private CameraView camera;
    /**
     * Set true only after camera.open() has run, in onResume or after permissions are granted;
     * flash and facing taps are ignored until then.
     */
    private boolean initialCameraEnds = false;

    private boolean flashSupport = false;
    private ImageView flash;
    /**
     * Mirrors the camera's current flash as an enum ordinal; updateByFlashMode refreshes it and
     * the flash tap toggles on whether it is 0.
     */
    private int flashMode = 0;

    private ImageView facing;

    private ImageView photoGallery, lastImage;

    private View cornerTopLeft, cornerTopRight, cornerBottomRight, cornerBottomLeft,
            uploadCornerTopLeft, uploadCornerTopRight, uploadCornerBottomRight,
            uploadCornerBottomLeft;

    private RelativeLayout uploadLayout;
    private MyProgressDialog myProgressDialog = null;
    private ImageView picture;

    /**
     * Holds the photo handed to SetStoryTask; uploadStory clears it before adding, so from there
     * it carries exactly one entry.
     */
    private ArrayList<PhotoPath> photoPathArray = null;

    /**
     * OPEN_CROP_FROM_CAMERA or OPEN_CROP_FROM_SELECT_EXISTING while a crop is open, otherwise -1;
     * set in openCropPhoto and reset by initialOpenCropFrom.
     */
    private int openCropFrom = -1;

    /**
     * Stays false until CanUploadStoryTask reports that the server allows uploads, so a photo
     * cropped before that reply is neither previewed nor uploaded.
     */
    private boolean canUploadFromServer = false;

    //for loading last image
    private final ImageFetcher imageFetcher = new ImageFetcher();

    //tips
    private RelativeLayout storyTipLayout, storyTipBackLayout;
    private Button closeStoryTipLayout;
    private TextView closeStoryTipForever;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the configuration from Utilities.getConfig to the resources before any view is
        // inflated, so the layout and strings loaded below use it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());

        // Must run before setContentView, because Window.requestFeature throws once content has
        // been set.
        setupWindowAnimations();

        setContentView(R.layout.story_camera_layout);

        // Paints the status bar black. On Marshmallow and above the system UI flags are cleared to
        // 0, which drops any light status bar flag so icons draw light on the black bar, and from
        // Oreo the navigation bar is black too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {			//Version Lollipop
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            getWindow().setStatusBarColor(getResources().getColor(R.color.black));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {			//Version Marshmallow
                getWindow().getDecorView().setSystemUiVisibility(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {			//Version Oreo
                    getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
                }
            }
        }

        // Created once here with the upload_story message; SetStoryTask shows it before the upload
        // and dismisses it afterwards.
        myProgressDialog = new MyProgressDialog(StoryCamera.this, true, getString(R.string.upload_story));

        photoPathArray = new ArrayList<>();

        topLayout = (RelativeLayout) findViewById(R.id.topLayout);

        backButton = (ImageView) findViewById(R.id.backButton);
        // The close icon is recoloured white so it shows on the black screen; tapping its layout
        // cancels like the back key.
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.white), this, R.drawable.x_hollow_white)));

        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishStoryCamera(false);
            }
        });

        // Each corner view gets its white drawable recoloured black, four around the camera
        // preview and four around the upload preview.
        cornerTopLeft = findViewById(R.id.cornerTopLeft);
        cornerTopLeft.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.black), this, R.drawable.corner_top_left_white_radius_large)));
        cornerTopRight = findViewById(R.id.cornerTopRight);
        cornerTopRight.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.black), this, R.drawable.corner_top_right_white_radius_large)));
        cornerBottomRight = findViewById(R.id.cornerBottomRight);
        cornerBottomRight.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.black), this, R.drawable.corner_bottom_right_white_radius_large)));
        cornerBottomLeft = findViewById(R.id.cornerBottomLeft);
        cornerBottomLeft.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.black), this, R.drawable.corner_bottom_left_white_radius_large)));

        uploadCornerTopLeft = findViewById(R.id.uploadCornerTopLeft);
        uploadCornerTopLeft.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.black), this, R.drawable.corner_top_left_white_radius_large)));
        uploadCornerTopRight = findViewById(R.id.uploadCornerTopRight);
        uploadCornerTopRight.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.black), this, R.drawable.corner_top_right_white_radius_large)));
        uploadCornerBottomRight = findViewById(R.id.uploadCornerBottomRight);
        uploadCornerBottomRight.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.black), this, R.drawable.corner_bottom_right_white_radius_large)));
        uploadCornerBottomLeft = findViewById(R.id.uploadCornerBottomLeft);
        uploadCornerBottomLeft.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.black), this, R.drawable.corner_bottom_left_white_radius_large)));

        // Runs before the flash button is set up so that updateByFlashMode below can read the
        // flash from the camera; the camera itself is only opened later, in onResume.
        initialCamera();

        captureImage = (RelativeLayout) findViewById(R.id.captureImage);
        captureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBeforeCaptureImage();
            }
        });

        // Devices without a flash unit get an invisible flash button; a failed feature check
        // leaves flashSupport false and also hides it.
        try {
            flashSupport = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            Utilities.logCat("flashSupport: " + String.valueOf(flashSupport));
        } catch (Exception e) {}
        flash = (ImageView) findViewById(R.id.flash);
        flash.setVisibility(!flashSupport ? View.INVISIBLE : View.VISIBLE);
        // Draws the flash icon from the camera's current mode before the camera is opened.
        updateByFlashMode(activity);
        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between setFlash(1) and setFlash(0); any nonzero flashMode, including
                // modes other than ON, goes to OFF on the next tap.
                if (initialCameraEnds) {
                    if (flashMode == 0) {
                        setFlash(1);
                    } else {
                        setFlash(0);
                    }
                }
            }
        });
        facing = (ImageView) findViewById(R.id.facing);
        facing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (initialCameraEnds) {
                    toggleFacing();
                }
            }
        });

        photoGallery = (ImageView) findViewById(R.id.photoGallery);
        photoGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Marshmallow and above the gallery button asks for storage permissions first,
                // and the picker opens from onRequestPermissionsResult.
                checkBeforeOpenSelectExistingPhoto(activity);
            }
        });
        lastImage = (ImageView) findViewById(R.id.lastImage);

        uploadLayout = (RelativeLayout) findViewById(R.id.uploadLayout);
        picture = (ImageView) findViewById(R.id.picture);

        try {
            // Registered here and unregistered in onDestroy; when this action is broadcast, the
            // upload preview is shown, subject to canUploadFromServer.
            registerReceiver(brFinishCropPhotoResultOK, new IntentFilter("com.dalvenia.android.BROADCAST_FINISH_CROP_PHOTO_RESULT_OK"));
        } catch (Exception e) {}

        // Starts the server check once per creation; until it returns, canUploadFromServer is
        // false.
        launchCanUploadStoryTask(activity);

        // Only asks; the camera is opened by onResume or by onRequestPermissionsResult once every
        // required permission is granted.
        if (!cameraPermissionsOK()) {
            requestCameraPermissions();
        }

        // The tip overlay closes for this visit from its background or button, and for good from
        // the closeStoryTipForever text.
        storyTipLayout = (RelativeLayout) findViewById(R.id.storyTipLayout);
        storyTipBackLayout = (RelativeLayout) findViewById(R.id.storyTipBackLayout);
        storyTipBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeStoryTip(false);
            }
        });
        closeStoryTipLayout = (Button) findViewById(R.id.closeStoryTipLayout);
        closeStoryTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeStoryTip(false);
            }
        });
        closeStoryTipForever = (TextView) findViewById(R.id.closeStoryTipForever);
        closeStoryTipForever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeStoryTip(true);
            }
        });
        // Shows the tip overlay unless the user has closed it forever.
        showStoryTip(activity);
    }

    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        try {
            // Slides the activity in from the bottom and sets no reenter transition; failures are
            // swallowed so the screen still opens, only without the animation.
            Slide mSlideTransition = Utilities.getSlideForActivity(Gravity.BOTTOM, false);
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setEnterTransition(mSlideTransition);
            getWindow().setReenterTransition(null);
        } catch (Exception e) {}
    }

    public void initialCamera() {
        try {
            Utilities.logCat("initialCamera");

            camera = (CameraView) findViewById(R.id.camera);
            // Starts on the front camera, because setFacing(false) selects Facing.FRONT.
            setFacing(false);
            // Empty or missing picture data is dropped without feedback; otherwise the bytes go to
            // SavePhotoTask, which writes them off the main thread.
            camera.addCameraListener(new CameraListener() {
                @Override
                public void onPictureTaken(PictureResult result) {
                    if (result != null) {
                        byte[] capturedImage = result.getData();
                        if (capturedImage != null && capturedImage.length > 0) {
                            launchSavePhotoTask(activity, capturedImage);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Reads the flash from the camera as an enum ordinal, falling back to 0 when the camera is
     * null or the read fails. Ordinal 1 draws the on icon and any other value the off icon, both
     * tinted white.
     */
    public void updateByFlashMode(Context context) {
        flashMode = 0;
        try {
            if (camera != null) {
                flashMode = camera.getFlash().ordinal();
            }
        } catch (Exception e) {}
        if (flashMode == 1) {
            if (flash != null) {
                flash.setBackground(IconColorChanger.convertBitmapToDrawable(context, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.white), context, R.drawable.flash_on_full_white)));
            }
        } else {
            if (flash != null) {
                flash.setBackground(IconColorChanger.convertBitmapToDrawable(context, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.white), context, R.drawable.flash_off_full_white)));
            }
        }
    }

    /**
     * Fires when the crop screen broadcasts success; showUploadLayout(true) still hides the layout
     * when uploads are not allowed, and it clears the preview image.
     */
    private final BroadcastReceiver brFinishCropPhotoResultOK = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                showUploadLayout(true);
            } catch (Exception e) {}
        }
    };

    /**
     * Sets lastCode to 4 so the permission reply opens the picker. Below Marshmallow permissions
     * are granted at install, so the picker opens at once; from Marshmallow the storage
     * permissions are requested on every tap, even when already held, with request code 2.
     */
    public void checkBeforeOpenSelectExistingPhoto(final Context context) {
        lastCode = 4;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            openSelectExistingPhoto(context);
        } else {
            final String[] perms = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

            ActivityCompat.requestPermissions(activity, perms, 2);
        }
    }

    public void openSelectExistingPhoto(final Context context) {
        int time = 0;
        // Posted with zero delay, so the picker launches after the current click or permission
        // callback has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PhotosUtilities.openSelectExistingPhoto(context, 3, -1, -1, 2, 0);
            }
        }, time);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The camera is opened only when every required permission is held, and
            // initialCameraEnds then unlocks the flash and facing buttons. The last gallery image
            // thumbnail is reloaded on each resume.
            if (cameraPermissionsOK()) {

                if (camera != null) {
                    camera.open();
                    initialCameraEnds = true;
                }

                launchGetLastImageIdTask(activity);
            }
        } catch (Exception e) {}
    }

    @Override
    protected void onPause() {
        // Closes the camera before super.onPause so it is released whenever the activity leaves
        // the foreground; onResume opens it again.
        try {
            if (camera != null) {
                camera.close();
            }
        } catch (Exception e) {}
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in onCreate; if the receiver was never registered the call
        // throws, and that is swallowed here.
        try {
            unregisterReceiver(brFinishCropPhotoResultOK);
        } catch (Exception e) {}
        try {
            // destroy ends the CameraView for good, unlike the close in onPause.
            if (camera != null) {
                camera.destroy();
            }
        } catch (Exception e) {}
        super.onDestroy();
    }

    /**
     * Requests camera, both storage permissions and audio with code 3 on Marshmallow and above;
     * earlier versions grant them at install, so nothing is asked.
     */
    public void requestCameraPermissions() {
        try {
            lastCode = 3;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                        3);
            }
        } catch (Exception e) {}
    }

    /**
     * Sets lastCode to 3 so a permission reply is treated as the camera flow. With permissions
     * held the picture is taken at once; otherwise the same four permissions are requested, and
     * the reply only opens the camera, so the user taps again to shoot.
     */
    public void checkBeforeCaptureImage() {
        try {
            lastCode = 3;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                captureImage();
            } else {
                if (cameraPermissionsOK()) {
                    captureImage();
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                            3);
                }
            }
        } catch (Exception e) {}
    }

    public void captureImage() {
        Utilities.logCat("captureImage");

        try {
            animateCaptureImageButton();

            if (camera != null) {
                int time = 0;
                // The picture is taken from a zero-delay post on the main looper, after this click
                // handler returns and the button animation has started; the result arrives in
                // onPictureTaken.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        camera.takePicture();
                    }
                }, time);
            }
        } catch (Exception e) {
            Utilities.logCat("captureImage", e);
        }
    }

    /**
     * A tension of 4 makes the scale pass above 1 before settling, which gives the buttons a
     * bounce.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);
    /**
     * Scales the shutter button from 0.8 to 1 on both axes together over 200 ms.
     */
    public void animateCaptureImageButton() {
        try {
            if (captureImage != null) {
                AnimatorSet mAnimatorSet = new AnimatorSet();

                ObjectAnimator scaleX = ObjectAnimator.ofFloat(captureImage, "scaleX", 0.8f, 1f);
                scaleX.setDuration(200);
                scaleX.setInterpolator(OVERSHOOT_INTERPOLATOR);

                ObjectAnimator scaleY = ObjectAnimator.ofFloat(captureImage, "scaleY", 0.8f, 1f);
                scaleY.setDuration(200);
                scaleY.setInterpolator(OVERSHOOT_INTERPOLATOR);

                mAnimatorSet.play(scaleX).with(scaleY);
                mAnimatorSet.start();
            }
        } catch (Exception e) {}
    }

    /**
     * Switches BACK to FRONT and any other facing to BACK, then bounces the facing icon, even when
     * camera is null.
     */
    public void toggleFacing() {
        try {
            if (camera != null) {
                if (camera.getFacing() == Facing.BACK) {
                    setFacing(false);
                } else {
                    setFacing(true);
                }
            }
            animateFacing();
        } catch (Exception e) {
            Utilities.logCat("toggleFacing", e);
        }
    }

    public void animateFacing() {
        try {
            if (facing != null) {
                AnimatorSet mAnimatorSet = new AnimatorSet();

                ObjectAnimator scaleX = ObjectAnimator.ofFloat(facing, "scaleX", 0.8f, 1f);
                scaleX.setDuration(200);
                scaleX.setInterpolator(OVERSHOOT_INTERPOLATOR);

                ObjectAnimator scaleY = ObjectAnimator.ofFloat(facing, "scaleY", 0.8f, 1f);
                scaleY.setDuration(200);
                scaleY.setInterpolator(OVERSHOOT_INTERPOLATOR);

                mAnimatorSet.play(scaleX).with(scaleY);
                mAnimatorSet.start();
            }
        } catch (Exception e) {}
    }

    /**
     * true selects Facing.BACK and false selects Facing.FRONT.
     */
    public void setFacing(boolean facingToBack) {
        try {
            if (camera != null) {
                if (facingToBack) {
                    camera.setFacing(Facing.BACK);
                } else {
                    camera.setFacing(Facing.FRONT);
                }
            }
        } catch (Exception e) {
            Utilities.logCat("setFacing", e);
        }
    }

    /**
     * Only 1 (ON) and 0 (OFF) change the camera; any other value leaves it as it is. The icon is
     * redrawn afterwards in every case, from the mode the camera reports.
     */
    public void setFlash(int mode) {
        try {
            if (camera != null) {
                if (mode == 1) {
                    camera.setFlash(Flash.ON);
                } else if (mode == 0) {
                    camera.setFlash(Flash.OFF);
                }
            }
        } catch (Exception e) {}
        updateByFlashMode(activity);
    }

    /**
     * Classifies each permission as 0 when the system would show a rationale, 2 when granted, and
     * 1 when it is not granted and no rationale is due. Returns true only when camera, read
     * storage and record audio are 2 and write storage is 2 or the API level is below 24. Example:
     * on API 23 with write storage refused and the other three granted, the result is true.
     */
    public boolean cameraPermissionsOK() {
        String[] permissions = new String[] {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        int permission_status_camera = 0;
        int permission_status_read_external_storage = 0;
        int permission_status_write_external_storage = 0;
        int permission_status_record_audio = 0;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission)) {
                //denied
                if (permission.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                    permission_status_camera = 0;
                } else if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    permission_status_read_external_storage = 0;
                } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permission_status_write_external_storage = 0;
                } else if (permission.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
                    permission_status_record_audio = 0;
                }
            } else {
                if (ActivityCompat.checkSelfPermission(this,
                        permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    //allowed
                    if (permission.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                        permission_status_camera = 2;
                    } else if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        permission_status_read_external_storage = 2;
                    } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permission_status_write_external_storage = 2;
                    } else if (permission.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
                        permission_status_record_audio = 2;
                    }
                } else {
                    //set to never ask again
                    if (permission.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                        permission_status_camera = 1;
                    } else if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        permission_status_read_external_storage = 1;
                    } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permission_status_write_external_storage = 1;
                    } else if (permission.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
                        permission_status_record_audio = 1;
                    }
                }
            }
        }
        if (permission_status_camera == 2
                && permission_status_read_external_storage == 2
                && (Build.VERSION.SDK_INT < 24 || permission_status_write_external_storage == 2)
                && permission_status_record_audio == 2) {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Uses the same 0/1/2 classification as cameraPermissionsOK, but only over the permissions
        // named in this reply; any of the four missing from it stays 0.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int permission_status_camera = 0;
        int permission_status_read_external_storage = 0;
        int permission_status_write_external_storage = 0;
        int permission_status_record_audio = 0;

        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission)){
                //denied
                Utilities.logCat("denied: " + permission);
                if (permission.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                    permission_status_camera = 0;
                } else if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    permission_status_read_external_storage = 0;
                } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permission_status_write_external_storage = 0;
                } else if (permission.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
                    permission_status_record_audio = 0;
                }
            } else{
                if (ActivityCompat.checkSelfPermission(this,
                        permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    //allowed
                    Utilities.logCat("allowed: " + permission);

                    if (permission.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                        permission_status_camera = 2;
                    } else if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        permission_status_read_external_storage = 2;
                    } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permission_status_write_external_storage = 2;
                    } else if (permission.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
                        permission_status_record_audio = 2;
                    }
                } else {
                    //set to never ask again
                    Utilities.logCat("set to never ask again: " + permission);

                    if (permission.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                        permission_status_camera = 1;
                    } else if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        permission_status_read_external_storage = 1;
                    } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permission_status_write_external_storage = 1;
                    } else if (permission.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
                        permission_status_record_audio = 1;
                    }
                }
            }
        }

        // The flow is chosen by lastCode, not by requestCode. In the camera flow, all granted
        // opens the camera; otherwise one settings dialog at most is shown. It covers all four
        // when camera, read storage and audio are 1 and write is 1 or the API is below 24;
        // otherwise it covers the first status-1 permission in the order camera, read storage,
        // write storage (API 24 and up only), record audio. If none is 1, nothing is shown.
        if (lastCode == 3) {
            if (permission_status_camera == 2
                    && permission_status_read_external_storage == 2
                    && (Build.VERSION.SDK_INT < 24 || permission_status_write_external_storage == 2)
                    && permission_status_record_audio == 2) {
                //allowed camera && read_external_storage && write_external_storage && record_audio

                try {
                    if (camera != null) {
                        camera.open();
                        initialCameraEnds = true;
                    }
                } catch (Exception e) {}

            } else if (permission_status_camera == 1
                    && permission_status_read_external_storage == 1
                    && (Build.VERSION.SDK_INT < 24 || permission_status_write_external_storage == 1)
                    && permission_status_record_audio == 1) {
                //denied camera and read_external_storage and write_external_storage and record_audio (permanently)
                Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_camera_and_read_external_storage_and_record_audio), getString(R.string.app_settings), activity);
            } else if (permission_status_camera == 1) {
                //denied camera (permanently)
                Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_camera), getString(R.string.app_settings), activity);
            } else if (permission_status_read_external_storage == 1) {
                //denied read_external_storage (permanently)
                Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_read_external_storage), getString(R.string.app_settings), activity);
            } else if (Build.VERSION.SDK_INT >= 24 && permission_status_write_external_storage == 1) {
                //denied write_external_storage (permanently)
                Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_write_external_storage), getString(R.string.app_settings), activity);
            } else if (permission_status_record_audio == 1) {
                //denied record_audio (permanently)
                Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_record_audio), getString(R.string.app_settings), activity);
            }
        } else if (lastCode == 4) {
            // In the gallery flow, granted storage opens the picker. A status-1 read permission,
            // or from API 24 a status-1 write permission, shows a settings dialog; the read
            // message is used both when both are 1 and when only read is.
            if (permission_status_read_external_storage == 2
                    && (Build.VERSION.SDK_INT < 24 || permission_status_write_external_storage == 2)) {
                //allowed read_external_storage && write_external_storage

                try {
                    openSelectExistingPhoto(context);
                } catch (Exception e) {}

            } else if (permission_status_read_external_storage == 1
                    && (Build.VERSION.SDK_INT < 24 || permission_status_write_external_storage == 1)) {
                //denied read_external_storage and write_external_storage (permanently)
                Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_read_external_storage), getString(R.string.app_settings), activity);
            } else if (permission_status_read_external_storage == 1) {
                //denied read_external_storage (permanently)
                Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_read_external_storage), getString(R.string.app_settings), activity);
            } else if (Build.VERSION.SDK_INT >= 24 && permission_status_write_external_storage == 1) {
                //denied write_external_storage (permanently)
                Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_write_external_storage), getString(R.string.app_settings), activity);
            }
        }

        // Reset so that a later reply without a new request matches neither flow and is ignored.
        lastCode = -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 200 carries the photoPath and photoPosition extras. With openCropFrom set,
        // the path has come back from the crop screen and is uploaded. With openCropFrom at -1 no
        // crop is pending, so the path is sent to the crop screen marked
        // OPEN_CROP_FROM_SELECT_EXISTING, and that crop's own result is uploaded. Cancel resets
        // openCropFrom, so the next result starts over.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                String photoPath = data.getStringExtra("photoPath");
                int photoPosition = data.getIntExtra("photoPosition", -1);
                Utilities.logCat(photoPath);
                if (openCropFrom == OPEN_CROP_FROM_CAMERA) {
                    uploadStory(activity, photoPath, photoPosition);

                    initialOpenCropFrom();
                } else if (openCropFrom == OPEN_CROP_FROM_SELECT_EXISTING) {
                    uploadStory(activity, photoPath, photoPosition);

                    initialOpenCropFrom();
                } else {
                    openCropPhoto(context, OPEN_CROP_FROM_SELECT_EXISTING, photoPath, 3, -1, photoPosition);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                initialOpenCropFrom();
            }
        }
    }

    /**
     * Shows the layout only when uploads are allowed and hides it otherwise. It clears the preview
     * bitmap in both cases, so any new image must be loaded after this call.
     */
    public void showUploadLayout(boolean show) {
        try {
            if (uploadLayout != null) {
                uploadLayout.setVisibility(show && canUploadFromServer ? View.VISIBLE : View.GONE);
            }
            if (picture != null) {
                picture.setImageBitmap(null);
            }
        } catch (Exception e) {}
    }

    /**
     * Does nothing when uploads are not allowed or the path is empty. The preview is loaded after
     * showUploadLayout, which blanks it, resized to the screen minus 20 dp on each side and 50 dp
     * at top and bottom. For example, on a 1080 px wide screen where 20 dp is 60 px the width is
     * 1080 - 120 = 960 px.
     */
    public void uploadStory(Context context, String photoPath, int imageId) {
        if (canUploadFromServer && Utilities.isNotEmpty(photoPath)) {
            Utilities.logCat("uploadStory - photoPath: " + photoPath);

            showUploadLayout(true);
            Dalvenia.picasso.load(new File(photoPath))
                    .resize(Utilities.getWidthPx(context) - Utilities.dpToPx(context, 20) * 2, Utilities.getHeightPx(context) - Utilities.dpToPx(context, 50) * 2)
                    .centerCrop()
                    .into(picture);

            // The list is reset so the upload sends exactly this photo, with position 0 and the
            // image id passed in.
            if (photoPathArray == null) {
                photoPathArray = new ArrayList<PhotoPath>();
            } else {
                photoPathArray.clear();
            }
            photoPathArray.add(new PhotoPath(0, photoPath, imageId));

            launchSetStoryTask(activity);
        }
    }

    public void doNothing(View v) {
    }

    public void enableUI(boolean enable) {
    }

    /**
     * Runs on the thread pool executor, so it does not wait in the serial default queue behind the
     * other tasks.
     */
    public void launchSavePhotoTask(Context context, byte[] capturedImage) {
        (new SavePhotoTask(context, capturedImage)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Records the origin before launching the crop screen, since onActivityResult uses
     * openCropFrom to choose between uploading and cropping.
     */
    public void openCropPhoto(Context context, int openCropFrom, String photoPath, int fromCode, int cropQuality, int imageId) {
        this.openCropFrom = openCropFrom;
        PhotosUtilities.openCropPhoto(context, photoPath, fromCode, cropQuality, imageId);
    }

    public void initialOpenCropFrom() {
        openCropFrom = -1;
    }

    /**
     * Skips the upload when there is no photo, so SetStoryTask always has one to send.
     */
    public void launchSetStoryTask(Context context) {
        if (photoPathArray != null && photoPathArray.size() > 0) {
            (new SetStoryTask(context)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void launchCanUploadStoryTask(Context context) {
        (new CanUploadStoryTask(context)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void launchGetLastImageIdTask(Context context) {
        (new GetLastImageIdTask(context)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Tips read from preferences decide the overlay: getUploadStory of 0 shows it and any other
     * value hides it. A missing Tips is replaced by a new one, and any error hides the overlay.
     */
    public void showStoryTip(Context context) {
        try {
            if (storyTipLayout != null) {
                Tips tips = MySharedPreferences.getTips(context);
                if (tips == null) {
                    tips = new Tips();
                }
                if (tips.getUploadStory() == 0) {
                    storyTipLayout.setVisibility(View.VISIBLE);
                } else {
                    storyTipLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            if (storyTipLayout != null) {
                storyTipLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fades the tip out over 500 ms and hides it at the end. closeForever also stores uploadStory
     * 1, so showStoryTip keeps the tip hidden on later visits; the preference is saved even when
     * the animation fails.
     */
    public void closeStoryTip(boolean closeForever) {
        try {
            if (storyTipLayout != null) {
                storyTipLayout.animate()
                        .alpha(0.0f)
                        .setDuration(500)
                        .setInterpolator(new FastOutSlowInInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                storyTipLayout.setAlpha(0.0f);
                                storyTipLayout.setVisibility(View.GONE);
                            }
                        });
            }
        } catch (Exception e) {
            if (storyTipLayout != null) {
                storyTipLayout.setVisibility(View.GONE);
            }
        }
        if (closeForever) {
            try {
                Tips tips = MySharedPreferences.getTips(context);
                if (tips == null) {
                    tips = new Tips();
                }
                tips.setUploadStory(1);
                MySharedPreferences.setTips(context, tips);
            } catch (Exception e) {}
        }
    }

    @Override
    public void onBackPressed() {
        finishStoryCamera(false);
    }

    /**
     * RESULT_OK is set only from a successful SetStoryTask, and RESULT_CANCELED for back and
     * close. finishAfterTransition lets the window's exit transition play.
     */
    public void finishStoryCamera(boolean resultOK) {
        Intent returnIntent = new Intent();
        if (resultOK) {
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        ActivityCompat.finishAfterTransition(activity);
    }

    /**
     * Looks up the id of the newest image on a worker thread and shows its thumbnail in lastImage;
     * a failed lookup leaves -1 and nothing is fetched.
     */
    public class GetLastImageIdTask extends AsyncTask<Void, Void, Object[]> {
        private Context context;

        public GetLastImageIdTask(Context c) {
            context = c;
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected Object[] doInBackground(Void... params) {
            // Defaults to -1, so a failed lookup still returns a one-element array.
            Object[] result = new Object[]{-1};
            try {
                result[0] = PhotosUtilities.getLastImageId(context);
            } catch (Exception e) {}
            return result;
        }

        @Override
        protected void onPostExecute(Object[] result) {

            int imageId = -1;

            if (result != null && result.length > 0) {
                try {
                    // The cast unboxes an Integer; a result of another type throws, and that is
                    // swallowed.
                    imageId = (int) result[0];

                    if (imageId > -1 && imageFetcher != null) {
                        imageFetcher.fetch(imageId, lastImage, 1);
                    }
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Asks the server whether this user may upload a story and stores the answer in
     * canUploadFromServer.
     */
    public class CanUploadStoryTask extends AsyncTask<Void, Void, Object[]> {
        private Context context;

        public CanUploadStoryTask(Context c) {
            context = c;
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected Object[] doInBackground(Void... params) {
            // Defaults match the slots read in onPostExecute: status at 0, a MiniCrouton at 1 and
            // the permission flag at 2; slot 3 is not read here. On any failure the status stays
            // 0, which onPostExecute passes to serverException.
            Object[] result = new Object[4];
            result[0] = 0;
            result[1] = null;
            result[2] = false;
            result[3] = 0;
            try {
                Map<String, String> postDataParams = new HashMap<String, String>();
                postDataParams.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                String serverResponse = ServerUtilities.callServer("canUploadStory", "GET", postDataParams, context);
                result = ParseUtilities.parseCanUploadStory(context, serverResponse);
            } catch (Exception e) {}
            return result;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            if (result != null && result.length > 0) {
                try {
                    int status = (int) result[0];

                    // A check result of 1 means the reply is usable. The flag is then read, and
                    // when uploading is refused the server's crouton message, if any, is shown.
                    if (Utilities.checkServerException(context, status) == 1) {
                        try {
                            canUploadFromServer = (boolean) result[2];
                        } catch (Exception e) {}

                        if (canUploadFromServer) {
                        } else {
                            try {
                                MiniCrouton miniCrouton = (MiniCrouton) result[1];
                                if (miniCrouton != null) {
                                    Utilities.showCroutonAlert(activity, miniCrouton);
                                }
                            } catch (Exception e) {}
                        }
                    } else {
                        Utilities.serverException(context, status);
                    }

                } catch (Exception e) {
                    Utilities.serverException(context, 0);
                }
            } else {
                Utilities.serverException(context, 0);
            }
        }
    }

    /**
     * Uploads the photo in photoPathArray as a multipart request while the progress dialog shows,
     * and on success finishes the activity with RESULT_OK.
     */
    public class SetStoryTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private Context context;
        public SetStoryTask(Context c) {
            context = c;
        }
        @Override
        protected void onPreExecute() {
            if (myProgressDialog != null && !myProgressDialog.isShowing()) {
                myProgressDialog.show();
            }
        }
        @Override
        protected Map<String, Object> doInBackground(Void... arg0) {
            Map<String, Object> result = null;
            try {
                Map<String, Object> postDataParams = new HashMap<>();
                postDataParams.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                // Sorts the activity's list in place on the worker thread with
                // PhotoPath.COMPARATOR before it is sent.
                Collections.sort(photoPathArray, PhotoPath.COMPARATOR);

                String serverResponse = ServerUtilities.callServerSSLMultipart("setStory", postDataParams, photoPathArray, context);
                result = ParseUtilities.parseSetStory(context, serverResponse);
            } catch (Exception e) {}
            return result;
        }
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }

            boolean setSuccess = false;
            if (result != null && result.size() > 0) {

                int status = 0;
                try {
                    // A missing or non-integer status leaves 0 for the server check.
                    status = (int) result.get("status");
                } catch (Exception e) {}

                if (Utilities.checkServerException(context, status) == 1) {
                    setSuccess = true;

                    finishStoryCamera(true);

                    // The analytics event is logged only after the finish has been requested, and
                    // only on success.
                    AnalyticsUtilities.logEvent(context, "Story New");

                } else {
                    Utilities.serverException(context, status);
                }
            } else {
                Utilities.serverException(context, 0);
            }

            // On any failure the preview layout is hidden so the camera is usable again; on
            // success the activity is already finishing.
            if (!setSuccess) {
                showUploadLayout(false);
            }
        }
    }

    /**
     * Writes the captured picture bytes to a new file in the user's photo directory off the main
     * thread, then opens the crop screen for that file.
     */
    public class SavePhotoTask extends AsyncTask<Void, String, String> {
        private Context context;
        private byte[] capturedImage;
        private long time = 0;
        public SavePhotoTask(Context c, byte[] ci) {
            context = c;
            capturedImage = ci;
        }

        @Override
        protected void onPreExecute() {
            enableUI(false);
            // Start time for the elapsed-time log in onPostExecute.
            time = System.currentTimeMillis();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String photoPath = null;
            try {
                // The directory is built from the user id and created if missing. A failed mkdirs
                // only logs, and opening the file below then throws an IOException, so null is
                // returned.
                String path = PhotosUtilities.buildDirPath(context, String.valueOf(MySharedPreferences.getUserId(context)), -1);
                File appDirectory = new File(path);
                if (!appDirectory.exists()) {
                    try {
                        appDirectory.mkdirs();
                    } catch(Exception e) {
                        Utilities.logCat("appDirectory Exception", e);
                    }
                }

                File photo = new File(appDirectory, PhotosUtilities.buildPhotoName());
                // A file with the generated name is removed before writing, so the new bytes alone
                // make up the file.
                if (photo.exists()) {
                    photo.delete();
                }
                try {
                    // try-with-resources closes the stream even when the write fails. The path is
                    // set only after a complete write, so null means nothing usable was saved, and
                    // onPostExecute then opens no crop screen.
                    try (FileOutputStream fos = new FileOutputStream(photo.getPath())) {
                        fos.write(capturedImage);
                    }
                    photoPath = photo.getAbsolutePath();
                } catch (IOException e) {
                    Utilities.logCat("Exception in SavePhotoTask", e);
                }
            } catch (Exception e) {
                Utilities.logCat("Exception in SavePhotoTask", e);
            }
            return photoPath;
        }

        @Override
        protected void onPostExecute(String photoPath) {

            Utilities.logCat("time in millis: " + (System.currentTimeMillis() - time) + " ; photoPath: " + photoPath);

            // A saved camera photo always goes through the crop screen first. The upload starts
            // from onActivityResult.
            if (Utilities.isNotEmpty(photoPath)) {
                openCropPhoto(context, OPEN_CROP_FROM_CAMERA, photoPath, 3, -1, -1);
            }
        }
    }
}
