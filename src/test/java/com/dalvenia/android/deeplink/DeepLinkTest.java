package com.dalvenia.android.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.Main;
import com.dalvenia.android.Splash;
import com.dalvenia.android.product.ProductInfo;
import com.dalvenia.android.profile.ViewProfile;
import com.dalvenia.android.signup.AppDescription;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import org.junit.Test;

import stubserver.Store;

/**
 * A shared link opens the app. The manifest routes the VIEW intent to DeepLinkActivity, whose Firebase
 * Dynamic Links call reads the link that Play services resolved and put in the intent (the extra the library
 * defines); Play services can't be had here, so the test hands the app that extra itself. Without it the library
 * asks Play services, which answers SERVICE_INVALID, and DeepLinkActivity only closes.
 */
public class DeepLinkTest extends AppTest {

    /** The intent a tap on the link hands the app once Play services has resolved it. */
    private static Intent linkTapped(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context().getPackageName());
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(link, link, 0, System.currentTimeMillis(), null, null),
                intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        return intent;
    }

    /** Follows the link from DeepLinkActivity, which the manifest resolves for it, to Splash. */
    private static Splash open(String link) {
        Intent tapped = linkTapped(link);
        ResolveInfo resolved = context().getPackageManager().resolveActivity(tapped, 0);
        assertEquals(DeepLinkActivity.class.getName(), resolved.activityInfo.name);
        Activity deepLinkActivity = launch(tapped.setClassName(context(), resolved.activityInfo.name));
        Splash splash = (Splash) next(deepLinkActivity);
        assertTrue(deepLinkActivity.isFinishing());
        return splash;
    }

    @Test
    public void aProductLinkOpensTheProduct() {
        signUp(Store.user(Store.BUYER_ID));
        Main main = (Main) next(open(Store.SITE + "p/101"));
        Intent product = started(main);
        assertEquals(ProductInfo.class.getName(), product.getComponent().getClassName());
        assertEquals(101, product.getLongExtra("extraProductId", -1));
    }

    @Test
    public void aProfileLinkOpensTheProfile() {
        signUp(Store.user(Store.BUYER_ID));
        Main main = (Main) next(open(Store.SITE + "u/1"));
        Intent profile = started(main);
        assertEquals(ViewProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(Store.SELLER_ID, profile.getLongExtra("extraMiniUserId", -1));
    }

    @Test
    public void theLinkOfAUserWhoHasNotSignedUpIsDropped() {
        Activity appDescription = next(open(Store.SITE + "p/101"));
        assertTrue(appDescription instanceof AppDescription);
        assertNull(appDescription.getIntent().getParcelableExtra("extraDeepLink"));
    }
}
