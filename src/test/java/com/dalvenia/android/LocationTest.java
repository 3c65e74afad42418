package com.dalvenia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;


import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Store;

/**
 * The location permission and service. Robolectric's permission and location shadows stand in for the
 * device. Play services can't be had, so Main's GoogleApiClient is never built (Play services is reported missing,
 * and its error dialog shows); the fix the fused provider would hand Main's LocationListener is handed to it here.
 */
public class LocationTest extends AppTest {
    private static final String[] FINE = {Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void mainAsksForThePermissionAndKeepsTheFixTheFeedsSend() {
        Main main = startMain(Store.SELLER_ID);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(FINE, request.requestedPermissions);

        shadowOf(main.getApplication()).grantPermissions(FINE);
        main.onRequestPermissionsResult(1, FINE, new int[]{PackageManager.PERMISSION_GRANTED});
        Location fix = new Location("fused");
        fix.setLatitude(32.0853);
        fix.setLongitude(34.7818);
        main.onLocationChanged(fix);
        assertEquals(32.0853, MySharedPreferences.getLatLng(context()).latitude, 1e-9);
        assertEquals(34.7818, MySharedPreferences.getLatLng(context()).longitude, 1e-9);
    }

    @Test
    public void locationCheckerStaysUntilThePermissionAndTheServiceAreOn() {
        LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocationChecker checker = start(LocationChecker.class, null);
        assertArrayEquals(FINE, shadowOf(checker).getLastRequestedPermission().requestedPermissions);
        assertNotNull(text(checker, checker.getString(R.string.enable_location_permission)));

        shadowOf(checker.getApplication()).grantPermissions(FINE);
        checker.onRequestPermissionsResult(1, FINE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(text(checker, checker.getString(R.string.enable_location_service)));
        assertFalse(checker.isFinishing());

        // the system's PROVIDERS_CHANGED reaches LocationServiceChangedReceiver, whose broadcast closes the checker
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        waitUntil(checker::isFinishing);
    }
}
