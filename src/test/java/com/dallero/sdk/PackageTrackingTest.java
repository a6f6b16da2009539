/*
 * Tests how the SDK tracks advertised packages through AdDatabase rows. Install and removal
 * broadcasts mark matching rows and send install or removal reports.
 * SessionChecker.dispatchPending and a later initialize drop expired or fully reported rows and
 * send reports held back from earlier days. Rows are inserted directly with track. Broadcasts go
 * straight to ADsReceiver once the manifest is shown to route them there. One test shows that a
 * database written by the first schema version survives the upgrade.
 */
package com.dallero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dallero.sdk.ADView.ADsReceiver;
import com.dallero.sdk.ADView.Dallero;
import com.dallero.sdk.a.tracking.SessionChecker;
import com.dallero.sdk.storage.AdDatabase;
import com.dallero.sdk.storage.PackageRecord;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PackageTrackingTest extends AdSdkTestBase {

    /**
     * Today's date as a yyyyMMdd integer, the form the rows' date column holds.
     */
    private static final int TODAY = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));

    private AdDatabase database;

    /**
     * Adds one row for ad 101 with bid 40. The caller sets its date and its installed and removed
     * flags.
     */
    private void track(String packageName, int date, int installed, int removed) {
        PackageRecord record = new PackageRecord();
        record.setAdvId(101);
        record.setPackageName(packageName);
        record.setBid(40);
        record.setDate(date);
        record.setInstalled(installed);
        record.setRemoved(removed);
        // Reassigned on every call. The tests read through whichever instance was made last, and
        // all of them open the same database.
        database = new AdDatabase(unity);
        database.insertPackage(record);
    }

    /**
     * Delivers the system's broadcast to the receivers the manifest declares for it, as Android
     * does (Robolectric's own delivery ignores the manifest filter's data scheme).
     */
    private void broadcast(String action, String packageName) {
        // The package: data URI is what the manifest's filter matches on.
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        List<ResolveInfo> receivers = unity.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver, ADsReceiver, must be declared for this broadcast.
        assertEquals(1, receivers.size());
        assertEquals(ADsReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new ADsReceiver().onReceive(unity.getApplication(), intent);
    }

    @Test
    public void anInstalledTrackedPackageIsMarkedAndReported() {
        initialize(TOKEN);
        track("com.example.shop", TODAY, 0, 0);

        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.shop");
        // installSent becomes 1 once the install report has gone out.
        await(() -> database.findByPackageName("com.example.shop").getInstallSent() == 1);

        assertEquals(1, database.findByPackageName("com.example.shop").getInstalled());
        assertEquals("com.example.shop", server.received("api/v1/setinstallstat").get(0).get("installedPackageName"));
    }

    @Test
    public void aReportedRemovalDeletesTheRowAndOtherPackagesAreIgnored() {
        initialize(TOKEN);
        track("com.example.shop", TODAY, 1, 0);
        // A package with no row is ignored, so no install report is sent.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.other");

        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.shop");
        // The removal of an installed, tracked package is reported, and then its row is deleted.
        await(() -> database.findByPackageName("com.example.shop") == null);

        assertEquals("com.example.shop", server.received("api/v1/setremovestat").get(0).get("uninstallAppPack"));
        assertEquals(0, server.received("api/v1/setinstallstat").size());
    }

    @Test
    public void aLaterLaunchDropsExpiredRowsAndSendsAStalePendingReport() {
        initialize(TOKEN);
        // Three days old and never installed, so the launch drops it as expired.
        track("com.example.old", TODAY - 3, 0, 0);
        // Two days old, so it is kept with its date unchanged.
        track("com.example.recent", TODAY - 2, 0, 0);
        // Installed yesterday with no report sent yet, so the launch sends it.
        track("com.example.game", TODAY - 1, 1, 0);
        track("com.example.reported", TODAY, 0, 1);
        // Removed and already reported, so the launch deletes it.
        database.markRemoveSent(database.findByPackageName("com.example.reported").getId());

        // A second initialize on a registered device does not register again, as the single
        // setdeviceid request shows.
        Dallero.initialize(unity, TOKEN);
        await(() -> database.findByPackageName("com.example.game").getInstallSent() == 1);

        assertNull(database.findByPackageName("com.example.old"));
        assertNull(database.findByPackageName("com.example.reported"));
        assertEquals(TODAY - 2, database.findByPackageName("com.example.recent").getDate());
        assertEquals(1, server.received("api/v1/setdeviceid").size());
    }

    @Test
    public void aPackageTrackedBeforeAnUpgradeFromTheFirstVersionIsStillReported() {
        // Builds the ADWATCH database the way the first schema version laid it out, with one
        // pending row at version 1, before the SDK opens it.
        SQLiteDatabase first = unity.openOrCreateDatabase("ADWATCH", 0, null);
        first.execSQL("CREATE TABLE TABLE_PACKAGE_INSTALLED(KEY_ID INTEGER PRIMARY KEY, KEY_PACKAGE_NAME TEXT,"
                + " KEY_MULTIMEDIA_ID INTEGER, KEY_AD_ID INTEGER, KEY_DATE INTEGER, KEY_IS_INSTALLED INTEGER)");
        first.execSQL("INSERT INTO TABLE_PACKAGE_INSTALLED VALUES (1, 'com.example.shop', 0, 101, " + TODAY + ", 0)");
        first.setVersion(1);
        first.close();
        initialize(TOKEN);
        database = new AdDatabase(unity);

        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.shop");
        await(() -> database.findByPackageName("com.example.shop").getInstallSent() == 1);

        // A row carried over from the first version is reported with prizeEnable "false".
        assertEquals("false", server.received("api/v1/setinstallstat").get(0).get("prizeEnable"));
    }

    @Test
    public void aPendingReportWaitsUntilTheNextDay() {
        initialize(TOKEN);
        track("com.example.game", TODAY, 1, 0);
        // The row installed today is held back and not reported yet.
        SessionChecker.dispatchPending(unity);

        track("com.example.gone", TODAY - 1, 0, 1);
        // The removed row dated yesterday is due, so its report is sent and the row deleted.
        SessionChecker.dispatchPending(unity);
        // Background tasks run one after another, so a report of the same-day row would be in first.
        await(() -> database.findByPackageName("com.example.gone") == null);
        assertEquals(0, server.received("api/v1/setinstallstat").size());
        assertEquals(1, server.received("api/v1/setremovestat").size());
    }

    @Test
    public void withoutAPendingRowPackagesFoundOnTheDeviceAreMarkedInstalled() {
        // There is no initialize here, so the SDK has no registration. com.talvedor.tools is
        // expected to be present on the test device, and com.example.absent is not.
        track("com.talvedor.tools", TODAY, 0, 0);
        track("com.example.absent", TODAY, 0, 0);

        SessionChecker.dispatchPending(unity);

        // Only the package present on the device is marked installed.
        assertEquals(1, database.findByPackageName("com.talvedor.tools").getInstalled());
        assertEquals(0, database.findByPackageName("com.example.absent").getInstalled());
    }
}
