package ir.tapsell.tapsellvideosdk.threads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import ir.tapsell.tapsellvideosdk.services.ServerAddresses;
import ir.tapsell.tapsellvideosdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapsellvideosdk.services.models.report.FullReportModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports the phone's state, its installed packages, to the server. ReportPhoneStateRequest
 * stores the report date and this snapshot once the server accepts it.
 */
public class InitThread extends Thread {

    final Context context;
    /**
     * Kept so the request callback can save the same snapshot that was sent.
     */
    FullReportModel lastSentPackagesInfo;

    public InitThread(Activity activity) {
        this.context = activity;
    }

    @Override
    public void run() {
        List<String> packages = new ArrayList<>();
        // Flags 0: only the package names are read.
        for (PackageInfo packageInfo : context.getPackageManager().getInstalledPackages(0)) {
            packages.add(packageInfo.packageName);
        }
        lastSentPackagesInfo = new FullReportModel(packages);
        Map<String, Object> params = new HashMap<>();
        params.put("phoneState", lastSentPackagesInfo);
        // The result arrives in ReportPhoneStateRequest, which reads lastSentPackagesInfo and
        // context from this thread.
        HttpConnectionHelper.getInstance().makeHttpConnection(
                new ReportPhoneStateRequest(this, ServerAddresses.getPhoneStateUrl(), params, "POST_BODY", context), context);
    }
}
