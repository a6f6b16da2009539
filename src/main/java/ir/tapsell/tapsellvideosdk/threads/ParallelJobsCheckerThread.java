/*
 * Runs a background pass over the stored "parallel-jobs" checks and reports each satisfied one to
 * the server. startIfDue throttles launches through the static lastCheckTime. run parses each
 * ":::"-separated entry into a call-to-action id, a suggestion id, a predicate type and two data
 * tokens, and hands package-existence predicates to checkPackageThenReport. When an installed
 * package meets the minimum version, reportJobDone POSTs the two ids and, on success, removes
 * every entry for that suggestion through SharedPrefrencesHandler.removeParallelJob, so later
 * passes stop reporting it again.
 */
package ir.tapsell.tapsellvideosdk.threads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ir.tapsell.tapsellvideosdk.services.ServerAddresses;
import ir.tapsell.tapsellvideosdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapsellvideosdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapsellvideosdk.utils.SharedPrefrencesHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ParallelJobsCheckerThread extends Thread {
    /**
     * Shared by every instance. startIfDue writes it while holding the class lock, and run writes
     * it again without the lock.
     */
    private static Long lastCheckTime = 0L;
    /**
     * 20 * 1000 = 20000 ms between launches.
     */
    private static Long checkIntervalMillis = 20 * 1000l;
    private Context context;

    public ParallelJobsCheckerThread(Context context) {
        this.context = context;
    }

    /**
     * lastCheckTime starts at 0, so the first call always starts a thread. After a thread was
     * started at time t, the next one starts only from t + 20000 ms.
     */
    public static synchronized void startIfDue(Context context) {
        if (lastCheckTime + checkIntervalMillis <= new Date().getTime()) {
            lastCheckTime = new Date().getTime();
            new ParallelJobsCheckerThread(context).start();
        }
    }

    /**
     * Sends the done report asynchronously. The stored entry is removed only in postPorcess when
     * the request succeeded, so a failed report leaves it to be checked and reported again on a
     * later pass.
     */
    private void reportJobDone(final String suggestionId, final String callToActionId) {
        Map params = new HashMap();
        params.put("suggestionId", suggestionId);
        params.put("callToActionId", callToActionId);
        HttpRequestSample requestSample = new HttpRequestSample<Void, Void>(ServerAddresses.getSuggestionDoneUrl(), params, "POST_BODY", context) {

            @Override
            public Void successfull(String result, Void passed) {
                return null;
            }

            @Override
            public Void failed(int status, Void passed) {
                return null;
            }

            @Override
            public void postPorcess(boolean success, Void passed) {
                super.postPorcess(success, passed);
                if (success) {
                    // UUID.fromString throws if suggestionId is not in UUID form.
                    // removeParallelJob drops every entry carrying this suggestion id, not just
                    // the one that matched.
                    SharedPrefrencesHandler.getInstance(context).removeParallelJob(UUID.fromString(suggestionId));
                }
            }
        };
        HttpConnectionHelper.getInstance().makeHttpConnection(requestSample, context);
    }

    /**
     * minVersionCodeStr must be a decimal integer, otherwise parseInt throws and run's catch ends
     * the whole pass.
     */
    private void checkPackageThenReport(String minVersionCodeStr, String targetPackage, String suggestionId, String callToActionId) {
        Integer minVersionCode = Integer.parseInt(minVersionCodeStr);
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : installedPackages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                // With a minimum of "12", an installed versionCode of 15 reports and 10 does not.
                // An entry whose package is absent or too old stays stored and is retried on the
                // next pass.
                if (packageInfo.versionCode >= minVersionCode) {
                    reportJobDone(suggestionId, callToActionId);
                    break;
                }
            }
        }
    }

    @Override
    public void run() {
        super.run();
        try {
            // Resets the throttle when the thread actually runs, so the next 20000 ms window
            // counts from here as well.
            lastCheckTime = new Date().getTime();
            SharedPrefrencesHandler sharedPrefrencesHandler = SharedPrefrencesHandler.getInstance(context);
            String jobCheckersSpace = sharedPrefrencesHandler.getParallelJobCheckers();
            // Null when no job was ever added or the last one was removed. removeParallelJob
            // deletes the key rather than storing an empty string.
            if (jobCheckersSpace != null) {
                String[] jobCheckers = jobCheckersSpace.split(":::");

                for (String checker : jobCheckers) {
                    // Each entry needs at least five space-separated tokens. A shorter one throws
                    // ArrayIndexOutOfBoundsException, and the catch below then skips every later
                    // entry in this pass.
                    String[] checkerData = checker.split(" ");
                    String callToActionId = checkerData[0];
                    String suggestionId = checkerData[1];
                    String predicateType = checkerData[2];
                    String predicateData1 = checkerData[3];
                    String predicateData2 = checkerData[4];

                    // Entries of any other predicate type are left untouched in storage.
                    if (predicateType.contains("PackageExist")) {
                        checkPackageThenReport(predicateData1, predicateData2, suggestionId, callToActionId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
