/*
 * Tests the DalleroUnity entry points, which take a game object name and a method name. Results
 * come back as UnityPlayer messages logged as "object.method(n)", where n is the ADResult ordinal.
 * The integer ad type passed in reaches the server as adType one lower, so 1 becomes "0" and 2
 * becomes "1".
 */
package com.dallero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dallero.sdk.storage.PreferenceStore;
import com.dallero.unitysdk.DalleroUnity;

import org.junit.Test;

public class DalleroUnityTest extends AdSdkTestBase {

    @Test
    public void eachResultReachesTheCallersGameObjectAsItsOrdinal() {
        DalleroUnity.initialize(TOKEN);
        // DalleroUnity takes no activity, yet the device id is read from the test's Unity
        // activity.
        await(() -> PreferenceStore.getDeviceId(unity) != -1);

        DalleroUnity.isAdAvailable("Ads", "OnAdAvailable", 1);
        await(() -> unityMessages().contains("Ads.OnAdAvailable(5)"));
        assertEquals("0", server.received("api/getad").get(0).get("adType"));

        DalleroUnity.showInterstitialAd("Ads", "OnInterstitial", 2, true);
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it found.
        await(() -> (started[0] = shadowOf(unity).getNextStartedActivity()) != null);
        assertEquals("1", server.received("api/getad").get(1).get("adType"));

        // With the device id cleared, showAd answers at once, so its message is already logged
        // without any await.
        PreferenceStore.setDeviceId(unity, -1);
        DalleroUnity.showAd("Ads", "OnShowAd", 1, false);
        assertTrue(unityMessages().contains("Ads.OnShowAd(4)"));
    }
}
