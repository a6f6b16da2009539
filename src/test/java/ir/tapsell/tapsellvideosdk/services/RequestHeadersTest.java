/*
 * Checks how RequestHeaders fills the device-imei header. The 15-digit numeric device id is used,
 * while a 10-digit id, an id with a letter or a denied phone-state permission fall back to the
 * IMEI generated by SharedPrefrencesHandler. After setDirect(true) the header ends in "direct".
 */
package ir.tapsell.tapsellvideosdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import ir.tapsell.tapsellvideosdk.VideoSdkTestBase;
import ir.tapsell.tapsellvideosdk.utils.SharedPrefrencesHandler;

import org.junit.Test;

public class RequestHeadersTest extends VideoSdkTestBase {

    @Test
    public void onlyALongNumericDeviceIdIsSentAsTheImei() {
        TelephonyManager telephony = (TelephonyManager) unity.getSystemService(Context.TELEPHONY_SERVICE);
        SharedPrefrencesHandler.getInstance(unity).setDeveloperKey("key");
        // Read once up front; every fallback case compares against this value, which holds only if
        // the generated IMEI stays the same across calls.
        String generated = SharedPrefrencesHandler.getInstance(unity).getGeneratedImei();

        shadowOf(telephony).setDeviceId("356938035643809");
        assertTrue(new RequestHeaders(unity).headers.get("device-imei").startsWith("356938035643809com.talvedor.tools"));

        // The first id is one digit short of 15 digits and the second has 15 characters but ends
        // in a letter; both must be rejected.
        for (String notAnImei : new String[]{"1234567890", "35693803564380A"}) {
            shadowOf(telephony).setDeviceId(notAnImei);
            assertTrue(notAnImei, new RequestHeaders(unity).headers.get("device-imei").startsWith(generated + "com.talvedor.tools"));
        }
        shadowOf(telephony).setReadPhoneStatePermission(false);
        assertTrue(new RequestHeaders(unity).headers.get("device-imei").startsWith(generated + "com.talvedor.tools"));

        // setDirect is static and takes a context; the next RequestHeaders built must end its
        // device-imei with "direct", checked through the last six characters.
        RequestHeaders.setDirect(true, unity);
        String imei = new RequestHeaders(unity).headers.get("device-imei");
        assertEquals("direct", imei.substring(imei.length() - 6));
    }
}
