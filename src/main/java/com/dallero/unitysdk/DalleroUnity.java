package com.dallero.unitysdk;

import android.app.Activity;
import android.util.Log;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.Dallero;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Bridge between Unity and Dallero. Each call overwrites the static game object and callback
 * names, so every result goes to the most recent caller's object and method.
 */
public class DalleroUnity extends UnityPlayerActivity {

	static String gameObject = null;
	static String onCheckPrizeMethodName = "";
	static String onShowAdFinishedMethodName = "";
	static String onShowInterstitialAdFinishedMethodName = "";
	static String onAdExistsMethodName = "";
	
	/**
	 * Initializes Dallero with the given token.
	 * 
	 * @param token
	 */
	public static void initialize(String token)
	{
		Log.d("Unity in java"," INITILIAZE IS CALLED + " + token);
		// All calls act on UnityPlayer.currentActivity, Unity's current activity.
		Activity activity = UnityPlayer.currentActivity;		
		Dallero.initialize(activity,token);
	}
	/**
	 * Checks if an ad exists; the result is sent to the Unity game object
	 * 
	 * @param gameObjectName
	 * @param onAdExistsMethod
	 * @param adKind
	 *            ad type
	 */
	public static void isAdAvailable(String gameObjectName, String onAdExistsMethod, int adKind) {
		
		gameObject = gameObjectName;
		onAdExistsMethodName = onAdExistsMethod;
		
		Log.d("Unity in java", "ADD EXISTS is called -  Ad exists method is : " +  onAdExistsMethodName);
		Activity activity = UnityPlayer.currentActivity;		
		
		Dallero.hasAvailableAd(activity, getADType(adKind),
				new ADResultListener() {

					@Override
					public void onAdResult(ADResult adResult) {
						// The result enum is sent to Unity as the decimal string of its ordinal.
						sendMessageToUnityOnIsAdAvailable(adResult.ordinal());
					}
				});
	}
	
	
	/**
	 * Maps the Unity ad kind: 1 becomes 0, and every other value becomes 1.
	 */
	private static int getADType(int adKind) {

		if (adKind==1) {
			return 0;
		} else
			return 1;
	}
	
	/**
	 * Show interstitial ad
	 * 
	 * @param adKind
	 *            ad type (video, apk)
	 * @param skippable
	 * @return result of Dallero.showInterstitialAd
	 */
	public static boolean showInterstitialAd(String gameObjectName, String onShowInterstitialAdFinished,int adKind,
			boolean skippable) {
		
		gameObject = gameObjectName;
		onShowInterstitialAdFinishedMethodName = onShowInterstitialAdFinished;
		
		Log.d("Unity in java", "SHOW INERSTITIAL AD is called - show InterStitioal method is : " +  onShowInterstitialAdFinishedMethodName);
		
		Activity activity = UnityPlayer.currentActivity;
		
		return Dallero.showInterstitialAd(activity, getADType(adKind),skippable, new ADResultListener() {

					@Override
					public void onAdResult(ADResult adResponse) {
						sendMessageToUnityOnShowInterstitialAdFinished(adResponse.ordinal());
					}
				});
	}
	/**
	 * Show an ad; the result is sent to the Unity game object
	 * 
	 * @param adKind
	 *            ad type
	 * @param skippable
	 */
	public static void showAd(String gameObjectName, String onShowAd,int adKind,
			boolean skippable) {
		
		gameObject = gameObjectName;
		onShowAdFinishedMethodName = onShowAd;
		
		Log.d("Unity in java", "SHOW AD is called - SHOW ADD NAME IS :  " + onShowAdFinishedMethodName + 
								" Game Object Name is : " + gameObject);
		
		Activity activity = UnityPlayer.currentActivity;
		
		Dallero.showAd(activity, getADType(adKind),skippable, new ADResultListener() {

					@Override
					public void onAdResult(ADResult adResponse) {
						Log.d("Unity in java", " ON Show AD RESULT finished  ");
						sendMessageToUnityOnShowADFinished(adResponse.ordinal());
						
						Log.d("Unity in java", " The Add Is finished an callback is done");
					}
				});
	}
	/**
	 * Set interval for showing ads
	 * 
	 * @param interval
	 *            time interval
	 */
	public static void setAdShowInterval(int interval) {

		Dallero.setAdShowInterval(UnityPlayer.currentActivity, interval);
	}

	
	
	public static void setTestEnable(boolean isTestEnable) {
		Activity context = UnityPlayer.currentActivity;
		Dallero.setTestEnable(context, isTestEnable);
	}

	/**
	 * Sends the show-ad result to the Unity game object
	 * @param adResponse
	 */
	public static void sendMessageToUnityOnShowADFinished(int adResponse)
	{
		Log.d("Unity in java", "sendMessageToUnityOnShowADFinished is called ");	
		// A method name left empty skips sending; this call only logs.
		if (onShowAdFinishedMethodName.equals("")!=true)
		{			
			UnityPlayer.UnitySendMessage(gameObject, onShowAdFinishedMethodName, "" + adResponse);				
		}
		else
			Log.d("Unity in java", "onShowAdFinishedMethodName IS EMPTY");
	}


	public static void sendMessageToUnityOnShowInterstitialAdFinished(int adResponse)
	{
		Log.d("Unity in java", "sendMessageToUnityOnShowInterstitialAdFinished is called ");	
		if (onShowInterstitialAdFinishedMethodName != null)
			UnityPlayer.UnitySendMessage(gameObject, onShowInterstitialAdFinishedMethodName, "" + adResponse);
	}
	
	public static void sendMessageToUnityOnCheckPrizeFinished(int serverResponse, String message)
	{
		Log.d("Unity in java", "sendMessageToUnityOnCheckPrizeFinished is called ");
		if (onCheckPrizeMethodName != null)
			UnityPlayer.UnitySendMessage(gameObject, onCheckPrizeMethodName, "" + serverResponse + ","+ message);
	}
	
	public static void sendMessageToUnityOnIsAdAvailable(int serverResponse)
	{
		Log.d("Unity in java", "sendMessageToUnityOnIsAdAvailable is called ");
		if(onAdExistsMethodName != null)
		{
			UnityPlayer.UnitySendMessage(gameObject, onAdExistsMethodName, "" + serverResponse);
			Log.d("Unity in java", " ad availeble message sent to unity");
		}
	}
}
