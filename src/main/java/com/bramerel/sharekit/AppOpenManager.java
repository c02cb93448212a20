package com.bramerel.sharekit;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {


    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private static boolean isShowingAd = false;
    /**
     * Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.
     */
    private long loadTime = 0;

    private static final String LOG_TAG = "AppOpenManager";
    private final Application myApplication;
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private Activity currentActivity;
    private SharedPreferences msharedPreferences;
    private SharedPreferences.Editor editor;


    /**
     * Activity callbacks keep currentActivity current, because the ad must be shown on an
     * activity.
     */
    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get()
                .getLifecycle()
                .addObserver(this);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Check if ad was loaded less than n hours ago.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Milliseconds since the last load; with numHours 4 the limit is 14,400,000 ms. Before any
        // load, loadTime 0 makes the difference huge, so this returns false.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Request an app open ad.
     */
    public void fetchAd() {
        // Returns early if a fresh ad is already held. Otherwise it loads one unless the
        // "dialog_flag" preference is true; a successful load is shown at once.
        msharedPreferences = PreferenceManager.getDefaultSharedPreferences(myApplication);
        editor = msharedPreferences.edit();
        // Have unused app open ad available, exit the method.
        if (isAdAvailable()) {
            return;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
            // Showing right on load means each fetch that succeeds ends with the ad on screen, if
            // the showing conditions hold.
            showAdIfAvailable();
            }
            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(LOG_TAG,"error in loading");
            }
        };

        // The flag defaults to false, so ads load unless it has been set.
        if(!msharedPreferences.getBoolean("dialog_flag",false)){
            AdRequest request = getAdRequest();
            AppOpenAd.load(myApplication,AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        }
        else{
            loadCallback = null;
        }
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // An ad older than four hours counts as unavailable and is replaced on the next fetch.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }


    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing,
        // an ad is available and there is an activity to show it on.
        if (!isShowingAd && isAdAvailable() && currentActivity != null) {
            Log.d(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;
                        }
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            isShowingAd = false;
                        }
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            isShowingAd = true;
                        }
                    };
            // Shown on whichever activity was last started or resumed.
            appOpenAd.show(currentActivity, fullScreenContentCallback);

        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            fetchAd();
        }
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroying any activity drops the held ad, so the next fetch loads a new one. Only the
        // current activity's destruction clears currentActivity.
        if (currentActivity == activity) {
            currentActivity = null;
        }

        loadCallback = null;
        appOpenAd = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        fetchAd();
        Log.d(LOG_TAG, "onStart");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
