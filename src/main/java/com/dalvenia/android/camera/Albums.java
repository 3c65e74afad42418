/*
 * Shows the device's image buckets as a list and returns the one the user taps to the calling
 * activity. onCreate builds the header, the adapter and the click handling over one shared data
 * list. Each onResume starts GetAlbumsTask on a thread pool, which queries MediaStore for images
 * newest first and groups them into per-bucket Album counts plus an all-photos entry. On the UI
 * thread it then replaces the shared list's contents and notifies the adapter. Every exit goes
 * through finishAlbums, which sets RESULT_OK with the chosen Album under extraAlbum, or
 * RESULT_CANCELED.
 */
package com.dalvenia.android.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.general.MultiAdapter;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.images.ImageFetcher;
import com.dalvenia.android.ui.IconColorChanger;

import java.util.ArrayList;
import java.util.HashMap;

public class Albums extends FragmentActivity {
    private Activity activity = this;
    /**
     * Backing list handed to the adapter; the task refills this same instance, so the adapter only
     * sees changes made to it.
     */
    private ArrayList<MultiObject> data = null;
    private MultiAdapter adapter = null;
    /**
     * Time of the last accepted item click, used to drop clicks that come within one second of it.
     */
    private long lastClickTime = 0;
    private RelativeLayout background;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout backLayout;
    private ContentResolver resolver;
    private TextView title;
    private ImageView backButton;
    private ListView listView;
    private final ImageFetcher imageFetcher = new ImageFetcher();
    private SwipeRefreshLayout swipeLayout;
    /**
     * 1 selects the light theme and 2 the dark one; any other value gets the light adapter theme
     * and a white window, but handleWindow and updateUI change nothing.
     */
    private int styleMode = 1;

    /**
     * Must run before setContentView, because requestFeature throws once content has been added;
     * failures are swallowed and the activity opens without the slide.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= 21) {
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
        Resources activityRes = getBaseContext().getResources();
        activityRes.updateConfiguration(Utilities.getConfig(activity), activityRes.getDisplayMetrics());
        setupWindowAnimations();
        setContentView(R.layout.default_listview_layout);
        Utilities.handleWindow(activity, getWindow());
        if (getIntent() != null) {
            styleMode = getIntent().getIntExtra("extraStyleMode", 1);
        }
        // Runs after Utilities.handleWindow and after styleMode is read, so the style's own bar
        // colours are the last ones applied.
        handleWindow(activity, getWindow());
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(
                R.color.color_primary
        );
        // Pull-to-refresh stays off; the list reloads on each onResume instead.
        swipeLayout.setEnabled(false);
        background = findViewById(R.id.background);
        View headerView = getLayoutInflater().inflate(R.layout.bar_header_layout, null);
        topLayout = headerView.findViewById(R.id.topLayout);
        bottomLayout = headerView.findViewById(R.id.bottomLayout);
        title = headerView.findViewById(R.id.title);
        title.setText(getString(R.string.albums));
        backButton = headerView.findViewById(R.id.backButton);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.x_hollow_white)));
        backLayout = headerView.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAlbums(false, null);
            }
        });
        data = new ArrayList<>();
        listView = findViewById(R.id.listView);
        // The header is added before setAdapter, which older ListView versions require; it takes
        // position 0, so album rows start at position 1.
        listView.addHeaderView(headerView);
        adapter = new MultiAdapter(activity, data, listView);
        adapter.setImageFetcher(imageFetcher);
        adapter.setThemeMode(styleMode == 2 ? 2 : 1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long row) {
                // A tap less than 1000 ms after the last accepted one is ignored, e.g. a tap at
                // 5600 after one at 5000; the timestamp moves only on accepted taps.
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;
                    try {
                        // Tapping the header yields no MultiObject, and any null or cast failure
                        // lands in the empty catch, so only rows holding an Album end the
                        // activity.
                        MultiObject multiObject = (MultiObject) parent.getItemAtPosition(position);
                        Object obj = multiObject.getObject();
                        Album album = (Album) obj;
                        if (album != null) {
                            finishAlbums(true, album);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        // The window background follows the style: black for 2, white otherwise.
        int color = R.color.white;
        switch (styleMode) {
            case 1:
            default:
                color = R.color.white;
                break;
            case 2:
                color = R.color.black;
                break;
        }
        try {
            Window window = getWindow();
            window.getDecorView().setBackgroundResource(color);
        } catch (Exception e) {
        }
        // Needs the header views found above; if they were null, updateUI would only log the
        // failure inside its catch.
        updateUI(activity);
        // Must be set before onResume starts the task, which queries through this field.
        resolver = activity.getContentResolver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so the albums reflect images added while away; each call starts
        // a new task.
        startGetAlbums(activity, true);
    }

    /**
     * Sets status and navigation bar colours per style: style 1 gets white bars with dark icons
     * through the light flags, and style 2 gets black bars with those flags cleared. On API 26+
     * the second setSystemUiVisibility call replaces the first and adds the light navigation bar
     * flag.
     */
    public void handleWindow(Activity activity, Window window) {
        switch (styleMode) {
            case 1:
                if (Build.VERSION.SDK_INT >= 21) {
                    try {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(activity.getResources().getColor(R.color.white));
                        if (Build.VERSION.SDK_INT >= 23) {
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                            if (Build.VERSION.SDK_INT >= 26) {
                                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                                window.setNavigationBarColor(activity.getResources().getColor(R.color.white));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= 21) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().setStatusBarColor(getResources().getColor(R.color.black));
                    if (Build.VERSION.SDK_INT >= 23) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        if (Build.VERSION.SDK_INT >= 26) {
                            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
                        }

                    }
                }
                break;
        }
    }

    /**
     * Recolours the background, header, title and back icon for the current style; failures are
     * logged, not thrown.
     */
    public void updateUI(Context context) {
        try {
            Resources res = context.getResources();
            switch (styleMode) {
                case 1:
                    background.setBackgroundColor(res.getColor(R.color.white));
                    topLayout.setBackgroundColor(res.getColor(R.color.white));
                    title.setTextColor(res.getColor(R.color.color_primary));
                    backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.x_hollow_white)));
                    bottomLayout.setBackgroundColor(res.getColor(R.color.white));
                    break;
                case 2:
                    background.setBackgroundColor(res.getColor(R.color.black));
                    topLayout.setBackgroundColor(res.getColor(R.color.black));
                    title.setTextColor(res.getColor(R.color.white));
                    backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(res.getColor(R.color.white), context, R.drawable.x_hollow_white)));
                    bottomLayout.setBackgroundColor(res.getColor(R.color.black));
                    break;
            }

        } catch (Exception e) {
            Utilities.logCat("updateUI", e);
        }
    }

    /**
     * Builds the album list off the UI thread and publishes it in onPostExecute; it queries
     * through the outer activity's resolver field.
     */
    private class GetAlbumsTask extends AsyncTask<Void, Void, ArrayList<MultiObject>> {
        private Context context;
        private Boolean exceptGif;

        public GetAlbumsTask(Context context, Boolean exceptGif) {
            this.context = context;
            this.exceptGif = exceptGif;
        }

        @Override
        protected ArrayList<MultiObject> doInBackground(Void... params) {

            // Keyed by bucket id so each bucket gets one Album whose counter grows with every
            // image in it.
            HashMap<Long, Album> albumMap = new HashMap<>();

            // Counts every row seen, including rows whose read threw, and becomes the all-photos
            // total.
            int counter = 0;
            // id and bucket of every image, newest first
            String[] columns = new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID};
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.Media._ID + " DESC");
            if (cursor != null) {
                int indexBucketName = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int indexBucketId = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int indexId = cursor.getColumnIndex(MediaStore.Images.Media._ID);

                // Seeds the all-photos entry first, with no cover (-1), so it exists before any
                // bucket is added.
                long key = Album.BUCKET_ID_ALL_PHOTOS;
                Album tempAlbum = new Album(key, context.getString(R.string.all_photos), counter, -1);
                albumMap.put(key, tempAlbum);

                // Rows come newest first, so each bucket's cover is its newest image. For example,
                // rows in buckets A, A, B give A a count of 2 with its first row as cover, B a
                // count of 1, and all-photos a count of 3 with the first row's image as cover.
                while (cursor.moveToNext()) {
                    counter++;
                    try {
                        key = cursor.getInt(indexBucketId);
                        Album album = albumMap.get(key);
                        if (album != null) {
                            //increase the counter
                            album.setCounter(album.getCounter() + 1);
                        } else {
                            //create new album and add it
                            int sdImageID = cursor.getInt(indexId);
                            String bucketName = cursor.getString(indexBucketName);
                            album = new Album(key, bucketName, 1, sdImageID);
                            albumMap.put(key, album);

                            // the first image found becomes the cover of the all photos album
                            if (albumMap.get((long) Album.BUCKET_ID_ALL_PHOTOS).getImageId() == -1)
                                albumMap.get((long) Album.BUCKET_ID_ALL_PHOTOS).setImageId(sdImageID);
                        }

                    } catch (Exception e) {
                    }
                }

                Album tempAllAlbum = albumMap.get((long) Album.BUCKET_ID_ALL_PHOTOS);
                if (tempAllAlbum != null) tempAllAlbum.setCounter(counter);

                cursor.close();
            }
            // With no images the all-photos entry is dropped too, so the list ends up empty
            // instead of showing a zero count.
            if (counter == 0) albumMap.clear();
            ArrayList<MultiObject> tempList = new ArrayList<>();
            // HashMap gives no order, so only the all-photos entry has a fixed place, at the
            // front; the other albums follow map iteration order.
            for (Album album : albumMap.values()) {
                if (album.getBucketId() == Album.BUCKET_ID_ALL_PHOTOS) {
                    tempList.add(0, new MultiObject().setType(0).setDataType(-1).setObject(album));
                } else {
                    tempList.add(new MultiObject().setType(0).setDataType(-1).setObject(album));
                }
            }
            return tempList;
        }

        @Override
        protected void onPostExecute(ArrayList<MultiObject> albums) {
            super.onPostExecute(albums);
            // Runs on the UI thread; it clears and refills the list the adapter already holds,
            // then notifies the adapter.
            if (data != null) {
                data.clear();
            } else {
                data = new ArrayList<>();
            }
            if (albums != null && albums.size() > 0) {
                data.addAll(albums);
            }
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    public void startGetAlbums(Context context, Boolean exceptGif) {
        // Uses the thread pool executor so the query runs alongside other AsyncTasks instead of
        // queueing on the serial default.
        new GetAlbumsTask(context, exceptGif).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        finishAlbums(false, null);
    }

    public void finishAlbums(boolean result, Album album) {
        // An Intent is set even when cancelled, and finishAfterTransition lets the exit transition
        // play before the activity closes.
        Intent data = new Intent();
        if (result) {
            data.putExtra("extraAlbum", album);
            setResult(Activity.RESULT_OK, data);
        } else {
            setResult(Activity.RESULT_CANCELED, data);
        }
        ActivityCompat.finishAfterTransition(this);
    }
}
