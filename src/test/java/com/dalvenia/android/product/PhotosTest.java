/*
 * Tests the photo flows of Upload and of the multi-select picker. The camera test answers Upload's
 * capture intent itself: it writes a 60 by 100 JPEG to the intent's output Uri and returns
 * RESULT_OK. It then drives CropPhoto, checks the cropped file's size, and checks that the slot
 * opens that file in ExpandMedia. The picker test seeds three gallery photos with photo(), taps
 * all three where only two are allowed, and follows the two into MultiCropPhoto, where it crops
 * the first and deletes one.
 */
package com.dalvenia.android.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.R;
import com.dalvenia.android.camera.CropPhoto;
import com.dalvenia.android.camera.MultiCropPhoto;
import com.dalvenia.android.camera.MultiPhotosSelect1;
import com.dalvenia.android.images.ExpandMedia;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.upload.Upload;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubserver.Store;

/** Taking a photo with the camera and cropping it; picking several photos (the multi-select variant). */
public class PhotosTest extends ProductScreens {

    @Test
    public void aPhotoFromTheCameraIsRotatedCroppedAndShownInItsSlot() throws Exception {
        Upload upload = openUploadTab(startMain(Store.BUYER_ID));
        tap(upload.findViewById(R.id.secondPictureLayout));
        choose(upload.getString(R.string.take_a_picture));
        // grant calls Upload's permission callback directly with request code 3 and every
        // permission granted, as the system's answer would.
        grant(upload, 3, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's camera app writes its photo where the intent says, then answers.
        Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
        // Earlier started-for-result intents are skipped until the one whose action is
        // ACTION_IMAGE_CAPTURE; if none is left, the null entry makes .intent throw.
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
            camera = shadowOf(upload).getNextStartedActivityForResult().intent;
        }
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is 60 wide and 100 tall; after the rotate tap, the assertions below expect a
        // 60 by 60 crop, the size of its shorter side.
        ImageIO.write(new BufferedImage(60, 100, BufferedImage.TYPE_INT_RGB), "jpg", upload.getContentResolver().openOutputStream(output));
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);

        Intent cropIntent = started(upload);
        CropPhoto crop = (CropPhoto) launch(cropIntent);
        // Waiting for the drawable lets the photo load before rotate and use are tapped.
        waitUntil(() -> ((ImageView) crop.findViewById(R.id.cropImageView)).getDrawable() != null);
        tap(crop.findViewById(R.id.rotateLayout));
        tap(crop.findViewById(R.id.usePhoto));
        returnResult(upload, cropIntent, crop);
        // CropPhoto's result carries the cropped file's local path under "photoPath".
        BufferedImage cropped = ImageIO.read(new File(shadowOf(crop).getResultIntent().getStringExtra("photoPath")));
        assertEquals(60, cropped.getWidth());
        assertEquals(60, cropped.getHeight());

        // The slot now holds the photo: it offers to view it full screen.
        pause();
        tap(upload.findViewById(R.id.secondPictureLayout));
        choose(upload.getString(R.string.view_picture));
        Intent expand = started(upload);
        assertEquals(ExpandMedia.class.getName(), expand.getComponent().getClassName());
        // ExpandMedia receives that same cropped file path as the media's url.
        assertEquals(shadowOf(crop).getResultIntent().getStringExtra("photoPath"), ((Media) expand.getParcelableExtra("extraMedia")).getUrl());
    }

    @Test
    public void severalPhotosArePickedThenCroppedOneByOne() {
        for (int i = 0; i < 3; i++) {
            // Each call adds a 90 by 60 photo to the "Camera" album as the newest gallery row,
            // giving three rows.
            photo("Camera", 90, 60);
        }
        // "extraMaxPhotos" caps the selection at 2; the type and ratio extras are both 0.
        Activity picker = start(MultiPhotosSelect1.class, new Intent().putExtra("photoType", 0).putExtra("photoRatio", 0).putExtra("extraMaxPhotos", 2));
        GridView grid = picker.findViewById(R.id.gridView);
        // The grid lists all 3 seeded photos once the gallery query has answered.
        waitUntil(() -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        // The third tap goes past the cap of 2, so the screen shows the select-up-to-2 notice and
        // the continue button still counts 2.
        grid.performItemClick(null, 2, 2);
        waitUntil(() -> views(picker.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(view -> view.getText().toString().equals(picker.getString(R.string.select_up_to) + " 2 " + picker.getString(R.string.photos))));
        assertEquals(picker.getString(R.string.continue_string) + " (2)", ((TextView) picker.findViewById(R.id.continueButton)).getText().toString());

        // Continue opens MultiCropPhoto with only the 2 selected photos.
        tap(picker.findViewById(R.id.continueButton));
        Activity multiCrop = next(picker);
        assertEquals(MultiCropPhoto.class, multiCrop.getClass());
        MultiCropPhoto.PhotoAdapter photos = (MultiCropPhoto.PhotoAdapter) ((RecyclerView) multiCrop.findViewById(R.id.recyclerView)).getAdapter();
        assertEquals(2, photos.getItemCount());
        // The crop layout starts CropPhoto for the current photo, and crop() waits for it, uses it
        // and returns the result.
        tap(multiCrop.findViewById(R.id.cropLayout));
        crop(multiCrop, started(multiCrop));
        // After the crop, the first file records a crop name.
        assertNotNull(photos.getSelectedFileObject(0).getCropName());
        // Delete removes the current photo, leaving 1 of the 2.
        tap(multiCrop.findViewById(R.id.deleteLayout));
        assertEquals(1, photos.getItemCount());
    }
}
