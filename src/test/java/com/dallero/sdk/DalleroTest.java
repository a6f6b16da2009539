/*
 * Tests Dallero.initialize against the local ad server. It stores the token, unpacks the resource
 * files and registers the device. When coarse location and the network provider are available, it
 * stores the latitude of the first fix and then removes its location listener.
 */
package com.dallero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dallero.sdk.ADView.Dallero;
import com.dallero.sdk.storage.PreferenceStore;
import com.dallero.sdk.storage.ResourceFiles;

import org.junit.Test;

import java.util.Map;

public class DalleroTest extends AdSdkTestBase {

    @Test
    public void initializeStoresTheTokenUnpacksTheResourcesAndRegistersTheDevice() {
        initialize(TOKEN);

        assertEquals(TOKEN, PreferenceStore.getToken(unity));
        // The test server hands out device id 1. AdSdkTestBase.initialize waits until the id is no
        // longer -1.
        assertEquals(1, PreferenceStore.getDeviceId(unity));
        assertTrue(ResourceFiles.getFile(unity, ResourceFiles.fontFileName).length() > 0);
        Map<String, String> registration = server.received("api/v1/setdeviceid").get(0);
        // Robolectric's device model is "robolectric", and that value arrives in the
        // registration's model field.
        assertEquals("robolectric", registration.get("model"));
    }

    @Test
    public void theNetworkLocationIsStoredAndItsListenerLetGo() {
        shadowOf(unity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) unity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        initialize(TOKEN);

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(35.7);
        here.setLongitude(51.4);
        shadowOf(locations).simulateLocation(here);
        // Idling the main looper delivers the simulated fix to the SDK's listener.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("35.7", PreferenceStore.getLat(unity));
        // No listener is left registered, so the first fix ends the updates.
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }
}
