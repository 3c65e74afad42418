/*
 * Exercises EditProfile reached the way a user gets there: Profile tab, own profile, Edit.
 * openEditProfile returns the form once the loaded first name, Noa, is shown, and hands the
 * profile screen back through a one-element array so a test can read its data after saving. One
 * test changes each field through its own sub-screen or dialog, saves with the bar button, and
 * checks the Store's user JSON and the profile's reloaded header. The other checks that an invalid
 * last name keeps the form open and that a deleted picture is saved.
 */
package com.dalvenia.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvenia.android.Primary;
import com.dalvenia.android.R;
import com.dalvenia.android.camera.MultiPhotosSelect;
import com.dalvenia.android.objects.User;
import com.dalvenia.android.upload.TextLimit;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import stubserver.Store;

/** Editing my profile, from my own profile page. */
public class EditProfileTest extends ProfileScreens {

    /** From the Profile tab: my picture and name open my own profile, whose Edit opens EditProfile filled by getUser. */
    private static EditProfile openEditProfile(Activity[] ownProfile) {
        Activity main = startMain(Store.SELLER_ID);
        openTab(main, Primary.TAB_PROFILE);
        main.findViewById(R.id.profileLayout).performClick();
        // Stored in the caller's array so the test can later read the profile's data list.
        ownProfile[0] = next(main);
        // The Edit entry is looked up by its text, so the wait holds until the profile has drawn
        // it.
        waitUntil(() -> text(ownProfile[0], "Edit") != null);
        text(ownProfile[0], "Edit").performClick();
        EditProfile edit = (EditProfile) next(ownProfile[0]);
        // Edits are typed only after the loaded name shows, so the test never types into a form
        // that is still empty.
        waitUntil(() -> "Noa".equals(((EditText) edit.findViewById(R.id.firstName)).getText().toString()));
        return edit;
    }

    @Test
    public void editedNamesAboutBirthDatePhoneGenderAndPictureAreSavedAndShown() throws Exception {
        Activity[] ownProfile = new Activity[1];
        EditProfile edit = openEditProfile(ownProfile);
        ((EditText) edit.findViewById(R.id.firstName)).setText("Naomi");
        ((EditText) edit.findViewById(R.id.phone)).setText("0509999999");

        edit.findViewById(R.id.aboutMeLayout).performClick();
        Intent aboutIntent = started(edit);
        TextLimit about = (TextLimit) launch(aboutIntent);
        ((TextView) about.findViewById(R.id.text)).setText("Vintage dresses and bags.");
        about.findViewById(R.id.barButton).performClick();
        // The bar button finishes TextLimit, whose result then returns to EditProfile with the
        // intent EditProfile started.
        assertTrue(about.isFinishing());
        returnResult(edit, aboutIntent, about);

        pause();
        edit.findViewById(R.id.birthDateLayout).performClick();
        DatePickerDialog[] shown = new DatePickerDialog[1];
        // The assignment inside the condition keeps the fragment found under EditProfile.DPD_TAG
        // for use once its dialog is showing.
        waitUntil(() -> (shown[0] = (DatePickerDialog) edit.getFragmentManager().findFragmentByTag(EditProfile.DPD_TAG)) != null
                && shown[0].getDialog() != null && shown[0].getDialog().isShowing());
        DatePickerDialog picker = shown[0];
        // Calendar.MAY is month index 4, which the field shows as 05 in 17/05/1990.
        picker.onDayOfMonthSelected(1990, Calendar.MAY, 17);
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
        assertEquals("17/05/1990", ((TextView) edit.findViewById(R.id.birthDate)).getText().toString());

        pause();
        edit.findViewById(R.id.genderLayout).performClick();
        choose("Male");

        pause();
        edit.findViewById(R.id.circlePicture).performClick();
        choose("Select existing photo");
        waitUntil(() -> shadowOf(edit).getLastRequestedPermission() != null);
        String[] storage = shadowOf(edit).getLastRequestedPermission().requestedPermissions;
        // Every permission EditProfile asked for is granted to the application, then its callback
        // gets a two-entry, all-granted result.
        shadowOf(edit.getApplication()).grantPermissions(storage);
        edit.onRequestPermissionsResult(shadowOf(edit).getLastRequestedPermission().requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent gallery = started(edit);
        assertEquals(MultiPhotosSelect.class.getName(), gallery.getComponent().getClassName());
        // A real 8 by 8 JPEG is written in the cache directory, and its path goes back as the
        // gallery result.
        File cropped = new File(edit.getCacheDir(), "cropped.jpg");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("photoPath", cropped.getPath()).putExtra("photoPosition", 0));

        pause();
        edit.findViewById(R.id.barButton).performClick();
        waitUntil(edit::isFinishing);
        JsonObject user = Store.user(Store.SELLER_ID), miniUser = user.getAsJsonObject("miniUser");
        assertEquals("Naomi", miniUser.get("firstName").getAsString());
        assertEquals("Vintage dresses and bags.", user.get("about").getAsString());
        assertEquals("0509999999", user.get("phoneNumber").getAsString());
        // Male, chosen above, is stored as gender 0.
        assertEquals(0, user.get("gender").getAsInt());
        Calendar birthDate = Calendar.getInstance();
        // Only the year is checked, read back in the default time zone from the stored
        // milliseconds.
        birthDate.setTimeInMillis(user.get("birthDate").getAsLong());
        assertEquals(1990, birthDate.get(Calendar.YEAR));
        // The picture URL is checked only for containing upload-.
        assertTrue(miniUser.getAsJsonObject("media").get("url").getAsString().contains("upload-"));
        // My profile reloads on BROADCAST_UPDATE_PROFILE. Robolectric keeps a window hidden once it has started another
        // screen, so the reloaded header row is read rather than drawn.
        waitUntil(() -> "Naomi".equals(((User) ((ViewProfile) ownProfile[0]).data.get(0).getObject()).getMiniUser().getFirstName()));
        // Checking the about text too shows the whole header user was reloaded, not just the name.
        assertEquals("Vintage dresses and bags.", ((User) ((ViewProfile) ownProfile[0]).data.get(0).getObject()).getAbout());
    }

    @Test
    public void invalidNameShowsItsMessageAndDeletedPictureIsSaved() {
        EditProfile edit = openEditProfile(new Activity[1]);
        ((EditText) edit.findViewById(R.id.lastName)).setText("L");
        edit.findViewById(R.id.barButton).performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(views(message.getWindow().getDecorView(), TextView.class).stream().anyMatch(view -> view.getText().toString().equals("Name is invalid")));
        assertFalse(edit.isFinishing());

        message.dismiss();
        ((EditText) edit.findViewById(R.id.lastName)).setText("Levi");
        pause();
        edit.findViewById(R.id.circlePicture).performClick();
        // Choosing Delete on the picture and then saving must remove media from the seller's mini
        // user.
        choose("Delete");
        pause();
        edit.findViewById(R.id.barButton).performClick();
        waitUntil(edit::isFinishing);
        assertFalse(Store.miniUser(Store.SELLER_ID).has("media"));
    }
}
