/*
 * Lets the user pick up to a set number of photos from the device's MediaStore images, shown
 * newest first in a three-column grid, optionally limited to one album, and hands the picks on to
 * a crop screen as JSON. Two cursor loaders run over the same query: one yields image ids for
 * thumbnails and selection keys, the other file paths, and a grid position indexes both. Taps go
 * through onItemClick into setChecked, which keeps an insertion-ordered map of picks with 1-based
 * order tags and a countdown of remaining slots. The adapter reads that map to draw badges, while
 * a scroll-speed check decides whether thumbnails are fetched. Styling follows styleMode read from
 * the launching intent, and changing album restarts both loaders.
 */
package com.dalvenia.android.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.transition.Slide;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.Gson;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.images.ImageFetcher;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.ui.IconColorChanger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MultiPhotosSelect1 extends FragmentActivity implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>  {

    private Activity activity = this;

    /**
     * Intent extra key for the thumbnail size passed to the fetcher; it does not set the grid's
     * column width, which is derived from the screen.
     */
    public static final String
            COL_WIDTH_KEY               = "COL_WIDTH";
    /**
     * Column positions in the two cursors, refreshed in onLoadFinished each time a loader delivers
     * data.
     */
    private int
            image_column_index          = 0,
            actual_image_column_index   = 0;
    /**
     * Loader ids 0 and 1 route onCreateLoader, onLoadFinished and onLoaderReset to the id query or
     * the file path query.
     */
    private static final int
            CURSOR_LOADER_THUMBS        = 0,
            CURSOR_LOADER_REAL          = 1,
            DEFAULT_COLUMN_WIDTH        = 120,
            COLUMNS                     = 3;
    /**
     * imageCursor holds image ids and actualImageCursor holds file paths; both are sorted by id
     * descending so row N in each is the same image.
     */
    private Cursor
            imageCursor,
            actualImageCursor;
    private ImageAdapter imageAdapter;
    private int colWidth;
    /**
     * The runtime type is a LinkedHashMap so iteration follows selection order, which setChecked
     * relies on when it renumbers tags after a removal.
     */
    private HashMap<Integer, FileObject> fileObjectMap      = new LinkedHashMap<>();
    private boolean unlimitedImages                         = false;
    /**
     * Set true when scrolling stops, and recomputed from scroll speed on each first-item change;
     * getView fetches thumbnails only while it is true.
     */
    private final ImageFetcher fetcher                      = new ImageFetcher();
    private boolean shouldRequestThumb                      = true;
    public static final int NO_LIMIT                        = -1;
    /**
     * maxPhotos counts down as photos are picked and back up as they are unpicked; maxPhotosStatic
     * keeps the limit from the intent, so the two are equal exactly when nothing is selected.
     */
    private int
            maxPhotos,
            maxPhotosStatic,
            photoPosition               = -1,
            photoRatio                  = -1,
            photoType                   = -1;
    // ui
    private View emptyLayout;
    private RelativeLayout
            layoutBackground,
            titleLayout,
            bottomLayout;
    private TextView albumName,continueButton;
    private ImageView
            backButton,
            albumArrow;

    /**
     * Time of the last accepted title tap, used to ignore repeat taps within one second.
     */
    private long lastClickTime = 0;

    // Album
    private Album album;

    // Styles (styleMode: 1 = light, 2 = black)
    private int
            styleMode                   = 1,
            withCrop                    = 1;

    /**
     * Uses a slide-from-bottom enter transition on Lollipop and later; any failure is swallowed so
     * the screen still opens without the animation.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
                // requestFeature must run before any content is set, so onCreate calls this method
                // before setContentView.
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Apply the app configuration to the base context resources
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());

        // Must precede setContentView because it requests a window feature.
        setupWindowAnimations();

        setContentView(R.layout.multi_photos_select_layout1);

        // The limit is read into both maxPhotos and maxPhotosStatic; a missing extra gives a limit
        // of one photo and light style.
        if (getIntent() != null) {
            photoType = getIntent().getIntExtra("photoType", -1);
            photoRatio = getIntent().getIntExtra("photoRatio", -1);
            photoPosition = getIntent().getIntExtra("photoPosition", -1);
            styleMode = getIntent().getIntExtra("extraStyleMode", 1);
            withCrop = getIntent().getIntExtra("extraWithCrop", 1);
            maxPhotos = getIntent().getIntExtra("extraMaxPhotos", 1);
            maxPhotosStatic = getIntent().getIntExtra("extraMaxPhotos", 1);
        }

        // Runs after styleMode is read so the system bars match the chosen style.
        handleWindow(activity, getWindow());

        // Layout
        layoutBackground     = (RelativeLayout) findViewById(R.id.layoutBackground);

        titleLayout     = (RelativeLayout) findViewById(R.id.title_layout);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long clickTime = System.currentTimeMillis();
                // Debounce: a second tap within 1000 ms of the last accepted one is dropped, so
                // the album picker is not opened twice.
                if (clickTime - lastClickTime > 1000) {
                    lastClickTime = clickTime;
                    PhotosUtilities.openAlbums(activity, styleMode);
                }
            }
        });

        emptyLayout = findViewById(R.id.emptyLayout);
        // A limit of NO_LIMIT (-1) turns off the limit check in onItemClick; maxPhotos still
        // counts down but is then never compared with zero.
        unlimitedImages = (maxPhotos == NO_LIMIT);

        colWidth = getIntent().getIntExtra(COL_WIDTH_KEY, DEFAULT_COLUMN_WIDTH);
        int widthInPx = Utilities.getWidthPx(activity);
        // When Utilities reports a width of 0, the default display's size in pixels is used
        // instead.
        if (widthInPx == 0) {
            // fall back to the display size
            Display display = getWindowManager().getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            widthInPx = screenSize.x;

        }

        GridView gridView = (GridView) findViewById(R.id.gridView);
        // Each column gets a third of the width, so a 1080 px screen gives 360 px columns.
        gridView.setColumnWidth(widthInPx / COLUMNS);
        gridView.setNumColumns(COLUMNS);
        gridView.setOnItemClickListener(this);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstItem = 0;
            private long timestamp = System.currentTimeMillis();

            // When scrolling stops, thumbnail requests are re-enabled and the grid is redrawn so
            // cells skipped during a fast fling now fetch their images.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    shouldRequestThumb = true;
                    if (imageAdapter != null) {
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Milliseconds since the first visible item last changed; it is measured before
                // the timestamp is reset.
                float delta = System.currentTimeMillis() - timestamp;
                if (firstVisibleItem != lastFirstItem) {
                    lastFirstItem = firstVisibleItem;
                    timestamp = System.currentTimeMillis();

                    int columns = visibleItemCount;
                    // request thumbs only while first-item changes per second stay below the visible item count
                    shouldRequestThumb = (((1 / delta) * 1000f) < columns);
                }
            }
        });

        // The adapter starts with no cursor and reports zero items until the id loader finishes.
        imageAdapter = new ImageAdapter(MultiPhotosSelect1.this);
        gridView.setAdapter(imageAdapter);

        LoaderManager.enableDebugLogging(false);
        // Both loaders start with album still null, so both first query all photos.
        getSupportLoaderManager().initLoader(CURSOR_LOADER_THUMBS, null, this);
        getSupportLoaderManager().initLoader(CURSOR_LOADER_REAL, null, this);

        // back
        backButton  = (ImageView) findViewById(R.id.backButton);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.x_hollow_white)));
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Album name
        album   = new Album().setBucketId(Album.BUCKET_ID_ALL_PHOTOS);
        albumName   = (TextView) findViewById(R.id.albumName);
        albumArrow  = (ImageView) findViewById(R.id.albumArrow);

        // Corners
        int bgColor = R.color.white;

        // The corner pieces are tinted with the page background: white by default, black for style
        // 2.
        if (styleMode != 1) {

            if (styleMode == 2) {
                bgColor = R.color.black;
            }
        }

        try {
            getWindow().getDecorView().setBackgroundResource(bgColor);
        } catch (Exception e) {}

        // Each corner drawable is recolored to bgColor by tinting a white bitmap and wrapping it
        // back as a drawable.
        findViewById(R.id.cornerTopLeft).setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(bgColor), this, R.drawable.corner_top_left_white_radius_large)));
        findViewById(R.id.cornerTopRight).setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(bgColor), this, R.drawable.corner_top_right_white_radius_large)));
        findViewById(R.id.cornerBottomRight).setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(bgColor), this, R.drawable.corner_bottom_right_white_radius_large)));
        findViewById(R.id.cornerBottomLeft).setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(bgColor), this, R.drawable.corner_bottom_left_white_radius_large)));

        // Bottom Layout
        bottomLayout   = (RelativeLayout) findViewById(R.id.bottomLayout);
        continueButton = (TextView) findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnContinue(activity);
            }
        });

        // Applies the style colors after every view is found; the album call then sets the title
        // text.
        updateUI(activity);
        updateUIByAlbum(album);
    }

    // Update the UI based on the style mode
    public void updateUI(Context context) {

        // Any failure while coloring is logged and leaves the views as inflated; styleMode values
        // other than 1 and 2 change nothing here.
        try {
            // Set different colors based on the style mode
            Resources resources = context.getResources();

            if (styleMode == 1) {

                layoutBackground.setBackgroundColor(resources.getColor(R.color.white));
                titleLayout.setBackgroundColor(resources.getColor(R.color.white));
                backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), context, R.drawable.x_hollow_white)));
                albumName.setTextColor(resources.getColor(R.color.color_primary));
                albumArrow.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), context, R.drawable.bottom_arrow_white)));
                bottomLayout.setBackgroundColor(resources.getColor(R.color.white));
                continueButton.setBackgroundResource(R.drawable.very_medium_light_gray_full_rectangle_button_off);
                // The continue button starts in its disabled look; enableContinueLayout switches
                // it once a photo is picked.
                continueButton.setTextColor(resources.getColor(R.color.color_primary_transparent_50));

            } else if (styleMode == 2) {

                layoutBackground.setBackgroundColor(resources.getColor(R.color.black));
                titleLayout.setBackgroundColor(resources.getColor(R.color.black));
                backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.white), context, R.drawable.x_hollow_white)));
                albumName.setTextColor(resources.getColor(R.color.white));
                albumArrow.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.white), context, R.drawable.bottom_arrow_white)));
                bottomLayout.setBackgroundColor(resources.getColor(R.color.black));
                continueButton.setBackgroundResource(R.drawable.color_white_full_default_button_off);
                continueButton.setTextColor(resources.getColor(R.color.color_primary_transparent_50));
            }

        } catch (Exception e) {

            Utilities.logCat("updateUI", e);
        }
    }

    // Update UI by the current album
    public void updateUIByAlbum(Album selectedAlbum) {

        // True when exactly one of the albums is null, or when both exist with different bucket
        // ids; picking the album already shown gives false and skips the reload.
        boolean albumUpdated = (((album == null && selectedAlbum != null) ||
                (album != null && selectedAlbum == null))
                || (album != null && selectedAlbum != null && album.getBucketId() != selectedAlbum.getBucketId()));
        // The field must be assigned before the loaders restart, because onCreateLoader reads it
        // to build the bucket filter.
        album = selectedAlbum;

        // Name
        if (album == null || album.getBucketId() == Album.BUCKET_ID_ALL_PHOTOS) {
            // A null album is shown as all photos, matching onCreateLoader, which also drops the
            // filter for null.
            albumName.setText(getString(R.string.all_photos));
        } else {

            // An album with an empty name leaves the previous title in place.
            if (Utilities.isNotEmpty(album.getBucketName())) {
                albumName.setText(album.getBucketName());
            }
        }

        if (albumUpdated) {
            // restartLoader discards the old cursors and calls onCreateLoader again, so both the
            // id and the path cursors are rebuilt with the new bucket filter and stay aligned.
            getSupportLoaderManager().restartLoader(CURSOR_LOADER_THUMBS, null, this);
            getSupportLoaderManager().restartLoader(CURSOR_LOADER_REAL, null, this);
        }
    }

    // Colors the status bar and navigation bar according to the style mode
    public void handleWindow(Activity activity, Window window) {
        // Style 1 gives white bars with dark icons; style 2 gives black bars with light icons.
        // Each feature is gated on the API level that introduced it.
        if (styleMode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                    // finally change the color
                    window.setStatusBarColor(activity.getResources().getColor(R.color.white));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // make status bar icons dark
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                        // On O and later the status and navigation flags are set together, since
                        // setSystemUiVisibility replaces the whole flag set rather than adding to
                        // it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Update the SystemUiVisibility adding the SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR flag.
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                            window.setNavigationBarColor(activity.getResources().getColor(R.color.white));
                        }
                    }
                } catch (Exception e) {

                }
            }

        } else if (styleMode == 2) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(getResources().getColor(R.color.black));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // clear the light system bar flags so the icons are light
                    getWindow().getDecorView().setSystemUiVisibility(0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
                    }
                }
            }
        }
    }

    /**
     * Reads the file path at a grid position from the path cursor; a null cursor or a bad position
     * is caught and gives null.
     */
    private String getFileName(int position) {
        try {
            actualImageCursor.moveToPosition(position);
            return actualImageCursor.getString(actual_image_column_index);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the image id at a grid position. It gives -1 when the cursor is null, the position is
     * out of range or the id column was not found.
     */
    private int getFileId(int position) {
        try {
            if (imageCursor.moveToPosition(position)) {
                if (image_column_index != -1) {
                    return imageCursor.getInt(image_column_index);
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return -1;
    }

    /**
     * Checking adds the image under its id with tag size+1 and uses one slot. Unchecking frees a
     * slot and renumbers the rest 1..n in selection order. For example, picks A, B, C tagged 1, 2,
     * 3 become A=1, C=2 once B is removed.
     */
    private void setChecked(int imageId, String fileName, boolean isChecked) {
        if (fileObjectMap != null) {

            if (isChecked) {
                fileObjectMap.put(imageId, new FileObject(imageId, fileName, (fileObjectMap.size() + 1)));
                --maxPhotos;

            } else {
                fileObjectMap.remove(imageId);
                ++maxPhotos;

                int tag = 1;
                for (int key : fileObjectMap.keySet()) {
                    FileObject fileObject       = fileObjectMap.get(key);
                    fileObject.setTag(tag);
                    // Putting again under an existing key keeps its place in a LinkedHashMap, so
                    // the loop does not reorder entries.
                    fileObjectMap.put(key, fileObject);
                    ++tag;
                }
            }
            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }

            // The button is enabled whenever the remaining count differs from the original limit,
            // that is, when at least one photo is picked: with a limit of 3 and two picks,
            // maxPhotos is 1, so the button is enabled.
            enableContinueLayout(!(maxPhotos == maxPhotosStatic), fileObjectMap.size());
        }
    }

    /**
     * Enabled and disabled states keep the same background and differ in text color: a color state
     * list when enabled, a fixed 50% transparent primary when disabled. The label gets the count
     * in parentheses when it is above zero.
     */
    public void enableContinueLayout(boolean enable, int selectedPhotos) {

        if (continueButton != null) {

            if (enable) {
                if (styleMode == 1) {

                    continueButton.setBackgroundResource(R.drawable.very_medium_light_gray_full_rectangle_button_off);
                    continueButton.setTextColor(getResources().getColorStateList(R.drawable.color_primary_and_transparent));

                } else if (styleMode == 2) {

                    continueButton.setBackgroundResource(R.drawable.color_white_full_default_button_off);
                    continueButton.setTextColor(getResources().getColorStateList(R.drawable.color_primary_and_transparent));
                }

            } else {
                if (styleMode == 1) {

                    continueButton.setBackgroundResource(R.drawable.very_medium_light_gray_full_rectangle_button_off);
                    continueButton.setTextColor(getResources().getColor(R.color.color_primary_transparent_50));

                } else if (styleMode == 2) {

                    continueButton.setBackgroundResource(R.drawable.color_white_full_default_button_off);
                    continueButton.setTextColor(getResources().getColor(R.color.color_primary_transparent_50));
                }
            }

            if (selectedPhotos > 0) {
                continueButton.setText(getString(R.string.continue_string) + " (" + selectedPhotos + ")");
            } else {
                continueButton.setText(getString(R.string.continue_string));
            }
        }
    }

    // returns the tag of the fileObject to display in the gridView item.
    public int getFileObjectTag(int imageId) {
        FileObject fileObject = fileObjectMap.get(imageId);
        if (fileObject != null) {

            return fileObject.getTag();
        }
        return -1;
    }

    /**
     * Selection is keyed by MediaStore image id, not by grid position, so it survives reloads that
     * shift positions.
     */
    public boolean isChecked(int id) {
        FileObject fileObject = fileObjectMap.get(id);
        return (fileObject != null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // A position needs both a path and an id; taps are ignored until both cursors have loaded.
        String fileName = getFileName(position);
        if (fileName != null) {

            int fileId = getFileId(position);
            if (fileId != -1) {

                boolean shouldCheck = !isChecked(fileId);

                // Only adding is blocked when no slots remain; unchecking is always allowed and
                // frees a slot.
                if (!unlimitedImages && maxPhotos == 0 && shouldCheck) {
                    maxPhotosLimitCrouton(activity);
                } else {
                    setChecked(fileId, fileName, shouldCheck);
                }
            }
        }
    }

    /**
     * Sends the selection map as JSON, keyed by image id with path and tag per entry, to the crop
     * screen along with type and ratio; with nothing picked it shows a prompt instead.
     */
    public void clickOnContinue(Activity activity) {

        if (fileObjectMap != null && fileObjectMap.size() > 0) {

            PhotosUtilities.openMultiCropPhoto(activity, new Gson().toJson(fileObjectMap), photoType, photoRatio);

        } else {

            selectPhotosCrouton(activity);
        }
    }

    public void maxPhotosLimitCrouton(Activity activity) {
        try {
            MiniCrouton crouton = new MiniCrouton();
            // Shown for 1000 ms; any failure while building or showing it is ignored.
            crouton.setDuration(1000);
            // The message quotes the original limit, maxPhotosStatic, not the remaining count,
            // which is zero at this point.
            crouton.setText(getString(R.string.select_up_to) + " " + maxPhotosStatic + " " + getString(R.string.photos));

            Utilities.showCroutonAlert(activity, crouton);

        } catch (Exception e) {

        }
    }

    public void selectPhotosCrouton(Activity activity) {
        try {
            MiniCrouton crouton = new MiniCrouton();
            crouton.setDuration(1000);
            crouton.setText(getString(R.string.select_photos));

            Utilities.showCroutonAlert(activity, crouton);

        } catch (Exception e) {

        }
    }

    /**
     * Instantiate and return a new Loader for the given ID.
     * This will always be called from the process's main thread.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The thumbs loader projects only _ID and the real loader only DATA; both share the same
        // filter and _ID DESC order so their rows match by position.
        ArrayList<String> projection = new ArrayList<>();
        switch (id) {

            case CURSOR_LOADER_THUMBS:
                projection.add(MediaStore.Images.Media._ID);
                break;
            case CURSOR_LOADER_REAL:
                projection.add(MediaStore.Images.Media.DATA);
                break;
        }

        // A specific album is filtered by BUCKET_ID through a bound argument; a null album or the
        // all-photos id queries every external image.
        if (album != null && album.getBucketId() != Album.BUCKET_ID_ALL_PHOTOS) {

            String selection = MediaStore.Images.Media.BUCKET_ID + " = ?";

            return new CursorLoader(activity,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection.toArray(new String[projection.size()]),
                    selection,
                    new String[]{String.valueOf(album.getBucketId())},
                    MediaStore.Images.Media._ID + " DESC");

        } else {

            return new CursorLoader(activity,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection.toArray(new String[projection.size()]),
                    null,
                    null,
                    MediaStore.Images.Media._ID + " DESC");
        }
    }

    /**
     * Called when a previously created loader has finished its load.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // A null or empty result shows the empty message and leaves the stored cursor as it was;
        // each loader updates the empty view on its own.
        if (data != null && data.getCount() != 0) {

            setEmptyView(data.getCount());

            switch (loader.getId()) {
                case CURSOR_LOADER_THUMBS:
                    imageCursor = data;
                    // Only the id cursor redraws the grid, since the adapter's item count and ids
                    // come from it; the path cursor is read only on tap.
                    image_column_index = data.getColumnIndex(MediaStore.Images.Media._ID);
                    if (imageAdapter != null) {
                        imageAdapter.notifyDataSetChanged();
                    }
                    break;
                case CURSOR_LOADER_REAL:
                    actualImageCursor = data;
                    // The path column is looked up with the throwing variant, while the id column
                    // uses getColumnIndex, which can give -1; getFileId and getView both check for
                    // -1.
                    actual_image_column_index = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    break;
            }
        } else {

            setEmptyView(0);
        }
    }

    /**
     * A count of 0 shows the empty layout with its title and subtitle colored for the style; any
     * other count hides it with INVISIBLE.
     */
    public void setEmptyView(int cursorCount) {

        if (cursorCount == 0) {

            if (emptyLayout != null) {

                emptyLayout.setVisibility(View.VISIBLE);
                TextView title = (TextView) emptyLayout.findViewById(R.id.title);
                title.setText(getString(R.string.el_multi_photos_select_title));
                TextView subTitle = (TextView) emptyLayout.findViewById(R.id.subTitle);
                subTitle.setText(getString(R.string.el_multi_photos_select_subtitle));

                if (styleMode == 1) {

                    title.setTextColor(getResources().getColor(R.color.color_primary));
                    subTitle.setTextColor(getResources().getColor(R.color.color_primary));

                    try {
                        emptyLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    } catch (Exception e) {  }

                } else if (styleMode == 2) {

                    title.setTextColor(getResources().getColor(R.color.white));
                    subTitle.setTextColor(getResources().getColor(R.color.white));

                    try {
                        emptyLayout.setBackgroundColor(getResources().getColor(R.color.black));
                    } catch (Exception e) {  }

                }

            }

        } else {

            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Called when a previously created loader is being reset, and thus
     * making its data unavailable.  The application should at this point
     * remove any references it has to the Loader's data.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Drops the reference to the cursor being reset so no code reads a closed cursor; getCount
        // then returns 0 for the grid.
        if (loader.getId() == CURSOR_LOADER_THUMBS) {

            imageCursor = null;

        } else if (loader.getId() == CURSOR_LOADER_REAL) {

            actualImageCursor = null;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 200 with RESULT_OK passes the returned photoPath and photoPosition straight back
        // to this screen's caller and closes it; other results are ignored.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {

                finishMultiPhotosSelect(true, data.getStringExtra("photoPath"), data.getIntExtra("photoPosition", -1));
            }

        } else if (requestCode == 2600) {

            if (resultCode == Activity.RESULT_OK) {

                try {
                    Album selectedAlbum = data.getParcelableExtra("extraAlbum");
                    if (selectedAlbum != null) {
                        updateUIByAlbum(selectedAlbum);
                    }
                } catch (Exception e) {

                }

            }
        }
    }

    /**
     * The decor background is cleared first so the exit transition does not show the style color
     * behind it. The result is OK only when success is true and the path is not empty; otherwise
     * the caller gets CANCELED with no extras.
     */
    public void finishMultiPhotosSelect(boolean success, String photoPath, int photoPosition) {

        try {
            getWindow().getDecorView().setBackgroundResource(R.color.transparent);
        } catch (Exception e) {}

        Intent intent = new Intent();
        if (success && Utilities.isNotEmpty(photoPath)) {
            intent.putExtra("photoPath", photoPath);
            intent.putExtra("photoPosition", photoPosition);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * The main adapter that powers the grid view.
     */
    public class ImageAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ImageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (imageCursor != null) {
                return imageCursor.getCount();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A new cell picks a portrait layout when photoType is 3 and a dark variant for style
            // 2; recycled cells keep the layout they were inflated with.
            if (view == null) {
                // normal photo selection
                if (photoType != 3) {

                    if (styleMode == 2) {
                        view = inflater.inflate(R.layout.multi_photos_select_item_layout_dark_mode, parent, false);
                    } else {
                        view = inflater.inflate(R.layout.multi_photos_select_item_layout, parent, false);
                    }
                    // portrait photo
                } else {
                    if (styleMode == 2) {
                        view = inflater.inflate(R.layout.multi_photos_select_item_portrait_layout_dark_mode, parent, false);
                    } else {
                        view = inflater.inflate(R.layout.multi_photos_select_item_portrait_layout, parent, false);
                    }
                }

                // Child views are cached as tags keyed by their own ids so recycled cells skip
                // findViewById.
                view.setTag(R.id.picture, view.findViewById(R.id.picture));
                view.setTag(R.id.background, view.findViewById(R.id.background));
                view.setTag(R.id.tag, view.findViewById(R.id.tag));
            }

            ImageView picture = (ImageView) view.getTag(R.id.picture);
            // Clears the image and hides the overlay first so a recycled cell never shows the
            // previous item's picture or selection.
            picture.setImageBitmap(null);
            RelativeLayout background = (RelativeLayout) view.getTag(R.id.background);
            background.setVisibility(View.GONE);
            TextView tagTextView = (TextView) view.getTag(R.id.tag);

            // Move cursor to current position
            if (imageCursor.moveToPosition(position)) {

                if (image_column_index != -1) {
                    int imageId = imageCursor.getInt(image_column_index);
                    if (isChecked(imageId)) {
                        background.setVisibility(View.VISIBLE);
                        int tagInt = getFileObjectTag(imageId);
                        if (tagInt != -1) {
                            // getFileObjectTag gives -1 only when the id is missing from the map,
                            // which isChecked has just ruled out, so this normally shows the tag
                            // number.
                            tagTextView.setText(String.valueOf(tagInt));
                        } else {
                            tagTextView.setText("");
                        }
                    } else {
                        background.setVisibility(View.GONE);
                    }

                    // During a fast scroll the cell stays blank; the idle-scroll handler redraws
                    // the grid so it is fetched then, sized by colWidth.
                    if (shouldRequestThumb) {
                        //request the thumbnail
                        fetcher.fetch(imageId, picture, colWidth);
                    }
                }
            }
            return view;
        }
    }
}
