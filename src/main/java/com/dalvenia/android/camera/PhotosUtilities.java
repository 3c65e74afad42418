package com.dalvenia.android.camera;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.dalvenia.android.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Photo files of the app and the launchers of the photo screens. Results come back with request
 * code 100 (system camera), 200 (photoPath / photoPosition from the picker or the crop screens)
 * and 2600 (extraAlbum from Albums).
 */
public class PhotosUtilities {

    private static final int REQUEST_TAKE_PHOTO = 100;
    private static final int REQUEST_PHOTO = 200;
    private static final int REQUEST_ALBUM = 2600;

    private static final String APP_DIRECTORY = "Dalvenia";

    /**
     * The root of the app's photo files: in the app's own pictures directory, or its files
     * directory when no external storage is mounted.
     */
    private static File getAppDirectory(Context context) {
        File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, APP_DIRECTORY);
    }

    /**
     * Directory for the photos of a user and photo type, for example .../Dalvenia/42/1.
     */
    public static String buildDirPath(Context context, String userId, int photoType) {
        return new File(new File(getAppDirectory(context), userId), String.valueOf(photoType)).getPath();
    }

    public static String buildPhotoName() {
        return "IMG_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * A new file (not created yet) for a photo of the user and type; its directory is created.
     */
    public static File getOutputMediaFile(Context context, String userId, int photoType) {
        File directory = new File(buildDirPath(context, userId, photoType));
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return new File(directory, buildPhotoName());
    }

    /**
     * The file of a photo path handed between the photo screens: a file path, or the path of a
     * content Uri of the app's FileProvider (file_paths.xml), which the camera callers hand on as
     * fileUri.getPath(), e.g. /external_files/Pictures/Dalvenia/42/0/IMG_1.jpg.
     */
    public static File getOutputMediaFile(Context context, String path) {
        String[] roots = {"/external_files/", "/files/"};
        File[] directories = {context.getExternalFilesDir(null), context.getFilesDir()};
        for (int i = 0; i < roots.length; i++) {
            if (path.startsWith(roots[i]) && directories[i] != null) {
                return new File(directories[i], path.substring(roots[i].length()));
            }
        }
        return new File(path);
    }

    /**
     * Deletes every photo file the app wrote (logout).
     */
    public static void deleteAppDirectory(Context context) {
        deleteRecursively(getAppDirectory(context));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * MediaStore id of the newest image on the device, or -1 when there is none.
     */
    public static int getLastImageId(Context context) {
        int imageId = -1;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media._ID + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                imageId = cursor.getInt(0);
            }
            cursor.close();
        }
        return imageId;
    }

    /**
     * The values in the map's order.
     */
    public static ArrayList<FileObject> linkedHashMapToArrayList(LinkedHashMap<Integer, FileObject> fileObjectMap) {
        return new ArrayList<>(fileObjectMap.values());
    }

    /**
     * Opens the system camera writing to fileUri; the result comes back with code 100.
     */
    public static void openTakePhoto(Activity activity, Uri fileUri) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (Exception e) {
            Utilities.logCat("openTakePhoto", e);
        }
    }

    /**
     * Albums in light (1) or dark (2) style; the chosen Album comes back as extraAlbum, code 2600.
     */
    public static void openAlbums(Activity activity, int styleMode) {
        Intent intent = new Intent(activity, Albums.class);
        intent.putExtra("extraStyleMode", styleMode);
        start(activity, intent, REQUEST_ALBUM);
    }

    /**
     * Crops the photo at photoName; photoPath / photoPosition come back with code 200.
     */
    public static void openCropPhoto(Context context, String photoName, int photoType, int photoRatio, int photoPosition) {
        Intent intent = new Intent(context, CropPhoto.class);
        intent.putExtra("photoName", photoName);
        intent.putExtra("photoType", photoType);
        intent.putExtra("photoRatio", photoRatio);
        intent.putExtra("photoPosition", photoPosition);
        start((Activity) context, intent, REQUEST_PHOTO);
    }

    /**
     * Crops several photos: fileObjectMapJson is the Gson form of a LinkedHashMap of Integer to
     * FileObject. The result comes back with code 200.
     */
    public static void openMultiCropPhoto(Activity activity, String fileObjectMapJson, int photoType, int photoRatio) {
        Intent intent = new Intent(activity, MultiCropPhoto.class);
        intent.putExtra("extraFileObjectMap", fileObjectMapJson);
        intent.putExtra("photoType", photoType);
        intent.putExtra("photoRatio", photoRatio);
        start(activity, intent, REQUEST_PHOTO);
    }

    /**
     * Picks a photo from the device in the light style, with cropping.
     */
    public static void openSelectExistingPhoto(Context context, int photoType, int photoRatio, int photoPosition) {
        openSelectExistingPhoto(context, photoType, photoRatio, photoPosition, 1, 1);
    }

    /**
     * Picks a photo from the device; styleMode 1 light / 2 dark, withCrop 1 crops before
     * returning. photoPath / photoPosition come back with code 200.
     */
    public static void openSelectExistingPhoto(Context context, int photoType, int photoRatio, int photoPosition,
                                               int styleMode, int withCrop) {
        Intent intent = new Intent(context, MultiPhotosSelect.class);
        intent.putExtra("photoType", photoType);
        intent.putExtra("photoRatio", photoRatio);
        intent.putExtra("photoPosition", photoPosition);
        intent.putExtra("extraStyleMode", styleMode);
        intent.putExtra("extraWithCrop", withCrop);
        start((Activity) context, intent, REQUEST_PHOTO);
    }

    /**
     * The photo screens slide in through window content transitions, which need the scene
     * transition options.
     */
    private static void start(Activity activity, Intent intent, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.startActivityForResult(intent, requestCode, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
