/*
 * Drives the place picker and the products map under Robolectric against the stub Store, and
 * checks what the app writes back to the Store's user record. Each place test taps a row of
 * PickPlace's list by its long description through tapPlace, then reads the saved place through
 * placeOf. The first test starts from the Feed tab and follows the picked result back into Main
 * and its feeds. The next two sign up and start PickPlace alone, so only its own result and the
 * Store are checked. The last opens ProductsMap and checks its list and the pages it asked for.
 */
package com.dalvenia.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvenia.android.LocationChecker;
import com.dalvenia.android.Main;
import com.dalvenia.android.Primary;
import com.dalvenia.android.R;
import com.dalvenia.android.places.Place;
import com.dalvenia.android.places.PickPlace;
import com.dalvenia.android.product.ProductUtilities;
import com.dalvenia.android.product.ProductsMap;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.Store;

/** The marketplace place (listed, nearby behind LocationChecker, or found through Google) and the products
 *  map. */
public class PlacesTest extends FeedScreens {

    /** Taps the place row showing this text. */
    private static void tapPlace(ListView places, String text) {
        // rows(places) is read again on every pass, so the loop sees the list as it stands then;
        // each row's object is cast to Place, so a row holding any other object throws
        // ClassCastException.
        for (int i = 0; i < rows(places).size(); i++) {
            Place place = (Place) rows(places).get(i).getObject();
            if (text.equals(place.getLongDescription())) {
                // The same index serves as both position and id of the click, and the method
                // returns at the first match, so if two rows share the text only the first is
                // tapped.
                places.performItemClick(rowView(places, i), i, i);
                return;
            }
        }
        // Failing with the text asked for stops the test here instead of letting it go on with
        // nothing tapped.
        throw new AssertionError("no place " + text);
    }

    /**
     * The copy is taken while holding the Store lock, so the caller reads its fields afterwards
     * without sharing the object the stub server writes to; a user with no place field has
     * getAsJsonObject return null and deepCopy then throws NullPointerException.
     */
    private static JsonObject placeOf(long userId) {
        synchronized (Store.class) {
            return Store.user(userId).getAsJsonObject("place").deepCopy();
        }
    }

    @Test
    public void aPlacePickedFromTheFeedIsSavedShowsItsBadgeAndTheFeedsReloadForIt() {
        Main main = startMain(Store.BUYER_ID);
        Fragment feed = openTab(main, Primary.TAB_FEED);
        // Both first pages of For You must have been asked for before the tap, so the later count
        // of three requests proves a reload rather than the first load.
        waitUntil(() -> pagesAsked("getLobbyFeed").equals(List.of(1, 2)));
        feed.getView().findViewById(R.id.placeLayout).performClick();
        // The intent Main started is launched as PickPlace, and returnResult gives PickPlace's
        // result back to Main through that same intent.
        Intent opened = started(main);
        PickPlace pick = (PickPlace) launch(opened);
        ListView places = pick.findViewById(R.id.listView);
        waitUntil(() -> rows(places).size() == 6);   // anywhere, nearby, and the four listed places
        tapPlace(places, "Haifa, Israel");
        returnResult(main, opened, pick);
        // The place is read from the Store, so this checks that the pick reached the server and
        // not only the screen.
        assertEquals("Haifa", placeOf(Store.BUYER_ID).get("shortDescription").getAsString());
        waitUntil(() -> feed.getView().findViewById(R.id.badgeLayout).getVisibility() == View.VISIBLE);
        // For You and Explore reload; nothing is for sale near Haifa.
        waitUntil(() -> pagesAsked("getLobbyFeed").size() == 3 && pagesAsked("getExploreFeed").contains(1));
        ViewPager feedPages = views(feed.getView(), ViewPager.class).get(0);
        // The For You fragment is taken from the feed pager's adapter by its tab index, the same
        // way FeedTest reaches it.
        ListView forYou = list(((FeedTabAdapter) feedPages.getAdapter()).getItem(Feed.TAB_FEED_FOR_YOU));
        waitUntil(() -> titles(forYou).isEmpty());
    }

    @Test
    public void nearbyWaitsForTheLocationPermissionAndServiceThroughLocationChecker() {
        // Signing up without starting Main lets PickPlace be built on its own; its controller is
        // kept so the test can pause and resume it after the checker finishes.
        signUp(Store.user(Store.BUYER_ID));
        ActivityController<PickPlace> controller = Robolectric.buildActivity(PickPlace.class).setup();
        PickPlace pick = controller.get();
        ListView places = pick.findViewById(R.id.listView);
        waitUntil(() -> rows(places).size() == 6);
        LocationManager locations = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // Location is turned off before the tap, so once the permission is granted the checker has
        // to move on to its second state and wait for the service.
        shadowOf(locations).setLocationEnabled(false);
        tapPlace(places, "Near me");
        LocationChecker checker = (LocationChecker) next(pick);
        assertEquals("Location permission is off", ((TextView) checker.findViewById(R.id.title)).getText().toString());

        shadowOf(checker.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted on the shadow application first, then the result is delivered
        // with 0, PackageManager.PERMISSION_GRANTED, so the handler sees the permission held.
        checker.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        assertEquals("Location is off", ((TextView) checker.findViewById(R.id.title)).getText().toString());
        shadowOf(locations).setLocationEnabled(true);
        context().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));   // as the system does
        waitUntil(checker::isFinishing);

        controller.pause().resume();   // back on PickPlace, nearby is set now
        waitUntil(pick::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals(1, placeOf(Store.BUYER_ID).get("type").getAsInt());
    }

    @Test
    public void aGooglePlaceIsResolvedToItsCoordinatesBeforeItIsSaved() {
        signUp(Store.user(Store.BUYER_ID));
        // Started with no intent of its own, PickPlace relies on the signed-up user alone.
        PickPlace pick = start(PickPlace.class, null);
        ListView places = pick.findViewById(R.id.listView);
        waitUntil(() -> rows(places).size() == 6);
        // PickPlace keeps its search row hidden; typing in its field is what shows Google's places.
        ((EditText) pick.findViewById(R.id.search)).setText("jerus");
        // Typing replaces the six listed rows with the search's results, here one row.
        waitUntil(() -> rows(places).size() == 1);
        tapPlace(places, "Jerusalem, Israel");
        waitUntil(pick::isFinishing);
        JsonObject saved = placeOf(Store.BUYER_ID);
        // The coordinates are compared with a tolerance of 1e-6, since they come back as doubles
        // through JSON.
        assertEquals(3, saved.get("type").getAsInt());
        assertEquals(31.7683, saved.get("latitude").getAsDouble(), 1e-6);
        assertEquals(35.2137, saved.get("longitude").getAsDouble(), 1e-6);
    }

    @Test
    public void theProductsMapListsTheItemsForSale() {
        Main main = startMain(Store.SELLER_ID);
        ProductUtilities.openProductsMap(main);   // the map's opener, which nothing in the app calls
        ProductsMap map = (ProductsMap) next(main);
        RecyclerView items = map.findViewById(R.id.recyclerView);
        // Three items must reach the RecyclerView's adapter, the full count of products for sale
        // in the Store.
        waitUntil(() -> items.getAdapter().getItemCount() == 3);
        // Only page 1 was asked for, so three items fit on the first page and no further page was
        // requested.
        assertEquals(List.of(1), pagesAsked("getProducts"));
        // The served play-services-maps shows its "no Google Play services" view and never calls getMapAsync back,
        // so no marker is added.
        assertNotNull(map.getFragmentManager().findFragmentById(R.id.googleMap));
        assertTrue(texts(map).contains("Red summer dress"));
    }
}
