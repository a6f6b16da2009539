/*
 * Opens a link in a chosen app: a static helper builds an edit intent for the given URI, limits it
 * to the given package and starts it from the caller's activity.
 */
package com.Obnerel.UtilityPlugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class VoteToApp extends Activity {

	public static void OpenVotePage(String voteLink, String pack, Activity currentActivityHandler)
	{
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setData(Uri.parse(voteLink));
		intent.setPackage(pack);
		currentActivityHandler.startActivity(intent);	
	}
}
