/*
 * Checks under Robolectric that VoteToApp.OpenVotePage asks the given activity to start an edit
 * intent for the store link, aimed at the given store package, by reading the intent the
 * activity's shadow recorded.
 */
package com.Obnerel.UtilityPlugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoteToAppTest {

    @Test
    public void opensTheEditPageOfTheLinkInTheGivenStore() {
        Activity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        // The activity is the third argument, and any intent it starts is recorded on its shadow,
        // so getNextStartedActivity can return it.
        VoteToApp.OpenVotePage("market://details?id=com.example.game", "com.example.store", unity);

        Intent intent = shadowOf(unity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.game"), intent.getData());
        assertEquals("com.example.store", intent.getPackage());
    }
}
