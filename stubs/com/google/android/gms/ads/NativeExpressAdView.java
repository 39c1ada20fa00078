// Stand-in for the ads SDK's native ad view: an empty FrameLayout; no ad server, so every load fails with "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {

    /** The "no fill" error code passed to onAdFailedToLoad. */
    private static final int ERROR_NO_FILL = 3;

    private AdListener adListener;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Reports the failure on the main thread after the caller returns, as a network load would,
     * so a listener set right after loadAd still hears it.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_NO_FILL);
                }
            }
        });
    }
}
