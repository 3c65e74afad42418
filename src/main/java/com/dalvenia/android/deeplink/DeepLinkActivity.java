/*
 * Receives a Firebase dynamic link and forwards it to the splash screen. onCreate applies the
 * app's configuration to the resources, sets the layout and starts Firebase. It then asks Firebase
 * for the link carried by the launching intent. When a non-empty link arrives, it wraps the link
 * in a DeepLink with only the link set and passes it to Utilities.openSplash. The activity
 * finishes after success, whether or not a link was found, and after failure.
 */
package com.dalvenia.android.deeplink;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;

public class DeepLinkActivity extends Activity {

    private Context context = DeepLinkActivity.this;        // Activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // apply the app's configuration
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(DeepLinkActivity.this),
                getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.deep_link_layout);

        FirebaseApp.initializeApp(DeepLinkActivity.this);

        // Both listeners are registered with this activity, so the Tasks API removes them when the
        // activity stops.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(DeepLinkActivity.this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri link = null;
                        if (pendingDynamicLinkData != null) {
                            link = pendingDynamicLinkData.getLink();

                            if(link != null && Utilities.isNotEmpty(link.toString())){

                                DeepLink deepLink = new DeepLink();

                                deepLink.setLink(link.toString());
                                Utilities.logCat("link: " + link.toString());
                                moveToNextScreen(deepLink);
                            }
                        }
                        // Finish runs whether or not a link was found, so this activity never
                        // stays on screen after the lookup.
                        finishDeepLinkActivity();
                    }
                })
                .addOnFailureListener(DeepLinkActivity.this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Utilities.logCat("getDynamicLink:onFailure", e);
                        finishDeepLinkActivity();
                    }
                });
    }

    /**
     * Opens the splash screen with the deep link
     * @param deepLink DeepLink object
     */
    public void moveToNextScreen(final DeepLink deepLink) {
        Utilities.openSplash(context, deepLink);
    }

    /***
     * Closes this activity
     */
    public void finishDeepLinkActivity() {
        finish();
    }
}
