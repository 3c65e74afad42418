/*
 * Drives the sign-up form end to end under Robolectric against the stub backend's Store. The
 * helper signUp() walks from Splash to AppDescription and then starts SignUp with a SignUpObject
 * carrying a Google verification and a preselected country, which is the state both tests begin
 * from. The first test fills every field. It routes the photo through the storage permission
 * request, MultiPhotosSelect and CropPhoto, picks a country in Countries, and then checks the new
 * user, its uploaded image and its identity in Store. The second test leaves the email empty and
 * checks that the form only marks the field and creates no user. Store is read while holding the
 * Store.class monitor.
 */
package com.dalvenia.android.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Splash;
import com.dalvenia.android.camera.CropPhoto;
import com.dalvenia.android.camera.MultiPhotosSelect;
import com.dalvenia.android.objects.Country;
import com.dalvenia.android.settings.Countries;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import stubserver.Store;

/**
 * Job: complete the new-account form. SignUp is started with the intent AppDescription builds for a new Google
 * account without a photo (that opener has its own test); the photo comes from the device's photos through the crop
 * screen, the country from Countries (getCountries), and signUp creates the user.
 */
public class SignUpTest extends AppTest {
    /**
     * The storage permissions the photo picker asks for. The same array is both granted to the
     * application and passed back as the request's answer, so the two stay in step.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Splash (which saves onStartUp's Configuration) → AppDescription, then SignUp as AppDescription opens it. */
    private static SignUp signUp() {
        // The AppDescription that next() returns is not used. SignUp is started directly with the
        // extra that AppDescription would put on it.
        next(start(Splash.class, null));
        // The extra that AppDescription builds for a new Google account: a verification type and
        // id, and a country that the form shows until another one is chosen.
        SignUpObject signUpObject = new SignUpObject().setVerification(new VerificationObject(SignUpUtilities.TYPE_GOOGLE, "117000000000000000077"))
                .setCountry(new Country().setId(1).setIso("IL").setName("Israel").setPhoneCode("972"));
        // "extraSignUpObject" is the key SignUp reads its prefilled data from, so it must match
        // exactly.
        return start(SignUp.class, new Intent(context(), SignUp.class).putExtra("extraSignUpObject", signUpObject));
    }

    @Test
    public void theCompletedFormCreatesTheUserWithTheCroppedPhotoAndEndsSignUp() throws Exception {
        SignUp signUp = signUp();
        ((EditText) signUp.findViewById(R.id.firstName)).setText("Maya");
        ((EditText) signUp.findViewById(R.id.lastName)).setText("Katz");
        ((EditText) signUp.findViewById(R.id.email)).setText("maya.katz@mail.example");

        pause();
        signUp.findViewById(R.id.genderLayout).performClick();
        choose("Female");
        // The gender label is checked by polling rather than read once, since the choice is
        // applied after the dialog's tap.
        waitUntil(() -> ((TextView) signUp.findViewById(R.id.gender)).getText().toString().equals("Female"));

        // A photo of the device: the picker (MultiPhotosSelect, its media store is empty here) opens the crop screen on
        // it as below, and hands its result back to SignUp as its own.
        pause();
        signUp.findViewById(R.id.uploadProfilePicture).performClick();
        choose("Select existing photo");
        // The tap only requests the permissions. The test waits for that request so it can answer
        // it with the request code SignUp actually used.
        waitUntil(() -> shadowOf(signUp).getLastRequestedPermission() != null);
        // Permissions are granted at the application first, so SignUp's own permission checks
        // agree with the answer delivered next.
        shadowOf(signUp.getApplication()).grantPermissions(STORAGE);
        signUp.onRequestPermissionsResult(shadowOf(signUp).getLastRequestedPermission().requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // After the grant, SignUp must have started the picker, and the intent it started carries
        // the extras that are forwarded to the crop screen.
        Intent picker = started(signUp);
        assertEquals(MultiPhotosSelect.class.getName(), picker.getComponent().getClassName());
        // The picker itself is not run. A 320 by 240 JPEG is written to the public DCIM folder and
        // handed to CropPhoto with the picker intent's photoType, photoRatio and photoPosition, or
        // -1 where one is absent.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IMG_0001.jpg");
        photo.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CropPhoto crop = start(CropPhoto.class, new Intent(context(), CropPhoto.class).putExtra("photoName", photo.getPath())
                .putExtra("photoType", picker.getIntExtra("photoType", -1)).putExtra("photoRatio", picker.getIntExtra("photoRatio", -1))
                .putExtra("photoPosition", picker.getIntExtra("photoPosition", -1)));
        CropImageView cropImageView = crop.findViewById(R.id.cropImageView);
        // Tapping before the image has loaded and usePhoto is enabled would leave nothing to crop.
        waitUntil(() -> cropImageView.getDrawable() != null && crop.findViewById(R.id.usePhoto).isEnabled());
        tap(crop.findViewById(R.id.usePhoto));
        // CropPhoto's result is delivered to SignUp as the answer to the picker intent it started.
        returnResult(signUp, picker, crop);

        // Country: Countries lists getCountries' page and returns the one tapped.
        pause();
        signUp.findViewById(R.id.countryLayout).performClick();
        Intent countriesIntent = started(signUp);
        Countries countries = (Countries) launch(countriesIntent);
        ListView list = countries.findViewById(R.id.listView);
        // The adapter count is 5 only once the page has loaded: the header, three countries and
        // the footer.
        waitUntil(() -> list.getAdapter().getCount() == 5);   // header, three countries, footer
        // Position 2 is the second country, because the header takes position 0.
        list.performItemClick(null, 2, 2);
        countries.onBackPressed();
        returnResult(signUp, countriesIntent, countries);
        assertEquals("United States", ((TextView) signUp.findViewById(R.id.country)).getText().toString());

        pause();
        signUp.findViewById(R.id.continueLayout).performClick();
        // SignUp finishing is the sign that the user was created; the stored user id is read only
        // after that.
        waitUntil(signUp::isFinishing);
        long id = MySharedPreferences.getUserId(context());
        assertTrue(MySharedPreferences.isSignUpProcessEnds(context()));
        synchronized (Store.class) {
            JsonObject user = Store.user(id);
            assertEquals("Maya", user.getAsJsonObject("miniUser").get("firstName").getAsString());
            // Choosing "Female" must be stored as gender 1.
            assertEquals(1, user.get("gender").getAsInt());
            assertEquals("US", user.getAsJsonObject("originCountry").get("iso").getAsString());
            String url = user.getAsJsonObject("miniUser").getAsJsonObject("media").get("url").getAsString();
            // The media URL begins with Store.MEDIA_URL. Stripping that prefix gives the key under
            // which Store.files holds the uploaded bytes.
            BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(Store.files.get(url.substring(Store.MEDIA_URL.length())).bytes));
            // The 320 by 240 source comes back 240 by 240: the square takes the shorter side.
            assertEquals(240, uploaded.getWidth());   // cropped square
            assertEquals(240, uploaded.getHeight());
            // The identity key is "5:" followed by the verification id given to SignUp, and it
            // must resolve to the user just created.
            assertEquals(id, (long) Store.identities.get("5:117000000000000000077"));
        }
    }

    @Test
    public void anEmptyEmailShowsTheFormMessageAndSendsNothing() {
        SignUp signUp = signUp();
        ((EditText) signUp.findViewById(R.id.firstName)).setText("Maya");
        ((EditText) signUp.findViewById(R.id.lastName)).setText("Katz");
        signUp.findViewById(R.id.continueLayout).performClick();
        waitUntil(() -> texts(signUp).contains("One or more details are missing or invalid."));
        // The missing email is marked by turning its hint to the tertiary colour.
        assertEquals(signUp.getResources().getColor(R.color.color_tertiary), ((EditText) signUp.findViewById(R.id.email)).getCurrentHintTextColor());
        assertFalse(signUp.isFinishing());
        synchronized (Store.class) {
            // Store still holds 3 users, so continuing created none.
            assertEquals(3, Store.users.size());
        }
    }
}
