/*
 * Turns an ad's action type and link into a view Intent and starts it from the given context,
 * broadcasting an ad-clicked action just before. Types 1, 2, 3, 6 and 7 use the link as a URI,
 * type 4 dials it as a tel: URI, and type 5 goes to openSms. getActionLabel maps the same seven
 * types to fixed display labels.
 */
package com.dallero.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AdClickHandler {
    public static void openAction(Context context, int advType, String advLink) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // A type outside 1 to 7 matches no branch, so the broadcast is still sent and the intent
        // is started with no data.
        if (advType == 1 || advType == 2 || advType == 3 ||  advType == 6 || advType == 7) {
            intent.setData(Uri.parse(advLink));
        } else if (advType == 4) {
            intent.setData(Uri.parse("tel:" + advLink));
        } else if (advType == 5) {
            // Returns early because openSms sends its own broadcast and starts its own intent.
            openSms(context, advLink);
            return;
        }

        // The broadcast goes out before startActivity, so it is sent even if starting the activity
        // fails.
        context.sendBroadcast(new Intent("com.dallero.sdk.View.AD_CLICKED"));
        context.startActivity(intent);
    }

    private static void openSms(Context context,String number) {
        context.sendBroadcast(new Intent("com.dallero.sdk.View.AD_CLICKED"));
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // The number is URI-encoded, so "+12" becomes "sms:%2B12".
        browserIntent.setData(Uri.parse("sms:"+android.net.Uri.encode(number)));
        context.startActivity(browserIntent);
    }

    public static String getActionLabel(int actionType) {
        // Stays null for any type not listed.
        String label = null;
        switch (actionType) {
            case 1:
                label = "لینک دانلود";
                break;
            case 2:
                label = "آدرس مارکت";
                break;
            case 3:
                label = "لینک";
                break;
            case 4:
                label = "شماره تماس";
                break;
            case 5:
                label = "شماره پیامک";
                break;
            case 6:
                label = "کانال تلگرام";
                break;
            case 7:
                label = "صفحه اینستاگرام";
                break;
        }
        return label;
    }

}
