/*
 * Drives ActionCall as a broadcast receiver. Each call of deliverTwice registers a fresh receiver
 * for one action, sends that action twice, and runs the main looper after each send so the
 * broadcast is delivered. Each test then compares what the listener collected and the show flag
 * kept in PreferenceStore. Terminal actions must report once and clear the flag. Success reports
 * once and keeps the flag, a completed view reports on every send, and the unregister action
 * reports nothing but clears the flag.
 */
package com.dallero.sdk.ADView.ADUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dallero.sdk.ADView.ADUtils.ADResultListener.ADResult;
import com.dallero.sdk.storage.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionCallTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by both tests and cleared at the start of every deliverTwice call. deliverTwice
     * returns this same list, so each result must be compared before the next call overwrites it.
     */
    private final List<ADResult> results = new ArrayList<>();

    /** Sends the action twice to a fresh receiver and gives what the listener heard. */
    private List<ADResult> deliverTwice(String action) {
        results.clear();
        // The flag is set to true before each delivery so the assertions can see whether this
        // action cleared it.
        PreferenceStore.setShowAd(app, true);
        // Receivers from earlier calls stay registered, but each one filters on its own action, so
        // only the new receiver hears this one.
        app.registerReceiver(new ActionCall(results::add), new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        for (int i = 0; i < 2; i++) {
            // Sending the action twice shows whether the receiver stops answering after its first
            // terminal action.
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results;
    }

    @Test
    public void eachTerminalActionGivesItsResultOnceAndClearsTheShowFlag() {
        String[][] actions = {
                {"com.dallero.sdk.AdView.no_ad_ready", "noAdReady"},
                {"com.dallero.sdk.AdView.no_ad_available", "noAdAvailable"},
                {"com.dallero.sdk.AdView.bad_token_used", "badTokenUsed"},
                {"com.dallero.sdk.AdView.internal_error", "internalError"},
                {"com.dallero.sdk.View.AD_CLICKED", "adClicked"},
                {"com.dallero.sdk.View.AD_CLOSED", "adImageClosed"},
                {"com.dallero.sdk.View.AD_CLOSED_ON_VIDEO_VIEW", "adVideoClosedOnView"},
                {"com.dallero.sdk.View.AD_CLOSED_AFTER_VIDEO_COMPLETED", "adVideoClosedAfterFulView"}};
        for (String[] pair : actions) {
            // Each action must give exactly one result even though it was sent twice. The action
            // string serves as the failure message.
            assertEquals(pair[0], Collections.singletonList(ADResult.valueOf(pair[1])), deliverTwice(pair[0]));
            assertEquals(pair[0], false, PreferenceStore.isShowAd(app));
        }
    }

    @Test
    public void successKeepsTheFlagACompletedViewKeepsListeningAndUnregisterIsSilent() {
        assertEquals(Collections.singletonList(ADResult.adAvailable), deliverTwice("com.dallero.sdk.AdView.response_success"));
        assertEquals(true, PreferenceStore.isShowAd(app));
        // Unlike the terminal actions, view_complete_ad is answered on both sends.
        assertEquals(Arrays.asList(ADResult.adViewCompletely, ADResult.adViewCompletely),
                deliverTwice("com.dallero.sdk.View.view_complete_ad"));
        assertEquals(Collections.emptyList(), deliverTwice("com.dallero.sdk.AdView.UNREGISTER"));
        assertEquals(false, PreferenceStore.isShowAd(app));
    }
}
