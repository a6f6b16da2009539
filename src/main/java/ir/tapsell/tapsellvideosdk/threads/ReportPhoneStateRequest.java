/*
 * Callback for an HTTP request built with a reference to its InitThread. On success it records the
 * current time as the last info report date and persists initThread.lastSentPackagesInfo as the
 * last sent packages snapshot. On failure nothing is stored, so the previous date and snapshot
 * remain.
 */
package ir.tapsell.tapsellvideosdk.threads;

import android.content.Context;

import ir.tapsell.tapsellvideosdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapsellvideosdk.utils.SharedPrefrencesHandler;

import java.util.Date;
import java.util.Map;

class ReportPhoneStateRequest extends HttpRequestSample<Void, Void> {
    /**
     * Read only in postPorcess, for its context and lastSentPackagesInfo fields.
     */
    final InitThread initThread;



    ReportPhoneStateRequest(InitThread initThread, String url, Map params, String requestType, Context context) {
        super(url, params, requestType, context);
        this.initThread = initThread;
    }

    @Override
    public Void successfull(String response, Void passed) {
        return null;
    }

    @Override
    public void postPorcess(boolean success, Void passed) {
        super.postPorcess(success, passed);
        if (success){
            // The date is written before the snapshot, each with its own commit.
            SharedPrefrencesHandler.getInstance(initThread.context).setLastInfoReportDate(new Date().getTime());
            SharedPrefrencesHandler.getInstance(initThread.context).saveLastSentPackagesInfo(initThread.lastSentPackagesInfo);
        }
    }

    @Override
    public Void failed(int status, Void passed) {
        return null;
    }
}
