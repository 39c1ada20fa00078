// Stand-in for the ad network's store helper: opens an app's store page (market:// link, web page if no store app).
package com.aes.aesadsnetwork.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class StoreHelper {

    private StoreHelper() {
    }

    public static void openAppInStore(Context context, String pkg) {
        try {
            context.startActivity(viewIntent("market://details?id=" + pkg));
        } catch (ActivityNotFoundException noStore) {
            try {
                context.startActivity(viewIntent("https://play.google.com/store/apps/details?id=" + pkg));
            } catch (ActivityNotFoundException noBrowser) {
                Log.w("StoreHelper", "No store app or browser to open " + pkg);
            }
        }
    }

    public static void rateApp(Context context) {
        openAppInStore(context, context.getPackageName());
    }

    private static Intent viewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
