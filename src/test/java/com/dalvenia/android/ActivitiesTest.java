/*
 * Opens each of the app's own manifest activities under Robolectric with a seller signed up and
 * one shared set of extras. Each RuntimeException is collected instead of stopping at the first,
 * so one run lists every screen that fails.
 */
package com.dalvenia.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.dalvenia.android.chatroom.ChatRoom;
import com.dalvenia.android.paypal.PayPalWebConfig;
import com.dalvenia.android.signup.SignUpObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Every activity of the manifest opens: its layout inflates and binds with the resources it names. */
public class ActivitiesTest extends AppTest {

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        signUp(Store.user(Store.SELLER_ID));
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : context().getPackageManager()
                .getPackageInfo(context().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // Manifest entries outside the app's package belong to libraries and are not opened.
            if (!info.name.startsWith("com.dalvenia.android.")) {
                continue;   // the libraries' own activities
            }
            // This sits outside the try, so a manifest name that is not an Activity class fails
            // the whole test instead of being listed.
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            // the screens that can't open without what their openers hand them
            Intent intent = new Intent(context(), type).putExtra("extraChatRoom", new ChatRoom())
                    .putExtra("extraPayPalWebConfig", new PayPalWebConfig()).putExtra("extraSignUpObject", new SignUpObject())
                    .putExtra("extraFileObjectMap", "{}");
            try {
                // setup creates, starts, resumes and shows the activity, so layout inflation and
                // binding all run here.
                Robolectric.buildActivity(type, intent).setup();
            } catch (RuntimeException e) {
                failed.add(info.name + ": " + e);
            }
        }
        // Comparing with an empty list puts every collected failure in the assertion message.
        assertEquals(List.of(), failed);
    }
}
