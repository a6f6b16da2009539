package com.dallero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertEquals(1, PreferenceStore.getDeviceId(unity));
        assertTrue(ResourceFiles.getFile(unity, ResourceFiles.fontFileName).length() > 0);
        Map<String, String> registration = server.received("api/v1/setdeviceid").get(0);
        assertEquals("robolectric", registration.get("model"));
    }
}
