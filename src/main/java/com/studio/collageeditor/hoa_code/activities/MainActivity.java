/*
 * Runs the home screen: onClick routes its buttons to SettingsActivity, PhotoRetouching, a store
 * listing, a more-apps dialog or app rating, and onCreate hides the action bar, sets a slide exit
 * transition, starts the shimmer and loads a native ad. On Lollipop and newer, settings and
 * PhotoRetouching open with scene transitions; older versions start them plainly. Back presses
 * first call showExitAd, then may fall through to the default handling.
 */
package com.studio.collageeditor.hoa_code.activities;

import a.a.a.d;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.transition.Slide;
import android.view.View;
import android.view.Window;

import com.aes.aesadsnetwork.AdsManager;
import com.aes.aesadsnetwork.MoreAppsDialog;
import com.aes.aesadsnetwork.util.StoreHelper;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.multimedia.photocollage.R;
import com.studio.collageeditor.PhotoRetouching;
import com.studio.collageeditor.hoa_code.util.TransitionUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate; the more-apps click checks it for null before use.
     */
    private MoreAppsDialog moreAppsDialog = null;
    private AdsManager interstitialAd=null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homeapp_layout;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_settings:
                openSettings();
                break;
            case R.id.bt_my_ad:
                StoreHelper.openAppInStore(this, "com.multimedia.music.mp3player");
                break;
            case R.id.bt_create_new:
                openCreateNew();
                break;
            case R.id.bt_more_apps:
                // Showing a fragment that is already added throws, so a repeat tap while the
                // dialog is attached does nothing.
                if(moreAppsDialog!=null && !moreAppsDialog.isAdded()) {
                    moreAppsDialog.show(getSupportFragmentManager(), "MyApps");
                }
                break;
            case R.id.bt_rate_app:
                StoreHelper.rateApp(this);
                break;
        }
    }
    /**
     * Builds a chained call on a.a.a.a_2 whose callback runs the base back handling.
     */
    private void showExitAd() {
        // Configures the exit dialog; any dialog button lets the activity close
        a.a.a.a_2.a((Context) this)
                .b(0).a(1).c(99).a(true).c(false)
                .a(new d() {

                    @Override
                    public void a(int adsType) {
                        // MainActivity.super reaches the base handler directly; calling
                        // onBackPressed() here would re-enter this class's override and call
                        // showExitAd again.
                        MainActivity.super.onBackPressed();
                    }
                })
                .b();
    }

    @Override
    public void onBackPressed() {
        showExitAd();
        // The default back handling runs here only when a_2.a(this) returns false; otherwise
        // closing is left to the callback set in showExitAd.
        if (!a.a.a.a_2.a(this))
        {
            super.onBackPressed();
        }
    }

    private void openCreateNew() {
        Intent intent = new Intent(this, PhotoRetouching.class);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Shared elements come from TransitionUtils.getTransitionPairs, and the options bundle
            // carries the scene transition to PhotoRetouching.
            android.support.v4.util.Pair<View, String>[] pairs = TransitionUtils.getTransitionPairs(this, true);
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, pairs);
            startActivity(intent, activityOptions.toBundle());
        }else {
            startActivity(intent);
        }

    }

    private void openSettings() {
        Intent intent=new Intent(MainActivity.this, SettingsActivity.class);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The settings button is shared under the transition_settings name, which the settings
            // screen has to use for the transition to match.
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MainActivity.this, findViewById(R.id.bt_settings),
                    getResources().getString(R.string.transition_settings));
            startActivity(intent, options.toBundle());
        }else {
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Content transitions must be requested before content is set, so this precedes
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        moreAppsDialog=new MoreAppsDialog();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setupExitTransition();
        }
        ShimmerFrameLayout container =
                (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        container.startShimmerAnimation();
        loadNativeAd();
    }

    private void loadNativeAd() {
        // Final so the listener below can reach it.
        final NativeExpressAdView nativeAdView =(NativeExpressAdView) findViewById(R.id.nativeAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        nativeAdView.loadAd(adRequest);
        nativeAdView.setAdListener(new AdListener() {
            // A failed load hides the ad view; a() shows it and hides bt_my_ad, so the two are not
            // shown together.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                nativeAdView.setVisibility(View.GONE);
            }

            @Override
            public void a() {
                nativeAdView.setVisibility(View.VISIBLE);
                findViewById(R.id.bt_my_ad).setVisibility(View.GONE);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupExitTransition() {
        Slide slide = new Slide();
        // The slide runs for 2000 ms when leaving this screen.
        slide.setDuration(2000);
        getWindow().setExitTransition(slide);
    }
}
