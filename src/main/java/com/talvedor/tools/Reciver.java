/*
 * Forwards broadcasts to the Unity object NativeBridge, but only while a Unity activity is
 * current: the single-notification action calls Callback, and non-negative value and value1 extras
 * become timer callbacks.
 */
package com.talvedor.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class Reciver extends BroadcastReceiver {

    Context ctx;
    Intent mainIntent;
 
    @Override
    public void onReceive(Context c, Intent i) {
  
        // Only the first context and intent are kept, so later broadcasts to this same instance
        // still read the first intent's extras.
        if(ctx == null){
            ctx = c;
        }
        if(mainIntent == null){
            mainIntent = i;
        }
        if( UnityPlayer.currentActivity != null){
	    	if("IMEDIA_GETWAY_RECIVER_FILTER_SINGLENOTIFI".equals(i.getAction())){
	    		UnityPlayer.UnitySendMessage("NativeBridge", "Callback", "calling");
	    	}
	    	if(mainIntent.getIntExtra("value", -1) > -1)
	        UnityPlayer.UnitySendMessage("NativeBridge", "LocalTimerCallback", String.valueOf(mainIntent.getIntExtra("value", -1)));
	        if(mainIntent.getIntExtra("value1", -1) > -1)
	        UnityPlayer.UnitySendMessage("NativeBridge", "GlobalTimerCallback", String.valueOf(mainIntent.getIntExtra("value1", -1)));
	    	
        }
    }
   
   
}
