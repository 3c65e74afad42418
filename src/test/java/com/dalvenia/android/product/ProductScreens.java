package com.dalvenia.android.product;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.Main;
import com.dalvenia.android.Primary;
import com.dalvenia.android.R;
import com.dalvenia.android.camera.CropPhoto;
import com.dalvenia.android.upload.Upload;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Shared steps of the product, selling and photo tests, on a phone-sized screen. */
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
abstract class ProductScreens extends AppTest {

    /** Taps Main's centre tab, which opens Upload for a new item. */
    static Upload openUploadTab(Main main) {
        tab(main, Primary.TAB_UPLOAD).performClick();
        return (Upload) next(main);
    }

    /** The titles of the products in the product grids on screen (My closet shows only their pictures). */
    static List<String> gridTitles(Activity activity) {
        List<String> titles = new ArrayList<>();
        for (RecyclerView grid : views(activity.getWindow().getDecorView(), RecyclerView.class)) {
            if (onScreen(grid) && grid.getAdapter() instanceof ProductHorizontalAdapter) {
                ProductHorizontalAdapter products = (ProductHorizontalAdapter) grid.getAdapter();
                for (int i = 0; i < products.getItemCount(); i++) {
                    titles.add(products.getItem(i).getTitle());
                }
            }
        }
        return titles;
    }

    /** Opens the Profile tab of Main, then its chip with this text (My closet, Liked, Saved). */
    static void openProfileChip(Main main, String chip) {
        openTab(main, Primary.TAB_PROFILE);
        drawUntil(main, () -> shows(main.getWindow().getDecorView(), chip));
        clickText(main.getWindow().getDecorView(), chip);
    }

    /** Whether a TextView on screen under root shows exactly this text. */
    static boolean shows(View root, String text) {
        return views(root, TextView.class).stream().anyMatch(view -> onScreen(view) && view.getText().toString().equals(text));
    }

    /** The device's MediaStore images: {_id, _data, bucket_display_name, bucket_id} rows, newest (highest id) first. */
    static final class MediaStoreImages extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();
        static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};

        /** Answers every projection with all the columns; a "bucket_id = ?" selection keeps that album. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            rows.stream().filter(row -> selection == null || String.valueOf(row[3]).equals(selectionArgs[0])).forEach(cursor::addRow);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Empties the gallery. FileProvider keeps the app's directories in a static cache, which outlives a test, while
     * Robolectric gives every test new directories; the cache is emptied so the camera's photo files resolve.
     */
    @Before
    public void emptyGalleryAndFileProviderCache() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        MediaStoreImages.rows.clear();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreImages());
    }

    /**
     * Takes a photo of this size on the device: a JPEG in the gallery's DCIM/album folder, with its row in the
     * MediaStore (through the content resolver's shadow). It is the newest photo. Returns its path.
     */
    static String photo(String album, int width, int height) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), album);
        folder.mkdirs();
        File photo = new File(folder, "IMG_" + MediaStoreImages.rows.size() + ".jpg");
        try {
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        MediaStoreImages.rows.add(0, new Object[]{MediaStoreImages.rows.size() + 1, photo.getPath(), album, album.hashCode()});
        return photo.getPath();
    }

    /** The user grants the permissions the screen asked for: the system's answer reaches its real callback. */
    static void grant(Activity screen, int requestCode, String... permissions) {
        shadowOf(screen.getApplication()).grantPermissions(permissions);
        int[] granted = new int[permissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(requestCode, permissions, granted);
    }

    /** Waits until CropPhoto has its photo, uses it, and hands the cropped photo to the screen that opened it. */
    static void crop(Activity opener, Intent opened) {
        CropPhoto crop = (CropPhoto) launch(opened);
        waitUntil(() -> crop.findViewById(R.id.usePhoto).isEnabled() && ((ImageView) crop.findViewById(R.id.cropImageView)).getDrawable() != null);
        tap(crop.findViewById(R.id.usePhoto));
        returnResult(opener, opened, crop);
    }
}
