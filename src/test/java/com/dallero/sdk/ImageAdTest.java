/*
 * Exercises the image ad screen. showAd asks the SDK to start ADView, and the test builds that
 * activity from the recorded intent. Clicking the picture opens the ad's store link, tracks the
 * package, reports the view with its share and bookmark state, and finishes the screen. The close
 * button finishes the screen and deletes the cached ad. A picture that cannot be loaded is
 * requested three times and no more.
 */
package com.dallero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallero.sdk.ADView.ADUtils.ADResultListener.ADResult;
import com.dallero.sdk.ADView.ADView;
import com.dallero.sdk.ADView.Dallero;
import com.dallero.sdk.a.network.AdManager;
import com.dallero.sdk.storage.AdDatabase;
import com.dallero.sdk.ui.ad.AdContentView;
import com.dallero.sdk.ui.ad.AdFooterView;
import com.dallero.sdk.util.StateStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Map;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ImageAdTest extends AdSdkTestBase {

    private Intent started;

    /**
     * Robolectric only records the intent, so the helper builds ADView from it to get the screen
     * the SDK would show.
     */
    private ADView showAd(int type) {
        Dallero.showAd(unity, type, true, listener);
        await(() -> (started = shadowOf(unity).getNextStartedActivity()) != null);
        assertEquals(ADView.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ADView.class, started).setup().get();
    }

    @Test
    public void aClickOnThePictureOpensTheActionRecordsTheInstallAndReportsTheView() {
        initialize(TOKEN);
        ADView adView = showAd(0);
        AdContentView content = find(adView.getWindow().getDecorView(), AdContentView.class);
        ImageView picture = content.getADImage().getAdImage();
        // The picture loads in the background, so the test waits until it holds a bitmap before
        // clicking.
        await(() -> picture.getDrawable() instanceof BitmapDrawable);
        AdFooterView footer = find(adView.getWindow().getDecorView(), AdFooterView.class);
        footer.getShare().performClick();
        footer.getBookmark().performClick();
        footer.getBookmark().performClick();
        // Two clicks toggle the bookmark back off. The third click leaves it on, which the report
        // shows as bookmarked "true".
        assertEquals(0, StateStore.getAdBookmarked(unity));
        footer.getBookmark().performClick();

        picture.performClick();
        // The stat report and the click result arrive separately, so the test waits for both.
        await(() -> server.received("api/v1/setstat").size() == 1 && results.contains(ADResult.adClicked));

        Intent opened = shadowOf(adView).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example.shop", opened.getDataString());
        // The share button's click earlier started a chooser wrapping an ACTION_SEND intent.
        Intent chooser = shadowOf(adView).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The clicked ad's package now has a tracking row.
        assertNotNull(new AdDatabase(unity).findByPackageName("com.example.shop"));
        assertTrue(adView.isFinishing());
        // The full view is reported before the click.
        assertEquals(Arrays.asList(ADResult.adViewCompletely, ADResult.adClicked), results);

        Map<String, String> report = server.received("api/v1/setstat").get(0);
        assertEquals("101", report.get("adId"));
        assertEquals("3", report.get("actionCode"));
        assertEquals("0", report.get("viewedPercent"));
        assertEquals("true", report.get("shared"));
        assertEquals("true", report.get("bookmarked"));
        assertEquals("false", report.get("muted"));
        // The view state in StateStore goes back to 0 some time after the screen closes.
        await(() -> StateStore.getAdView(unity) == 0);
    }

    @Test
    public void anUnreachablePictureIsAskedForAFewTimesOnly() {
        // Requests a picture the test server does not have.
        AdManager.loadImage(unity, System.getProperty("dallero.server") + "/img/missing.png", new ImageView(unity));
        await(() -> server.received("img/missing.png").size() == 3);

        // This await serves only as a 0.5 s pause that keeps the main looper running, so any
        // further retry would show up.
        long later = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > later);
        assertEquals(3, server.received("img/missing.png").size());
    }

    @Test
    public void aCachedAdIsCheckedAndShownAndClosed() {
        initialize(TOKEN);
        // Caching the ad first makes showAd take the cached path.
        Dallero.hasAvailableAd(unity, 0, listener);
        await(() -> results.contains(ADResult.adAvailable));

        ADView adView = showAd(0);
        // Showing a cached ad first asks the server whether ad 101 is still valid.
        assertEquals("101", server.received("api/checkValidity").get(0).get("adId"));
        // The close button is the first child of the content view's first child.
        ImageView close = (ImageView) ((ViewGroup) find(adView.getWindow().getDecorView(), AdContentView.class)
                .getChildAt(0)).getChildAt(0);
        close.performClick();
        await(() -> results.contains(ADResult.adImageClosed));

        assertTrue(adView.isFinishing());
        // Closing deletes the cached type-0 ad.
        assertEquals(null, new AdDatabase(unity).findAdvertisementByType(0));
    }
}
