// Stand-in for the ads SDK's listener: empty callbacks; a() stands for "ad loaded".
package com.google.android.gms.ads;

public class AdListener {

    public AdListener() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** Called when an ad has loaded (the stand-in view never calls it). */
    public void a() {
    }
}
