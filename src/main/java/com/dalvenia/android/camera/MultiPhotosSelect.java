/*
 * Shows the device's MediaStore images in a three-column grid and returns the one the user taps.
 * Two cursor loaders run the same query: one fetches image IDs for thumbnails and the other
 * fetches file paths. Both sort by ID descending, so a grid position points to the same image in
 * each cursor. A tap either starts cropping or finishes with the path and the caller's
 * photoPosition, and a crop result is passed back the same way. Choosing an album changes the
 * bucket filter and restarts both loaders.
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
import android.util.SparseBooleanArray;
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

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.images.ImageFetcher;
import com.dalvenia.android.ui.IconColorChanger;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own grid click listener and as the callbacks for both loaders, telling results
 * apart by loader ID.
 */
public class MultiPhotosSelect extends FragmentActivity implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    public static final int NOLIMIT = -1;
    /**
     * Intent extra holding the pixel size handed to the thumbnail fetcher; if absent, 120 is used.
     * The grid's column width is computed from the screen instead.
     */
    public static final String COL_WIDTH_KEY = "COL_WIDTH";
    /**
     * Loader IDs; onCreateLoader, onLoadFinished and onLoaderReset switch on them to pick the
     * projection and the cursor field.
     */
    private static final int CURSORLOADER_THUMBS = 0;
    private static final int CURSORLOADER_REAL = 1;

    private Activity activity = this;
    private static final int DEFAULT_COLUMN_WIDTH = 120;
    private static final int COLUMNS = 3;

    private Resources resources;

    private int colWidth;

    private ImageAdapter imageAdapter;

    private GridView gridView;
    private View emptyLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout layoutBackground;
    private int maxPhotos;
    /**
     * Per-position checked flags; a position never stored reads as false, and getView draws a
     * checked cell at 30% alpha.
     */
    private SparseBooleanArray checkStatus = new SparseBooleanArray();

    /**
     * Cursor with only the _ID column; it drives the adapter's count and thumbnails and is null
     * until the thumbs loader delivers or after a reset.
     */
    private Cursor imageCursor;
    private int image_column_index;
    /**
     * Cursor with only the DATA column, used to turn a tapped position into a file path; it relies
     * on the same row order as imageCursor.
     */
    private Cursor actualImageCursor;
    private int actual_image_column_index;
    private boolean unlimitedImages = false;

    private final ImageFetcher fetcher = new ImageFetcher();
    /**
     * Cleared by the scroll listener during fast scrolling so getView skips thumbnail fetches,
     * then set again when scrolling stops.
     */
    private boolean shouldRequestThumb = true;

    private ImageView backButton;
    private RelativeLayout backLayout;
    private TextView albumName;
    private ImageView albumArrow;
    private Album album;

    /**
     * Read from the intent and passed unchanged to cropping and to the result intent; each stays
     * -1 when the caller leaves it out.
     */
    private int photoPosition = -1;
    private int photoRatio = -1;
    private int photoType = -1;

    /**
     * Shared by the title click and grid item clicks, so a click of either kind blocks both for
     * one second.
     */
    private long lastClickTime = 0;

    //interface theme: 1 = light, 2 = dark
    private int styleMode = 1;

    //add mode
    private int withCrop = 1;

    //animations
    private void setupWindowAnimations() {
        // Window features have to be requested before setContentView, which is why onCreate calls
        // this first; any exception just keeps the default animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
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
        // Applies the configuration from Utilities.getConfig before the layout is inflated, so the
        // views below resolve resources under it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
        setupWindowAnimations();
        setContentView(R.layout.multi_photos_select_layout);

        if (getIntent() != null) {
            // Missing extras fall back to -1 for the passthrough values, light style (1) and crop
            // mode on (1).
            photoType = getIntent().getIntExtra("photoType", -1);
            photoRatio = getIntent().getIntExtra("photoRatio", -1);
            photoPosition = getIntent().getIntExtra("photoPosition", -1);
            styleMode = getIntent().getIntExtra("extraStyleMode", 1);
            withCrop = getIntent().getIntExtra("extraWithCrop", 1);
        }

        resources = getResources();
        handleWindow(activity, getWindow());
        layoutBackground = (RelativeLayout) findViewById(R.id.layoutBackground);

        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a second tap within 1000 ms of the last accepted click is ignored, so
                // the album screen opens only once.
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    PhotosUtilities.openAlbums(activity, styleMode);
                }
            }
        });

        emptyLayout = findViewById(R.id.emptyLayout);

        unlimitedImages = (maxPhotos == NOLIMIT);
        colWidth = getIntent().getIntExtra(COL_WIDTH_KEY, DEFAULT_COLUMN_WIDTH);

        // Falls back to the display size when the utility reports zero width; for example, 1080 px
        // across gives columns of 1080 / 3 = 360 px.
        int screenWidthPixels = Utilities.getWidthPx(activity);

        if (screenWidthPixels == 0) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            screenWidthPixels = size.x;
        }

        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setColumnWidth(screenWidthPixels / COLUMNS);
        gridView.setNumColumns(COLUMNS);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int lastFirstItem = 0;
            private long timestamp = System.currentTimeMillis();

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // When scrolling stops, thumbnails are allowed again and the grid is redrawn so
                // cells skipped during the scroll get their images.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    shouldRequestThumb = true;
                    imageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Milliseconds since the first visible item last changed, held as a float so the
                // rate below is not integer division.
                float elapsedTime = System.currentTimeMillis() - timestamp;
                if (firstVisibleItem != lastFirstItem) {
                    lastFirstItem = firstVisibleItem;
                    timestamp = System.currentTimeMillis();

                    // Compares first-item changes per second with the visible count. With 9 cells
                    // visible, a change after 50 ms gives 20 per second, which is not below 9, so
                    // fetching pauses. After 200 ms it gives 5, so fetching resumes. A zero
                    // interval gives infinity and also pauses.
                    shouldRequestThumb = ((1 / elapsedTime * 1000) < visibleItemCount);
                }
            }
        });

        imageAdapter = new ImageAdapter(this);
        gridView.setAdapter(imageAdapter);
        LoaderManager.enableDebugLogging(false);
        // Both loaders start here for the all-photos album; the updateUIByAlbum call at the end
        // gets the same album object, so it sees no bucket change and does not restart them.
        getSupportLoaderManager().initLoader(CURSORLOADER_THUMBS, null, this);
        getSupportLoaderManager().initLoader(CURSORLOADER_REAL, null, this);

        backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.x_hollow_white)));
        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Starting album; the title label and the first loader query both follow it.
        album = new Album().setBucketId(Album.BUCKET_ID_ALL_PHOTOS);

        albumName = (TextView) findViewById(R.id.albumName);
        albumArrow = (ImageView) findViewById(R.id.albumArrow);

        // Any styleMode other than 2 keeps the white background.
        int bgColor = R.color.white;
        switch (styleMode) {
            case 1:
                bgColor = R.color.white;
                break;
            case 2:
                bgColor = R.color.black;
                break;
        }

        try {
            getWindow().getDecorView().setBackgroundResource(bgColor);
        } catch (Exception e) {
        }

        cornerTopLeft = findViewById(R.id.cornerTopLeft);
        // The four corner views are tinted with the same background colour as the window, so they
        // match either theme.
        cornerTopLeft.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(bgColor), this, R.drawable.corner_top_left_white_radius_large)));
        cornerTopRight = findViewById(R.id.cornerTopRight);
        cornerTopRight.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(bgColor), this, R.drawable.corner_top_right_white_radius_large)));
        cornerBottomRight = findViewById(R.id.cornerBottomRight);
        cornerBottomRight.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(bgColor), this, R.drawable.corner_bottom_right_white_radius_large)));
        cornerBottomLeft = findViewById(R.id.cornerBottomLeft);
        cornerBottomLeft.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(bgColor), this, R.drawable.corner_bottom_left_white_radius_large)));

        updateUI(activity);
        updateUIByAlbum(album);
    }

    private View cornerTopLeft;
    private View cornerTopRight;
    private View cornerBottomRight;
    private View cornerBottomLeft;

    /**
     * Re-colours the background, title bar, back icon, album label and arrow for the current
     * styleMode. Any failure is logged and the previous colours stay; style values other than 1
     * and 2 change nothing.
     */
    public void updateUI(Context context) {
        try {
            Resources resources = context.getResources();
            switch (styleMode) {
                case 1:
                    layoutBackground.setBackgroundColor(resources.getColor(R.color.white));
                    titleLayout.setBackgroundColor(resources.getColor(R.color.white));
                    backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), context, R.drawable.x_hollow_white)));
                    albumName.setTextColor(resources.getColor(R.color.color_primary));
                    albumArrow.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), context, R.drawable.bottom_arrow_white)));
                    break;
                case 2:
                    layoutBackground.setBackgroundColor(resources.getColor(R.color.black));
                    titleLayout.setBackgroundColor(resources.getColor(R.color.black));
                    backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.white), context, R.drawable.x_hollow_white)));
                    albumName.setTextColor(resources.getColor(R.color.white));
                    albumArrow.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.white), context, R.drawable.bottom_arrow_white)));
                    break;
            }
        } catch (Exception e) {
            Utilities.logCat("updateUI", e);
        }
    }

    public void updateUIByAlbum(Album newAlbum) {
        boolean isUpdateData = false;
        // Data is reloaded when exactly one of the old and new albums is null or when their bucket
        // IDs differ; reselecting the same bucket only refreshes the label.
        if ((album == null && newAlbum != null) || (album != null && newAlbum == null)) {
            isUpdateData = true;
        } else if (album != null && newAlbum != null && album.getBucketId() != newAlbum.getBucketId()) {
            isUpdateData = true;
        }
        album = newAlbum;
        // A null album or the all-photos bucket shows the fixed label; an album with an empty name
        // leaves the previous text in place.
        if (newAlbum == null || newAlbum.getBucketId() == Album.BUCKET_ID_ALL_PHOTOS) {
            albumName.setText(getString(R.string.all_photos));
        } else {
            if (Utilities.isNotEmpty(newAlbum.getBucketName())) {
                albumName.setText(newAlbum.getBucketName());
            }
        }
        if (isUpdateData) {
            // Restarting rather than initialising makes both loaders call onCreateLoader again,
            // which reads the new album field just assigned above.
            getSupportLoaderManager().restartLoader(CURSORLOADER_THUMBS, null, this);
            getSupportLoaderManager().restartLoader(CURSORLOADER_REAL, null, this);
        }
    }

    /**
     * Colours the status and navigation bars to match the theme. Light mode uses white bars with
     * dark icons where the platform version allows it. Dark mode uses black bars.
     */
    public void handleWindow(Activity activity, Window window) {
        switch (styleMode) {
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(activity.getResources().getColor(R.color.white));
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                // On API 26 and later this call replaces the flag set just above,
                                // so both light flags are included together.
                                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                                window.setNavigationBarColor(activity.getResources().getColor(R.color.white));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().setStatusBarColor(getResources().getColor(R.color.black));
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        // Clearing all system UI flags restores light icons over the black status
                        // bar.
                        getWindow().getDecorView().setSystemUiVisibility(0);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Grid adapter backed by imageCursor: the cursor's row count sets the cell count, and each
     * row's _ID selects the thumbnail to fetch.
     */
    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ImageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Before the thumbs loader delivers, or after a reset, the grid shows no cells.
            if (imageCursor != null) {
                return imageCursor.getCount();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                // photo type 3 uses the portrait item layouts
                if (photoType != 3) {
                    if (styleMode == 2) {
                        view = inflater.inflate(R.layout.multi_photos_select_item_layout_dark_mode, viewGroup, false);
                    } else {
                        view = inflater.inflate(R.layout.multi_photos_select_item_layout, viewGroup, false);
                    }
                } else {
                    if (styleMode == 2) {
                        view = inflater.inflate(R.layout.multi_photos_select_item_portrait_layout_dark_mode, viewGroup, false);
                    } else {
                        view = inflater.inflate(R.layout.multi_photos_select_item_portrait_layout, viewGroup, false);
                    }
                }
                // Caches the picture view in the cell's tag, so recycled cells skip the lookup.
                view.setTag(R.id.picture, view.findViewById(R.id.picture));
            }

            ImageView imageView = (ImageView) view.getTag(R.id.picture);
            // Clears any bitmap left from a recycled cell before the new thumbnail arrives or is
            // skipped.
            imageView.setImageBitmap(null);

            if (!imageCursor.moveToPosition(position)) {
                return imageView;
            }

            // getColumnIndex returns -1 when the _ID column is missing, and the cell is then left
            // blank.
            if (image_column_index == -1) {
                return imageView;
            }

            int imageID = imageCursor.getInt(image_column_index);

            if (isChecked(position)) {
                imageView.setAlpha(0.3f);
            } else {
                imageView.setAlpha(1f);
            }

            // During a fast scroll no fetch is made; the scroll listener's idle redraw fills these
            // cells later.
            if (shouldRequestThumb)
                fetcher.fetch(imageID, imageView, colWidth);

            return view;
        }
    }

    /**
     * Looks up the file path at a grid position in the DATA cursor. Any exception, including a
     * cursor not yet loaded, gives null.
     */
    private String getImageName(int position) {
        try {
            actualImageCursor.moveToPosition(position);
            return actualImageCursor.getString(actual_image_column_index);
        } catch (Exception e) {
            return null;
        }
    }

    private void setChecked(int position, boolean checked) {
        checkStatus.put(position, checked);
        imageAdapter.notifyDataSetChanged();
    }

    public boolean isChecked(int position) {
        return checkStatus.get(position);
    }

    public void cancelClicked(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String path = getImageName(position);
        // A null path, such as a tap before the path loader has delivered, makes the tap do
        // nothing.
        if (path == null) {
            return;
        }

        long now = System.currentTimeMillis();
        if (now - lastClickTime > 1000) {
            lastClickTime = now;
            // Crop mode 1 sends the path on to the crop screen, whose result comes back through
            // onActivityResult; any other value returns the path right away.
            if (withCrop == 1) {
                PhotosUtilities.openCropPhoto(this, path, photoType, photoRatio, photoPosition);
            } else {
                finishMultiPhotosSelect(true, path, photoPosition);
            }
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Each loader asks for a single column: IDs for thumbnails, file paths for results.
        List<String> columns = new ArrayList<>();

        switch (id) {
            case CURSORLOADER_THUMBS:
                columns.add(MediaStore.Images.Media._ID);
                break;
            case CURSORLOADER_REAL:
                columns.add(MediaStore.Images.Media.DATA);
                break;
        }

        CursorLoader loader;
        if (album == null || album.getBucketId() == Album.BUCKET_ID_ALL_PHOTOS) {
            // Both queries sort by _ID descending, newest first, which keeps row n of the ID
            // cursor and row n of the path cursor on the same image.
            loader = new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns.toArray(new String[columns.size()]), null, null, MediaStore.Images.ImageColumns._ID + " DESC");
        } else {
            //get images from an specific bucketId
            String selection = MediaStore.Images.ImageColumns.BUCKET_ID + " = ?";
            String[] selectionArgs = new String[1];
            // The bucket ID is bound as a selection argument to the '?' placeholder rather than
            // placed in the SQL text.
            selectionArgs[0] = String.valueOf(album.getBucketId());

            loader = new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns.toArray(new String[columns.size()]), selection, selectionArgs, MediaStore.Images.ImageColumns._ID + " DESC");
        }

        return loader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // A null result only shows the empty layout; nothing is stored. An empty cursor is still
        // stored, so the grid drops the previous album's rows.
        if (cursor == null || cursor.getCount() == 0) {
            setEmptyView(0);
            if (cursor == null) {
                return;
            }
        } else {
            setEmptyView(cursor.getCount());
        }

        // Both loaders share this callback, and each update of the empty view reflects whichever
        // loader finished last.
        switch (cursorLoader.getId()) {
            case CURSORLOADER_THUMBS:
                imageCursor = cursor;
                image_column_index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                // Only the thumbs cursor affects what the grid draws, so only it triggers a
                // redraw.
                imageAdapter.notifyDataSetChanged();
                break;
            case CURSORLOADER_REAL:
                actualImageCursor = cursor;
                // Unlike the ID column, a missing DATA column throws here instead of yielding -1.
                actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                break;
        }
    }

    /**
     * Shows the empty message when the count is zero, with text colours and background chosen by
     * styleMode; otherwise hides it.
     */
    public void setEmptyView(int count) {
        if (count == 0) {
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
                TextView emptyTitleTextView = (TextView) emptyLayout.findViewById(R.id.title);
                emptyTitleTextView.setText(getString(R.string.el_multi_photos_select_title));
                TextView emptySubTitleTextView = (TextView) emptyLayout.findViewById(R.id.subTitle);
                emptySubTitleTextView.setText(getString(R.string.el_multi_photos_select_subtitle));
                switch (styleMode) {
                    case 1:
                        emptyTitleTextView.setTextColor(getResources().getColor(R.color.color_primary));
                        emptySubTitleTextView.setTextColor(getResources().getColor(R.color.color_primary));
                        try {
                            emptyLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        } catch (Exception e) {
                        }
                        break;
                    case 2:
                        emptyTitleTextView.setTextColor(getResources().getColor(R.color.white));
                        emptySubTitleTextView.setTextColor(getResources().getColor(R.color.white));
                        try {
                            emptyLayout.setBackgroundColor(getResources().getColor(R.color.black));
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        } else {
            if (emptyLayout != null) {
                // INVISIBLE rather than GONE, so the empty layout keeps its place in the layout.
                emptyLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Dropping the references stops the adapter and getImageName from reading cursors the
        // loader has released; getCount then reports 0.
        if (cursorLoader.getId() == CURSORLOADER_THUMBS) {
            imageCursor = null;
        } else if (cursorLoader.getId() == CURSORLOADER_REAL) {
            actualImageCursor = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //return cropping
        if (requestCode == 200) {
            // Only RESULT_OK is acted on: the crop screen's photoPath and photoPosition extras
            // become this activity's result, and any other result leaves the picker open.
            if (resultCode == RESULT_OK) {
                finishMultiPhotosSelect(true, data.getStringExtra("photoPath"), data.getIntExtra("photoPosition", -1));
            }
        } else if (requestCode == 2600) {
            // album selection
            if (resultCode == RESULT_OK) {
                try {
                    // A returned album triggers a reload only if its bucket differs from the
                    // current one; exceptions while reading it are ignored.
                    Album album = data.getParcelableExtra("extraAlbum");
                    if (album != null) {
                        updateUIByAlbum(album);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Ends the picker with an exit transition. The result is RESULT_OK with photoPath and
     * photoPosition only when ok is true and the path is non-empty; otherwise it is
     * RESULT_CANCELED with no extras.
     */
    public void finishMultiPhotosSelect(boolean ok, String path, int position) {
        try {
            // Makes the window background transparent before the exit transition, so the theme
            // colour does not cover it.
            getWindow().getDecorView().setBackgroundResource(R.color.transparent);
        } catch (Exception e) {
        }
        Intent intent = new Intent();
        if (ok && Utilities.isNotEmpty(path)) {
            intent.putExtra("photoPath", path);
            intent.putExtra("photoPosition", position);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        // Uses the transition-aware finish when one is running; otherwise this is a plain finish.
        ActivityCompat.finishAfterTransition(this);
    }

}
