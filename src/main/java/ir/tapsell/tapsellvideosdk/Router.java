/*
 * Acts as a pass-through activity that Unity launches. It forwards the optional "type" and
 * "minAward" extras to DirectAdMiddleActivity and waits for its result. The result is sent to
 * Unity as one string through UnityBridge. The activity then finishes whatever the request code
 * was.
 */
package ir.tapsell.tapsellvideosdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.tapsellvideosdk.developer.DeveloperInterface;

public class Router extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes send nothing to Unity but still reach finish below.
        if(requestCode == DeveloperInterface.TAPSELL_DIRECT_ADD_REQUEST_CODE) {
            if (data != null && data.hasExtra(DeveloperInterface.TAPSELL_DIRECT_CONNECTED_RESPONSE) &&
                    data.hasExtra(DeveloperInterface.TAPSELL_DIRECT_AVAILABLE_RESPONSE) &&
                    data.hasExtra(DeveloperInterface.TAPSELL_DIRECT_AWARD_RESPONSE)) {
                boolean isConnectivitySuccess = data.getBooleanExtra(DeveloperInterface.TAPSELL_DIRECT_CONNECTED_RESPONSE, false);
                boolean isVideoAvailable = data.getBooleanExtra(DeveloperInterface.TAPSELL_DIRECT_AVAILABLE_RESPONSE, false);
                // The -1 default cannot apply here, since hasExtra was checked above.
                int reward = data.getIntExtra(DeveloperInterface.TAPSELL_DIRECT_AWARD_RESPONSE, -1);
                try {
                    // The message is two flag letters followed by the reward: connected, available
                    // and 25 coins give "tt25"; connected with no ad gives "tf0".
                    UnityPlayer.UnitySendMessage(UnityBridge.objectName, UnityBridge.videoMethod, UnityBridge.encodeFlags(isConnectivitySuccess, isVideoAvailable) + String.valueOf(reward));
                } catch (Exception e) {
                    try {
                        // A second attempt sends an empty string so Unity still gets a reply.
                        UnityPlayer.UnitySendMessage(UnityBridge.objectName, UnityBridge.videoMethod, "");
                    } catch (Exception ignored) {
                    }
                    Log.e("Unity", "UnitySendMessage failed: " + e.getMessage());
                }
            } else {
                try {
                    // Missing data or extras, as when the result comes back without them, is
                    // reported to Unity as an empty string.
                    UnityPlayer.UnitySendMessage(UnityBridge.objectName, UnityBridge.videoMethod, "");
                } catch (Exception e) {
                    Log.e("Unity", "UnitySendMessage failed: " + e.getMessage());
                }
            }
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent unityIntent = getIntent();
        Integer adType = null;
        Integer minAward = null;
        if(unityIntent != null) {
            // A value of 0 counts as absent, so that extra is left off and DirectAdMiddleActivity
            // falls back to its defaults.
            if (unityIntent.getIntExtra("type", 0) != 0) {
                adType = unityIntent.getIntExtra("type", 0);
            }
            if (unityIntent.getIntExtra("minAward", 0) != 0) {
                minAward = unityIntent.getIntExtra("minAward", 0);
            }
        }
        Intent directIntent = new Intent(this, DirectAdMiddleActivity.class);
        if(adType != null){
            directIntent.putExtra("type", adType);
        }
        if(minAward != null){
            directIntent.putExtra("minAward", minAward);
        }
        // The request code here is the one onActivityResult checks before reporting to Unity.
        startActivityForResult(directIntent, DeveloperInterface.TAPSELL_DIRECT_ADD_REQUEST_CODE);
    }
}
