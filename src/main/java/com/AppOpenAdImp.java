/*
 * Loads and shows a single app open ad, keeping at most one loaded AppOpenAd and treating it as
 * usable for four hours after it loaded. It listens to activity callbacks to track the current
 * activity the ad is shown over. It also listens to the process lifecycle, so that on a foreground
 * start it shows an ad once when pipPosterApplication.shouldShowOpenAd is raised. Showing puts up
 * a full-screen loading dialog first. Dismissal of the ad clears the dialog, drops the used ad and
 * starts loading the next one, while a missing or stale ad triggers a load instead.
 */
package com;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.bramerel.sharekit.CommonMethods;
import com.bramerel.sharekit.R;

import java.util.Date;

public class AppOpenAdImp implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * The one loaded ad; null before the first load completes and again once a shown ad is
     * dismissed, which is what lets loadAd fetch a new one.
     */
    public AppOpenAd appOpenAd = null;
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;
    public pipPosterApplication myApplication;
    public Activity currentActivity;
    /**
     * Wall-clock milliseconds when appOpenAd was loaded; isLoadedWithinHours measures the ad's age
     * from it.
     */
    public long loadTime = 0;
    public Dialog loadingDialog;
    /**
     * Static, so it is shared by every instance; set true only once the ad is actually on screen
     * and cleared when it is dismissed.
     */
    public static boolean isAdShowing = false;
    public int activityStartCount = 0;
    public CommonMethods commonMethods;

    /**
     * Starts an asynchronous load unless a fresh ad is already held; the result arrives in
     * loadCallback, which stores the ad and stamps loadTime. A failed load only logs, so appOpenAd
     * stays null and the next showAdIfAvailable will try again.
     */
    public void loadAd() {
        // Do not load ad if there is an unused ad.
        if (isAdAvailable()) {
            return;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                Log.d("AppOpenManager","onAdLoaded");
                appOpenAd = ad;
                // Stamping the time here starts the four-hour window checked by isAdAvailable.
                loadTime = (new Date()).getTime();

                // Each paid impression of this ad is handed, with AD_UNIT_ID, to the two
                // commonMethods calls below.
                appOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        commonMethods.Paid_Ad_Impression(adValue,AD_UNIT_ID);
                        commonMethods.Daily_Ads_Revenue(adValue);

                    }
                });

            }



            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("AppOpenManager","onAdFailedToLoad");
            }
        };
        Log.d("AppOpenManager","ad request load");
        AdRequest request = createAdRequest();
        // Requests a portrait app open ad using the application as context.
        AppOpenAd.load(
                myApplication, AD_UNIT_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public final AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }
    public boolean isAdAvailable() {
        // Both conditions are needed: a non-null ad that was loaded less than four hours ago.
        return appOpenAd != null && isLoadedWithinHours(4);
    }

    /**
     * Shows the held ad over currentActivity when none is on screen and one is available;
     * otherwise it starts a load so a later call can succeed.
     */
    public void showAdIfAvailable() {
        Log.d("AppOpenManager","showAdIfAvailable");
        if (!isAdShowing && isAdAvailable()) {
            // The dialog goes up before show so the activity is covered while the ad appears.
            showLoadingAdDialog();
            Log.d("AppOpenManager","Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                             }
                            // Clearing the ad before loadAd matters: with the used ad still set
                            // and under four hours old, isAdAvailable would be true and loadAd
                            // would return without loading.
                            appOpenAd = null;
                            isAdShowing = false;
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();

                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isAdShowing = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
        } else {
            Log.d("AppOpenManager","Can not show ad.");
            loadAd();
        }
    }

    public void showLoadingAdDialog() {
        Log.d("AppOpenManager","showLoadingAdDialog");
        // Built on currentActivity with the AppTheme1 style; the transparent background and
        // MATCH_PARENT layout make it a full-screen overlay.
        loadingDialog = new Dialog(currentActivity, R.style.AppTheme1);
        // A failure to set the transparent background is printed and ignored, so the dialog is
        // still built and shown.
        try {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingDialog.setContentView(R.layout.loading_ad);
        loadingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d("AppOpenManager","onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: the log shows the count before this start, so the first start logs 0.
        Log.d("AppOpenManager","onActivityStarted "+ activityStartCount++);
        // Both started and resumed update currentActivity, so it follows the most recent
        // foreground activity, which showAdIfAvailable uses.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("AppOpenManager","onActivityResumed");
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d("AppOpenManager","onActivityStopped");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("AppOpenManager","onActivityPaused");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Log.d("AppOpenManager","onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("AppOpenManager","onActivityDestroyed");
        // Any activity being destroyed clears the reference, not only the one stored.
        currentActivity = null;
    }

    /**
     * LifecycleObserver methods.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The flag makes this one-shot: it is cleared right after the attempt, whether an ad was
        // shown or only a load was started.
        if(pipPosterApplication.shouldShowOpenAd){
            showAdIfAvailable();
            pipPosterApplication.shouldShowOpenAd = false;
        }
        Log.d("AppOpenManager","onStart");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // Leaving the foreground removes the loading dialog so it is not left over the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
         }
    }


    /**
     * Utility method to check if ad was loaded less than n hours ago.
     */
    public final boolean isLoadedWithinHours(long hours) {
        // Example: an ad loaded 3 hours ago gives 10,800,000 ms, below 3,600,000 × 4 = 14,400,000,
        // so the result is true; at exactly 4 hours the strict comparison returns false.
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * hours));
    }

}
