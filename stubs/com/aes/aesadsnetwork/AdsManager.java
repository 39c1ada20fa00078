// Stand-in for the ad network's interstitial manager: no ad server here, so load and show do nothing.
package com.aes.aesadsnetwork;

import android.content.Context;

public class AdsManager {

    public AdsManager(Context context, boolean unusedFlag) {
    }

    public void loadAd() {
    }

    public void showAd() {
    }
}
