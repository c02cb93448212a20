/*
 * Exercises the launch activity under Robolectric along whole user paths: terms and language
 * screens on first start, consent error callbacks, remote-config defaults, the media permission,
 * the promo grid from server and cache, the menu, the back key, promo extras and the install
 * broadcast. Each test first writes preferences, whose values decide which path the activity
 * takes, then builds a fresh activity with launch(). Host.setUp and Host.tearDown wrap every test,
 * and some tests change the promo.base.url system property before launching.
 */
package com.evnonex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.sharekit.FirstScreenCrossPromoAdapter;
import com.google.android.ump.FormError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pippostercollage.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoMainActivityTest {

    private Application app;
    /**
     * Default shared preferences of the app; termsncondonce false means the terms were accepted,
     * as the first test shows after the start click.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /**
     * setup() takes the activity through create, start, resume and visible; idle() then runs the
     * main-looper tasks posted meanwhile that are already due, while delayed ones wait for
     * idleFor.
     */
    private CrossPromoMainActivity launch(Intent intent) {
        ActivityController<CrossPromoMainActivity> controller = Robolectric.buildActivity(CrossPromoMainActivity.class, intent);
        CrossPromoMainActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private CrossPromoMainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** A returning user: terms accepted, the splash step off. */
    private CrossPromoMainActivity launchReturning() {
        // commit() writes synchronously, so the values are stored before the activity is built.
        prefs.edit().putBoolean("termsncondonce", false).putString("inter_splash", "0").commit();
        return launch();
    }

    private Dialog latestDialog() {
        // The most recently shown dialog, whether or not it is still showing;
        // backIsIgnoredWhileTheLoadingOverlayShows compares it by identity.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstLaunchShowsTermsThenTheLanguageScreenOnce() {
        CrossPromoMainActivity activity = launch();
        Dialog terms = latestDialog();
        assertTrue(terms.isShowing());
        TextView text = terms.findViewById(R.id.termstext);
        assertTrue(text.getText().toString().contains("Privacy Policy"));

        terms.findViewById(R.id.startbutton).performClick();
        assertFalse(terms.isShowing());
        assertFalse(prefs.getBoolean("termsncondonce", true));
        // the splash interstitial gets no ad: the flow goes on to the language screen (remote-config default)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.langLay).getVisibility());
        RecyclerView languages = activity.findViewById(R.id.recycler_language);
        assertEquals(app.getResources().getStringArray(R.array.languagenames).length, languages.getAdapter().getItemCount());
        activity.findViewById(R.id.donelang).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.langLay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_loading_layout).getVisibility());

        // Same preferences as above, so this second launch checks that neither the language screen
        // nor the loading overlay comes back.
        CrossPromoMainActivity later = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, later.findViewById(R.id.ad_loading_layout).getVisibility());
        assertEquals(View.GONE, later.findViewById(R.id.langLay).getVisibility());
    }

    /** A returning user whose stored consent let onCreate start; then the given consent callback reports an error. */
    private void consentErrorAfterStart(String callback) throws Exception {
        // Only the terms flag is set and inter_splash keeps its default, the state in which the
        // loading overlay shows after launch, as backIsIgnoredWhileTheLoadingOverlayShows asserts.
        prefs.edit().putBoolean("termsncondonce", false).commit();
        CrossPromoMainActivity activity = launch();
        CountDownTimer countdown = activity.countDownTimer;
        // getDeclaredMethod finds non-public methods declared on this class itself, and
        // setAccessible lets a private one be called; a renamed callback makes it throw
        // NoSuchMethodException.
        Method method = CrossPromoMainActivity.class.getDeclaredMethod(callback, FormError.class);
        method.setAccessible(true);
        method.invoke(activity, new FormError(2, "offline"));
        // Identity check: the error callback must leave the very timer object from launch in place
        // rather than create a second one.
        assertTrue(activity.countDownTimer == countdown);
    }

    @Test
    public void consentUpdateFailureAfterStoredConsentStartsTheSplashOnce() throws Exception {
        consentErrorAfterStart("onConsentUpdateFailed");
    }

    @Test
    public void consentFormErrorWhileAdsAllowedStartsTheSplashOnce() throws Exception {
        consentErrorAfterStart("onConsentFormResult");
    }

    @Test
    public void versionEndpointErrorStatusDoesNotCrash() {
        // Retrofit on the JVM catches a callback's exception and prints it; a device's main thread would crash.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream before = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            // Appends missing/ to the configured base, so the version request goes to a path the
            // test expects to answer with an error status.
            System.setProperty("promo.base.url", System.getProperty("promo.base.url") + "missing/");
            launchReturning();
            // The condition never holds, so this call only lets the response arrive and its
            // callback run before the check.
            Host.idleUntil(() -> false, 2000);
        } finally {
            System.setErr(before);
        }
        // The captured text is also the failure message, so a failing run shows the stack trace.
        assertFalse(err.toString(), err.toString().contains("NullPointerException"));
    }

    @Test
    public void remoteConfigDefaultsReachTheDefaultPrefs() {
        launch();
        // These values appear in the default preferences after a first launch although the test
        // never wrote them.
        assertEquals("20000", prefs.getString("loadingad", null));
        assertEquals("1", prefs.getString("inter_splash", null));
        assertEquals("1", prefs.getString("languageselection", null));
    }

    @Test
    public void startWithMediaPermissionGrantedOpensSecondActivity() {
        // Granting on the application shadow makes the permission check report granted, so the
        // start button goes straight to the next screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        CrossPromoMainActivity activity = launchReturning();
        activity.findViewById(R.id.btnStart).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void startWithMediaPermissionDeniedOffersTheSettings() {
        CrossPromoMainActivity activity = launchReturning();
        activity.findViewById(R.id.btnStart).performClick();
        // Without a grant, the start click requests READ_MEDIA_IMAGES first.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Clears the next started-for-result entry, so the pop further down returns the one
        // started after the dialog's button.
        shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1 and a denied result are fed in directly, standing for the user refusing
        // in the system prompt.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) latestDialog();
        // The positive button is the one expected to open this app's details page in the system
        // settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void promoGridShowsTheServersAppsLessOwnAndTheCacheOnALaterLaunch() {
        CrossPromoMainActivity first = launchReturning();
        RecyclerView grid = first.findViewById(R.id.recycler_view_crosspromtion);
        SharedPreferences user = app.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Both the adapter and the stored value 2 under fbOutDoingVersion in the user preferences
        // must appear before the count is read.
        Host.idleUntil(() -> grid.getAdapter() != null && user.getInt("fbOutDoingVersion", 0) == 2, 10000);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Item count and attached children differ until layout has run, so the children are
        // awaited on their own.
        Host.idleUntil(() -> grid.getChildCount() == 3, 2000);
        TextView name = grid.getChildAt(0).findViewById(R.id.tvCrossPromoFirst);
        assertEquals("Photo Frames", name.getText().toString());

        // later launch, with no promo server to reach: the stored list is shown
        System.setProperty("promo.base.url", "http://127.0.0.1:9/");
        CrossPromoMainActivity later = launch();
        RecyclerView cached = later.findViewById(R.id.recycler_view_crosspromtion);
        // No wait precedes these checks, so the stored list must already be in the adapter when
        // launch() returns.
        assertTrue(cached.getAdapter() instanceof FirstScreenCrossPromoAdapter);
        assertEquals(3, cached.getAdapter().getItemCount());
    }

    @Test
    public void menuItemOpensItsLink() {
        CrossPromoMainActivity activity = launchReturning();
        activity.findViewById(R.id.menubutton).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = findList(popup.getContentView());
        // Clicks position 1, the second item, using a row view built by the list's own adapter.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://legal.example/p/terms-and-conditions.html", link.getDataString());
    }

    /**
     * Depth-first search in child order: returns the view itself if it is a ListView, else the
     * first match among its descendants, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void backShowsTheExitDialog() {
        CrossPromoMainActivity activity = launchReturning();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = latestDialog();
        assertTrue(exit.isShowing());
        assertEquals("Yes", ((TextView) exit.findViewById(R.id.btnYes)).getText().toString());
        assertEquals("No", ((TextView) exit.findViewById(R.id.btnNo)).getText().toString());
    }

    @Test
    public void backIsIgnoredWhileTheLoadingOverlayShows() {
        // Same state as consentErrorAfterStart, which leaves the loading overlay up.
        prefs.edit().putBoolean("termsncondonce", false).commit();
        CrossPromoMainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_loading_layout).getVisibility());
        Dialog before = latestDialog();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The latest dialog is the same object as before, so the back key showed no new dialog.
        assertTrue(latestDialog() == before);
    }

    @Test
    public void launchWithPromoExtrasShowsThePromoDialog() {
        prefs.edit().putBoolean("termsncondonce", false).putString("inter_splash", "0").commit();
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra("app_package_name", "com.example.blureditor")
                .putExtra("app_banner_url", System.getProperty("promo.base.url") + "icons/blur.png");
        CrossPromoMainActivity activity = launch(intent);
        Dialog promo = null;
        // Keeps the last shown dialog that holds a view with this image id.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(com.facebook.R.id.image) != null) {
                promo = d;
            }
        }
        assertNotNull(promo);
        assertEquals("com.example.blureditor", app.getSharedPreferences("fcm_cross_promo_pref", Context.MODE_PRIVATE).getString("appPackageNameFromFCM", null));
        promo.findViewById(com.facebook.R.id.image).performClick();
        assertEquals("market://details?id=com.example.blureditor", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(promo.isShowing());
    }

    @Test
    public void installOfThePromotedAppIsLoggedOnce() {
        launchReturning();
        SharedPreferences promo = app.getSharedPreferences("fcm_cross_promo_pref", Context.MODE_PRIVATE);
        promo.edit().putString("appPackageNameFromFCM", "com.example.blureditor").commit();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        // Events are counted from here, so anything logged during launch is left out.
        int before = analytics.getLoggedEvents().size();

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, analytics.getLoggedEvents().size());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.blureditor")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, analytics.getLoggedEvents().size());
        // The stored name is cleared by the match.
        assertEquals(null, promo.getString("appPackageNameFromFCM", null));
    }
}
