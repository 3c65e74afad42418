package com.dalvenia.android.product;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.Main;
import com.dalvenia.android.R;
import com.dalvenia.android.Splash;
import com.dalvenia.android.camera.CropPhoto;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.upload.Upload;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.Store;

/** Shared steps of the product, selling and photo tests. A phone-sized screen gives the lists room. */
@Config(qualifiers = "w360dp-h740dp")
abstract class ProductScreens extends AppTest {

    /** Signs the Store user up and starts the app: Splash, then Main. */
    static Main startMain(long userId) {
        signUp(Store.user(userId));
        return (Main) next(start(Splash.class, null));
    }

    /** Taps Main's centre tab, which opens Upload for a new item. */
    static Upload openUploadTab(Main main) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
        return (Upload) launch(started(main));
    }

    /** Opens a product page the way the app's product cards do, and waits for the server's product. */
    static ProductInfo openProduct(Activity from, long productId) {
        ProductInfo.navigate(from, null, null, productId, false);
        ProductInfo page = (ProductInfo) next(from);
        waitUntil(() -> ((TextView) page.findViewById(R.id.title)).getText().length() > 0);
        return page;
    }

    /** The next intent the activity started for one of the app's screens, waited for. */
    static Intent started(Activity activity) {
        Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = nextStarted(activity)) != null);
        return intent[0];
    }

    /** Waits until the screen finishes and hands its result to the caller's real onActivityResult (see back()). */
    static void returnResult(Activity caller, Intent started, Activity screen) {
        waitUntil(screen::isFinishing);
        ((ViewGroup) caller.getWindow().getDecorView()).suppressLayout(false);
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Finishes the screen and returns to the one that opened it. The opener started it with a scene transition, whose
     * exit part holds the opener's layout until the platform ends it on the way back; Robolectric never does, so the
     * opener's layout is let go here.
     */
    static void back(Activity screen, Activity opener) {
        screen.finish();
        ((ViewGroup) opener.getWindow().getDecorView()).suppressLayout(false);
    }

    /** Waits, drawing the window (pagers scroll only when drawn), until the condition holds. */
    static void drawUntil(Activity activity, BooleanSupplier condition) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        waitUntil(() -> {
            activity.getWindow().getDecorView().draw(canvas);
            return condition.getAsBoolean();
        });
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
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(4).performClick();
        drawUntil(main, () -> shows(main.getWindow().getDecorView(), chip));
        clickText(main.getWindow().getDecorView(), chip);
    }

    /** Lets the screens' one-second tap guards (on the real clock) pass. */
    static void pause() {
        try {
            Thread.sleep(1050);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Clicks the first clickable view that holds (or is) the TextView showing exactly this text under root. */
    static void clickText(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (onScreen(view) && view.getText().toString().equals(text)) {
                View clickable = view;
                while (!clickable.isClickable()) {
                    clickable = (View) clickable.getParent();
                }
                clickable.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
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
        crop.findViewById(R.id.usePhoto).performClick();
        returnResult(opener, opened, crop);
    }

    /** Clicks the row of a ListView that shows this text (through the list's item listener). */
    static void clickRow(ListView list, String text) {
        waitUntil(() -> rowOf(list, text) >= 0);
        int position = rowOf(list, text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (views(list.getAdapter().getView(i, null, list), TextView.class).stream().anyMatch(view -> view.getText().toString().equals(text))) {
                return i;
            }
        }
        return -1;
    }

    /** Picks the option with this title in the list dialog Utilities.expandDialog shows last. */
    static void choose(String option) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.expandList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (option.equals(((ExpandObject) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();   // the choice reaches the screen as a message
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }
}
