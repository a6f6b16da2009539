/*
 * Entry points a Unity game calls to set up the SDK, ask whether a video ad is available and open
 * one. init stores the developer key, turns on direct mode and starts a background InitThread.
 * checkCtaAvailability answers from a cached state while it is fresh, and otherwise delegates to
 * TapsellServices, which replies later through UnitySendMessage. showNewVideo opens the Router
 * activity for a result.
 */
package ir.tapsell.tapsellvideosdk.developer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.tapsellvideosdk.NoProguard;
import ir.tapsell.tapsellvideosdk.Router;
import ir.tapsell.tapsellvideosdk.UnityBridge;
import ir.tapsell.tapsellvideosdk.services.RequestHeaders;
import ir.tapsell.tapsellvideosdk.services.TapsellServices;
import ir.tapsell.tapsellvideosdk.services.models.db.CtaAvailabilityState;
import ir.tapsell.tapsellvideosdk.threads.InitThread;
import ir.tapsell.tapsellvideosdk.utils.SharedPrefrencesHandler;

import java.util.Date;

public class DeveloperInterface implements NoProguard {
    /**
     * Passed to startActivityForResult in showNewVideo so the host can tell the Router's result
     * apart in onActivityResult.
     */
    public static final int TAPSELL_DIRECT_ADD_REQUEST_CODE = 36;
    public static final int TAPSELL_DIRECT_ADD_RESULT_CODE = 35;
    public static final String TAPSELL_DIRECT_CONNECTED_RESPONSE = "TAPSELL_DIRECT_CONNECTED_RESPONSE";

    public static final String TAPSELL_DIRECT_AVAILABLE_RESPONSE = "TAPSELL_DIRECT_AVAILABLE_RESPONSE";
    public static final String TAPSELL_DIRECT_AWARD_RESPONSE = "TAPSELL_DIRECT_AWARD_RESPONSE";
    public static final Integer DEFAULT_MIN_AWARD = 0;
    public static final int VideoPlay_TYPE = 3;
    public static final int VideoPlay_TYPE_SKIPPABLE = 31;
    public static final int VideoPlay_TYPE_NON_SKIPPABLE = 32;
    /**
     * Created lazily by getInstance, so its preferences handler is bound to whichever activity was
     * current on first use.
     */
    private static DeveloperInterface _instance;
     private SharedPrefrencesHandler sp ;

    public DeveloperInterface(Context context) {
        sp = SharedPrefrencesHandler.getInstance(context);
    }
    public static DeveloperInterface getInstance() {
        if (_instance == null) {
             _instance = new DeveloperInterface(UnityPlayer.currentActivity);
        }
        return _instance;
    }

    /**
     * The Unity payload is the encoded flags with minAward * 100 + type appended; for example,
     * minAward 5 and type 31 append "531".
     */
    public void checkCtaAvailability(int minAward, int type) {

        CtaAvailabilityState ctaState = sp.getCtaAvailabilityState();

        if (ctaState != null) {
            // A cached state is fresh while its saved time plus the validity window lies in the
            // future. An expired state is deleted so the fetch below starts with no cached state.
            boolean stillValid = ctaState.getSavedTime() + CtaAvailabilityState.validityDuration > new Date().getTime();
            if (stillValid) {
                try {
                    UnityPlayer.UnitySendMessage(UnityBridge.objectName,
                            UnityBridge.ctaAvailabilityMethod,
                            UnityBridge.encodeFlags(ctaState.isConnected(), ctaState.isAvailable())+ (minAward * 100 + type));
                } catch (Exception e) {
                    Log.e("Unity", "UnitySendMessage failed: " + e.getMessage());
                }
                return ;
            } else {
                sp.removeCtaAvailabilityState();
            }
        }

            // Reached when nothing was cached or the cache expired; the answer reaches Unity
            // asynchronously from TapsellServices.
            TapsellServices.getInstance().fetchSuggestions(minAward, type);

    }

    /**
     * The key and direct flag are written before the thread starts because RequestHeaders reads
     * both from preferences when it builds the device id header.
     */
    public void init(String key) {
        Activity activity = UnityPlayer.currentActivity;

            sp.setDeveloperKey(key);
            RequestHeaders.setDirect(true, activity);

        new InitThread(activity).start();
    }

    public void showNewVideo(int minAward, int type) {
        Activity activity = UnityPlayer.currentActivity;
        // Zero means "not given": the matching extra is left out of the intent rather than sent as
        // 0.
        Integer suggestionType = type == 0 ? null : type;
        Integer minimumAward = minAward == 0 ? null : minAward;
        Intent intent = new Intent(activity, Router.class);
        if (suggestionType != null) {
            intent.putExtra("type", suggestionType);
        }
        if (minimumAward != null) {
            intent.putExtra("minAward", minimumAward);
        }
        activity.startActivityForResult(intent, TAPSELL_DIRECT_ADD_REQUEST_CODE);

    }
}
