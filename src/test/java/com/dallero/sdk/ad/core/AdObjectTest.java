/*
 * Checks how AdObject.parseAd fills its fields from a JSON response string: under code 2001 the ad
 * fields are read one by one, and a key that is missing or can't be read as its field's type
 * leaves only that field at its default. Under code 4002 only the response code, message and date
 * are kept.
 */
package com.dallero.sdk.ad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdObjectTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aMissingKeyLeavesOnlyItsFieldAtTheDefault() {
        AdObject ad = new AdObject().parseAd(context,
                "{\"responseCode\":2001,\"responseMessage\":\"SUCCESS\",\"id\":7,\"type\":1,\"endPic\":null,\"name\":\"Ad\",\"actionType\":\"x\"}\n");

        assertEquals(7, ad.getId());
        assertEquals(1, ad.getAdType());
        assertEquals("Ad", ad.getAdvName());
        // actionType was sent as the string "x", which is not a number, so it stays 0 while id,
        // type and name on either side of it are still read.
        assertEquals(0, ad.getActionType());
        assertEquals(0, ad.getBid());
        assertNull(ad.getAdvLink());
    }

    @Test
    public void anotherCodeGivesOnlyTheSharedFields() {
        AdObject ad = new AdObject().parseAd(context,
                "{\"responseCode\":4002,\"responseMessage\":\"NO Ad\",\"date\":\"2026/12/13\",\"id\":7}");

        assertEquals(4002, ad.getResponseCode());
        assertEquals("NO Ad", ad.getResponseMessage());
        assertEquals("2026/12/13", ad.getDate());
        // id 7 is in the JSON, but a non-success code skips the ad fields, so it stays at 0.
        assertEquals(0, ad.getId());
    }
}
