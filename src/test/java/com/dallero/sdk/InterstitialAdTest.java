/*
 * Checks that with an interval of 3, showInterstitialAd returns true only on calls 3 and 6 of six.
 * Only those two calls fetch an ad from the server.
 */
package com.dallero.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dallero.sdk.ADView.Dallero;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InterstitialAdTest extends AdSdkTestBase {

    @Test
    public void anAdIsShownOnEveryIntervalthCall() {
        initialize(TOKEN);
        Dallero.setAdShowInterval(unity, 3);

        List<Boolean> shown = new ArrayList<>();
        for (int call = 1; call <= 6; call++) {
            boolean show = Dallero.showInterstitialAd(unity, 0, true, listener);
            shown.add(show);
            if (show) {
                // Each call that shows an ad starts the ad screen. The test waits for that start,
                // which also clears the recorded intent before the next call.
                await(() -> shadowOf(unity).getNextStartedActivity() != null);
            }
        }

        assertEquals(Arrays.asList(false, false, true, false, false, true), shown);
        assertEquals(2, server.received("api/getad").size());
    }
}
