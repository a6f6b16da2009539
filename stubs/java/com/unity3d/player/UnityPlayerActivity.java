// Stand-in for Unity's UnityPlayerActivity (the host engine is not rebuilt): an empty activity
// that makes itself UnityPlayer.currentActivity, as the game's activity does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
