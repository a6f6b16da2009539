/*
 * Shows a dimmed full-screen activity that asks the server for one suggested ad, then passes the
 * ad to the item's `selectItem`. When the activity is resumed again afterwards, it asks the server
 * a second time and works out the coin award. The award is the change in the user's coin count
 * plus any directly awarded coins. The outcome goes back to the caller as connected, available and
 * award extras through `setResult`. `resumedBefore`, `userCoin` and the saved bundle carry the
 * state between the first request and the follow-up, even if the activity is recreated in between.
 */
package ir.tapsell.tapsellvideosdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import ir.tapsell.tapsellvideosdk.developer.DeveloperInterface;
import ir.tapsell.tapsellvideosdk.services.RequestHeaders;
import ir.tapsell.tapsellvideosdk.services.TapsellServices;
import ir.tapsell.tapsellvideosdk.services.asynchservices.callback.ServiceSimpleCallback;
import ir.tapsell.tapsellvideosdk.services.models.SuggestedCallToActionsItem;
import ir.tapsell.tapsellvideosdk.threads.ParallelJobsCheckerThread;
import ir.tapsell.tapsellvideosdk.utils.SharedPrefrencesHandler;

import java.util.HashMap;
import java.util.Map;

public class DirectAdMiddleActivity extends Activity {
    private boolean resumedBefore = false;
    private SharedPrefrencesHandler prefsHandler;
    Bundle savedState;
    SuggestedCallToActionsItem suggestedItem;

    Integer userCoin = null;
    private Integer minAward;
    private Integer adType;
    private LinearLayout layout;

    private void buildLayout(){
        layout = new LinearLayout(this);
        LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(myParams);
        // ARGB colour: alpha 0xC0 (192 of 255) gives roughly 75% opaque black over the screen
        // behind.
        layout.setBackgroundColor(0xC0000000);
        this.setContentView(layout);
    }

    /**
     * Uses the custom TAPSELL_DIRECT_ADD_RESULT_CODE rather than RESULT_OK; the caller reads the
     * three extras to learn the outcome.
     */
    private void setDirectResult(boolean isConnected, boolean isAvailable, int getReward){
        Intent returnIntent = new Intent();
        returnIntent.putExtra(DeveloperInterface.TAPSELL_DIRECT_CONNECTED_RESPONSE, isConnected);
        returnIntent.putExtra(DeveloperInterface.TAPSELL_DIRECT_AVAILABLE_RESPONSE, isAvailable);
        returnIntent.putExtra(DeveloperInterface.TAPSELL_DIRECT_AWARD_RESPONSE, getReward);
        setResult(DeveloperInterface.TAPSELL_DIRECT_ADD_RESULT_CODE, returnIntent);
    }
    /**
     * Used by the server callbacks, so the result is set before the activity closes.
     */
    final void finishWithResult(boolean isConnected, boolean isAvailable, int getReward){
        setDirectResult(isConnected, isAvailable, getReward);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving with back reports no connection, nothing available and zero award.
        setDirectResult(false, false, 0);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildLayout();
        RequestHeaders.setDirect(true, this);
        savedState = savedInstanceState;
        prefsHandler = SharedPrefrencesHandler.getInstance(this);
        // A restored bundle with isResumedBefore set means the first request already ran, so no
        // new request is sent; the follow-up happens in onResume instead.
        if (resumedBefore || (savedInstanceState != null && savedInstanceState.containsKey("isResumedBefore") && savedInstanceState.getBoolean("isResumedBefore")))
        {

        } else {
            ProgressDialog progDialog = new ProgressDialog(this);
            progDialog.setTitle("کمی صبر کنید");
            progDialog.setMessage("در حال برقراری ارتباط");
            progDialog.show();
            Map mData = new HashMap<String, Object>();
            final Map allDoneSuggestions = SharedPrefrencesHandler.getInstance(this).getAllDoneSuggestions();
            mData.putAll(allDoneSuggestions);
            minAward = this.getIntent().getIntExtra("minAward", DeveloperInterface.DEFAULT_MIN_AWARD);
            adType = this.getIntent().getIntExtra("type", DeveloperInterface.VideoPlay_TYPE);
            // The map of stored done suggestions is sent with the request; minAward and type come
            // from the launching intent, with the stated defaults when absent.
            TapsellServices.getInstance().requestSuggestions(minAward, this, mData, "4", adType, new ServiceSimpleCallback() {
                @Override
                public void onResponse(Boolean isSuccessful, Integer responseCode, Object data, Integer userCoinInt, Integer awardedCoin) {
                    if (isSuccessful) {
                        // Relies on the map holding a "doneSuggestions" entry; the ones just
                        // reported are cleared so they are not sent again.
                        SharedPrefrencesHandler.getInstance(DirectAdMiddleActivity.this).removeDoneSuggestions(allDoneSuggestions.get("doneSuggestions").toString());
                        // A successful reply with no item means the server was reached but has no
                        // ad, reported as (true, false, 0).
                        if (data == null) {
                            finishWithResult(true, false, 0);
                            progDialog.dismiss();
                            DirectAdMiddleActivity.this.finish();
                        } else {
                            suggestedItem = (SuggestedCallToActionsItem) data;
                            // Kept as the baseline coin count that onResume subtracts from the
                            // later count.
                            userCoin = userCoinInt;
                            // The dialog is handed over here rather than dismissed.
                            suggestedItem.selectItem(DirectAdMiddleActivity.this, progDialog);
                        }

                    } else {
                        finishWithResult(false, false, 0);
                        try {
                            progDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Started only on the first pass, after the request has been issued.
            ParallelJobsCheckerThread.startIfDue(this);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try{
            // Kept so onResume can read the isResumedBefore flag and the saved coin baseline after
            // recreation.
            savedState = savedInstanceState;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only true from the second resume on: the first onResume after onCreate finds
        // resumedBefore false and only sets it.
        if (resumedBefore || (savedState != null && savedState.containsKey("isResumedBefore") && savedState.getBoolean("isResumedBefore"))) {
            ProgressDialog progDialog = new ProgressDialog(this);
            progDialog.setTitle("کمی صبر کنید");
            progDialog.setMessage("در حال برقراری ارتباط");
            progDialog.show();
            final Map allDoneSuggestions = SharedPrefrencesHandler.getInstance(this).getAllDoneSuggestions();
            // minAward and type are passed as null here, unlike the first request.
            TapsellServices.getInstance().requestSuggestions(null, this, allDoneSuggestions, "3", null, new ServiceSimpleCallback() {
                @Override
                public void onResponse(Boolean isSuccessful, Integer responseCode, Object data, Integer userCoinInt, Integer awardedCoin) {
                    if (!isSuccessful) {
                        finishWithResult(false, false, 0);
                    } else {
                        SharedPrefrencesHandler.getInstance(DirectAdMiddleActivity.this).removeDoneSuggestions(allDoneSuggestions.get("doneSuggestions").toString());
                        int coinAward = 0;
                        try {
                            // Uses the in-memory baseline, or the saved one after recreation; for
                            // example 120 now minus 100 before gives 20. Any exception, such as a
                            // null count, leaves coinAward at 0.
                            coinAward = (userCoinInt - (userCoin == null?savedState.getInt("userCoin"):userCoin));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The awarded coins are added. Example: 20 + 5 = 25. A null adds 0.
                        finishWithResult(true, true, coinAward + ((awardedCoin != null)?awardedCoin:0));
                    }
                    try {
                        progDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs on both branches, so the activity closes after the follow-up whatever
                    // its outcome.
                    DirectAdMiddleActivity.this.finish();
                }
            });
        }
        // Set after the check so the check above only passes on a later resume.
        resumedBefore = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Read back in onCreate and onResume to tell whether the first request already
            // happened.
            outState.putBoolean("isResumedBefore", resumedBefore);
            // Unboxing a null userCoin throws here, which is caught after isResumedBefore has
            // already been written.
            outState.putInt("userCoin", userCoin);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
