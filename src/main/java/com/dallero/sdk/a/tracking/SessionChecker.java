/*
 * Runs the launch-time housekeeping for tracked app packages on a registered device.
 * recordDailyLaunch hands today's date to AdDatabase for expiry. dispatchPending reports the one
 * pending package to AdManager once it is old enough. With nothing pending, it marks stored
 * uninstalled packages that are now present on the device as installed.
 */
package com.dallero.sdk.a.tracking;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import com.dallero.sdk.a.network.AdManager;
import com.dallero.sdk.storage.AdDatabase;
import com.dallero.sdk.storage.DateUtils;
import com.dallero.sdk.storage.PackageRecord;

public class SessionChecker {
    /**
     * Passes today's date, as a yyyyMMdd integer, to the package database.
     */
    public static void recordDailyLaunch(final Context context) {

        // current date:
        final java.util.Date date = new java.util.Date();
        final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        final String stringDate = format.format(date);
        final int currentDate = Integer.parseInt(stringDate);
        //integer , example  19990315 <-- 1999.03.15
        new AdDatabase(context).removeExpiredPackages(currentDate);
    }

    /**
     * A record is stale when the second element of DateUtils.splitDuration, taken between its
     * creation time and now, exceeds 6. Creation text that can't be parsed means not stale.
     */
    private static boolean isStale(final PackageRecord pendingRecord) {
        // This pattern must match the format of getCreatedAt or parsing fails; HH is the 24-hour
        // clock.
        final SimpleDateFormat format = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
        final String now = format.format(new java.util.Date());
        final String createdAt = pendingRecord.getCreatedAt();
        try {
            final java.util.Date d1 = format.parse(createdAt);
            final java.util.Date d2 = format.parse(now);

            final long[] duration = DateUtils.splitDuration(d1, d2);
            return duration[1] > 6L;
        } catch (final ParseException e) {
            return false;
        } catch (final NullPointerException e) {
            return isDayPassed(pendingRecord);
        }
    }

    public static void dispatchPending(final Context context) {
        final AdDatabase database = new AdDatabase(context);
        final PackageRecord pendingRecord = database.findPendingPackage();
        if (pendingRecord != null) {
            if (SessionChecker.isStale(pendingRecord)) {
                // An installed package whose install hasn't been sent is reported as an install.
                // Every other stale case, including one already sent, is reported as an uninstall.
                if (pendingRecord.getInstalled() == 1 && pendingRecord.getInstallSent() == 0) {
                    AdManager.reportInstall(context, pendingRecord);
                } else {
                    AdManager.reportUninstall(context, pendingRecord);
                }
            }
        } else {
            final List<PackageRecord> packageRecords = database.getUninstalledPackages();
            for (final PackageRecord packageRecord : packageRecords) {
                //find out whether the package is installed on this device; if so, mark it as installed.
                final String packageName = packageRecord.getPackageName();
                try {
                    // getApplicationInfo throws NameNotFoundException when the package isn't on
                    // the device, which skips markInstalled and leaves the record unchanged.
                    context.getPackageManager().getApplicationInfo(packageName, 0);
                    database.markInstalled(packageRecord.getId());
                } catch (final PackageManager.NameNotFoundException ignored) {
                    Log.e("ADSDK", "<<<------ Exception on Ad : Error 21100 ------>>>");
                } catch (final Exception e) {
                    Log.e("ADSDK", "<<<------ Exception on Ad : Error 15111 ------>>>");
                }
            }
        }
    }

    private static boolean isDayPassed(final PackageRecord record) {
        final java.util.Date date = new java.util.Date();
        final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        final String stringDate = format.format(date);
        final int currentDate = Integer.parseInt(stringDate);
        //integer , example  19990315 <-- 1999.03.15
        final int storedDate = record.getDate();
        // yyyyMMdd integers order the same way as the days they name because the year digits lead,
        // so any later day gives a positive difference, even across months or years.
        return currentDate - storedDate > 0;
    }
}
