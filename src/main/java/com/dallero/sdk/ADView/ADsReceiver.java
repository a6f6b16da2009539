/*
 * Reacts to package broadcasts, taking the package name from the intent's data URI. It marks the
 * matching AdDatabase record installed or removed and reports that through AdManager.
 */
package com.dallero.sdk.ADView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dallero.sdk.a.network.AdManager;
import com.dallero.sdk.storage.AdDatabase;
import com.dallero.sdk.storage.PackageRecord;

public class ADsReceiver extends BroadcastReceiver {
	private static final String TAG = "ADsReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// only packages recorded in the database are handled
		
		String packageName = intent.getData().getSchemeSpecificPart();
		AdDatabase adDatabase = new AdDatabase(context);
		// A null record means the package is unknown to the SDK and the broadcast is ignored.
		PackageRecord packageRecord = adDatabase.findByPackageName(packageName);
		
		if (packageRecord != null) {
			// Both version branches run the same steps. An added action marks the record installed
			// and reports an install; any other action marks it removed and reports an uninstall.
			if (android.os.Build.VERSION.SDK_INT > 14) {
				if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
					adDatabase.markInstalled(packageRecord.getId());
					AdManager.reportInstall(context, packageRecord);
				} 
				else {
					adDatabase.markRemoved(packageRecord.getId());
					AdManager.reportUninstall(context, packageRecord);
				}
			}
			else {
				if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
					adDatabase.markInstalled(packageRecord.getId());
					AdManager.reportInstall(context, packageRecord);
				} 
				else {
					adDatabase.markRemoved(packageRecord.getId());
					AdManager.reportUninstall(context, packageRecord);
				}
			}
		}
	}
}
