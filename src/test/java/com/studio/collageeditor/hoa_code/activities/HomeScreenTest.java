/*
 * Starts MainActivity from the manifest's launch intent and taps the home screen's buttons one at
 * a time, reading what each one starts from the Robolectric shadows. launch() must run first in
 * each test, because it sets the home field that tap() and the assertions use. Both helpers idle
 * the main looper, so posted work is done before anything is checked.
 */
package com.studio.collageeditor.hoa_code.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aes.aesadsnetwork.MoreAppsDialog;
import com.aes.aesadsnetwork.services.CrashReportService;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.multimedia.photocollage.R;
import com.studio.collageeditor.PhotoRetouching;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the home screen started as the launcher starts it, one test a job. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Set by launch() and read by tap(); before launch() it is null.
     */
    private MainActivity home;

    /** MainActivity from the manifest's launcher intent. */
    private MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent must name MainActivity, so the manifest's launcher entry is tested
        // along with the screen.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return home;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowActivity.IntentForResult tap(int id) {
        home.findViewById(id).performClick();
        idle();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    @Test
    public void startHidesBarRunsShimmerFailsAdAndStartsCrashService() {
        launch();
        // The crash report service is started through the application, so it is read from the
        // application's shadow and not from the activity's.
        assertEquals(CrashReportService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertFalse(home.getSupportActionBar().isShowing());
        assertTrue(((ShimmerFrameLayout) home.findViewById(R.id.shimmer_view_container)).isAnimationStarted());
        // Under the test runtime the native ad view stays hidden and the app's own ad button is
        // shown in its place.
        assertEquals(View.GONE, home.findViewById(R.id.nativeAdView).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bt_my_ad).getVisibility());
    }

    @Test
    public void createNewStartsPhotoRetouching() {
        launch();
        ShadowActivity.IntentForResult started = tap(R.id.bt_create_new);
        assertEquals(PhotoRetouching.class.getName(), started.intent.getComponent().getClassName());
        // Non-null options mean the start carries an activity options bundle, as a shared-element
        // transition needs.
        assertNotNull(started.options);
    }

    @Test
    public void settingsShowsAndItsUpFinishesIt() {
        launch();
        ShadowActivity.IntentForResult started = tap(R.id.bt_settings);
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertNotNull(started.options);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        Toolbar bar = (Toolbar) settings.findViewById(R.id.toolbar);
        assertEquals("Settings", bar.getTitle().toString());
        // The settings toolbar must carry the same transition name the home screen uses, taken
        // from the transition_settings string.
        assertEquals(home.getString(R.string.transition_settings), bar.getTransitionName());
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        // The toolbar's up arrow is an ImageButton child, so clicking every ImageButton child is
        // enough to press it.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertTrue(settings.isFinishing());
    }

    @Test
    public void moreAppsShowsTheDialogOnce() {
        launch();
        tap(R.id.bt_more_apps);
        // Two taps must leave one fragment tagged MyApps and one dialog shown: the second tap adds
        // nothing.
        tap(R.id.bt_more_apps);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("MyApps") instanceof MoreAppsDialog);
        assertEquals(1, home.getSupportFragmentManager().getFragments().size());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rateAndMyAdOpenTheStorePages() {
        launch();
        Intent rate = tap(R.id.bt_rate_app).intent;
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Each store link is an ACTION_VIEW on a market details URI for a fixed package id.
        assertEquals("market://details?id=com.multimedia.photocollage", rate.getDataString());
        Intent ad = tap(R.id.bt_my_ad).intent;
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("market://details?id=com.multimedia.music.mp3player", ad.getDataString());
    }

    @Test
    public void backFinishes() {
        launch().onBackPressed();
        assertTrue(home.isFinishing());
    }
}
