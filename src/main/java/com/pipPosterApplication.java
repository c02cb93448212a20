/*
 * Sets up the application process: ad SDK initialization, an app open ad manager, analytics and
 * preference handles, and an image loader with memory and disk caches. The inner AppOpenAdManager
 * loads at most one app open ad at a time and shows it over the activity tracked in
 * currentActivity, using the outer class's adUnitId and loadingDialog. Activity callbacks keep
 * currentActivity on the last started non-ad activity. The process lifecycle's ON_START runs
 * onMoveToForeground, which shows an ad once after the AdsInitializer completion listener raises
 * shouldShowOpenAd. A show puts up a loading dialog, waits one second, then shows the ad;
 * dismissal or failure clears the dialog and starts the next load.
 */
package com;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bramerel.sharekit.R;

import lib.adsinit.AdsInitListener;
import lib.adsinit.AdsInitializer;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Date;

public class pipPosterApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Created in onCreate only when the open_ad preference is "1", or later by onMoveToForeground;
     * null otherwise.
     */
    public AppOpenAdManager appOpenAdManager;
    /**
     * The activity that ads and the loading dialog are shown on; onActivityStarted keeps it off
     * AdActivity.
     */
    public Activity currentActivity;
    public static boolean isOpenAdEnabled = true;
    public static boolean isAppReady;
    public Dialog loadingDialog;
    /**
     * Raised by the AdsInitializer completion listener and cleared by onMoveToForeground after one
     * attempt.
     */
    public static boolean shouldShowOpenAd;
    public SharedPreferences prefs;
    public static FirebaseAnalytics firebaseAnalytics;
    public static SharedPreferences defaultPreferences;
    public ImageLoader imageLoader;
    public String adUnitId = "ca-app-pub-0000000000000000/0000000000";

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Installs multidex support right after the base context is attached, before onCreate
        // runs.
        MultiDex.install(this);
    }

    /**
     * Shows a full-screen dialog with a transparent background and the loading_ad layout on
     * currentActivity, covering the screen during the one-second delay before the ad appears; it
     * is cancelable, so the back key can close it.
     */
    public void showLoadingAdDialog() {
        Log.e("TAG2009", "showLoadingAdDialog " + currentActivity );
        loadingDialog = new Dialog(currentActivity);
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
     * Inner, not static, so it reads adUnitId, loadingDialog and currentActivity and calls
     * showLoadingAdDialog on the enclosing application.
     */
    public class AppOpenAdManager {

        public AppOpenAd appOpenAd = null;
        /**
         * Guards loadAd against starting a second request while one is in flight; cleared in both
         * load callbacks.
         */
        public boolean isLoadingAd = false;
        /**
         * Set when the delayed show runs and cleared on dismissal or show failure;
         * onActivityStarted stops updating currentActivity while it is true.
         */
        public boolean isShowingAd = false;

        public long loadTime = 0;

        public final boolean isAdAvailable() {
            // Example: an ad loaded 5 hours ago gives 18,000,000 ms against the 14,400,000 ms
            // limit, so it counts as unavailable and the next loadAd replaces it.
            return appOpenAd != null && isLoadedWithinHours(4);
        }

        public final void loadAd(Context context) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }

            // Set before the asynchronous call, so a second loadAd made before a callback arrives
            // returns early.
            isLoadingAd = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                    context, adUnitId, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoadingAd = false;
                            // loadTime starts the four-hour window that isAdAvailable checks.
                            loadTime = (new Date()).getTime();
                            Log.e("TAG", "App Open Ad: onAdLoaded.");

                            ad.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(AdValue adValue) {
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Only the loading flag is reset on failure, so a later loadAd may
                            // retry; appOpenAd keeps whatever it held.
                            isLoadingAd = false;
                            Log.e("TAG", "App Open Ad: onAdFailedToLoad: " + loadAdError.getMessage());
                        }
                    });
        }

        /**
         * Shows with a listener that does nothing, for callers that need no completion signal.
         */
        public final void showAdIfAvailable(final Activity activity) {
            showAd(activity, new OnShowAdCompleteListener() {
                @Override
                public void onComplete() {

                }
            });
        }

        /**
         * onComplete is called immediately when no ad is ready, or later from the dismissal or
         * show-failure callback; a call made while an ad is showing returns without calling it.
         */
        public final void showAd(final Activity activity, final OnShowAdCompleteListener onShowAdCompleteListener) {
            // Do not show ad if it is already showing
            if (isShowingAd) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.");
                return;
            }

            // If app open is not ready load it in background
            if (!isAdAvailable()) {
                Log.e("TAG1234", "The app open ad is not ready yet.");
                // The listener is told first, then a load is started for a later show; nothing is
                // displayed on this call.
                onShowAdCompleteListener.onComplete();
                loadAd(activity);
                return;
            }

            // The dialog goes up before the ad so the screen is covered during the delay below.
            showLoadingAdDialog();

            Log.e("TAG2009", "Will show ad.");


            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Set the reference to null so isAdAvailable() returns false.

                    appOpenAd = null;
                    isShowingAd = false;

                    Log.e("TAG111", "Dialog is showing? : " + loadingDialog.isShowing() + " Dialog : "+ loadingDialog);
                    // The dialog is dismissed only while currentActivity is not destroyed;
                    // otherwise it is left as is.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        if(!currentActivity.isDestroyed()){
                            loadingDialog.dismiss();
                            Log.e("addismiss","dismissed");
                        }
                    }


                    Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
                    // The listener is notified before the next load begins; loadAd only proceeds
                    // because appOpenAd was cleared above.
                    onShowAdCompleteListener.onComplete();
                    loadAd(activity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // A failed show also drops the ad, so the following loadAd fetches a
                    // replacement instead of returning early.
                    appOpenAd = null;
                    isShowingAd = false;

                    if (loadingDialog != null && loadingDialog.isShowing()){

                        if(!currentActivity.isDestroyed()){
                            loadingDialog.dismiss();
                            Log.e("addismiss","dismissed");
                        }
                    }



                    Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                    onShowAdCompleteListener.onComplete();
                    loadAd(activity);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
                }
            });

            // The show is delayed 1000 ms on the main thread so the loading dialog is on screen
            // for about a second first; isShowingAd becomes true only when this runs, not when
            // showAd returns.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    isShowingAd = true;
                    appOpenAd.show(activity);
                }
            },1000);

        }



        public final boolean isLoadedWithinHours(long numHours) {
            // Measures age from loadTime; with loadTime still 0 the difference is the whole epoch
            // time and the result is false, though isAdAvailable checks appOpenAd first.
            long dateDifference = (new Date()).getTime() - loadTime;
            long millisPerHour = 3600000;
            return dateDifference < (millisPerHour * numHours);
        }
    }

    /**
     * Callback that showAd fires when its attempt ends, whether or not an ad was displayed.
     */
    public interface OnShowAdCompleteListener {
        void onComplete();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // All three static flags must be true; otherwise nothing happens and shouldShowOpenAd is
        // left as it was.
        if (shouldShowOpenAd && isAppReady && isOpenAdEnabled) {
            Log.e("TAG556", "Current activity " + currentActivity );
            String ad =  prefs.getString("open_ad","1");
            Log.e("TAG","OPEN AD: " + ad);
            // The open_ad preference defaults to "1"; any other stored value skips the ad but
            // still clears the flag below.
            if(ad.equalsIgnoreCase("1") ){
                // When the manager is missing it is only created here, so this foreground start
                // shows nothing, and with the flag cleared no ad is attempted until the flag is
                // raised again.
                if(appOpenAdManager != null) appOpenAdManager.showAdIfAvailable(currentActivity);
                else appOpenAdManager = new AppOpenAdManager();
            }
            shouldShowOpenAd = false;


        } else {
            Log.e("TAG", "No Open Ad.");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // AdActivity is skipped so currentActivity stays on the app's own activity while the ad's
        // activity starts.
        if (activity.getClass() == AdActivity.class) {
            Log.e("TAG2011", "onAdActivityCreated " + activity);
        } else {
            Log.e("TAG2011", "onActivityCreated " + activity);
            prefs.getString("open_ad","1");
            Log.e("inside","on start dialog_flag");
            // currentActivity is updated only when the manager exists and no ad is showing, so the
            // dialog and destroyed checks refer to the activity the ad was launched from.
            if(appOpenAdManager != null) {
                if(!appOpenAdManager.isShowingAd){
                    Log.e("inside","onstart ishowingad");
                    currentActivity = activity;
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registering here makes onActivityStarted see activity starts from now on, which keeps
        // currentActivity set for onMoveToForeground.
        registerActivityLifecycleCallbacks(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        imageLoader = ImageLoader.getInstance();

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Observing the process lifecycle makes onMoveToForeground run when the app as a whole
        // comes to the foreground, not once per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The manager exists from startup only when open_ad is "1" or unset.
        String ad =  prefs.getString("open_ad","1");
        if(ad.equalsIgnoreCase("1")){
            appOpenAdManager = new AppOpenAdManager();
        }

        // A second initializer beside MobileAds.initialize; its completion is what allows the
        // first foreground ad.
        AdsInitializer admobAsyncInitialization = new AdsInitializer(this);

// Add listener
        admobAsyncInitialization.setListener(new AdsInitListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onCompleted() {
                // Arms onMoveToForeground for its next ON_START.
                shouldShowOpenAd = true;
            }
        });
        admobAsyncInitialization.initialize();



        // Default display options: placeholder drawables for loading, empty URI and failure, with
        // memory and disk caching on and ARGB_8888 bitmaps.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.progress_image);
        builder.showImageForEmptyUri(R.drawable.place_holder);
        builder.showImageOnFail(R.drawable.error);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.delayBeforeLoading(0);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        DisplayImageOptions options = builder.build();
        File cacheDir = StorageUtils.getCacheDirectory(this);
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
        // 4 * 1024 * 1024 = 4,194,304 bytes, a 4 MB LRU memory cache.
        configBuilder.memoryCache(new LruMemoryCache(4 * 1024 * 1024));
        configBuilder.memoryCacheSize(4 * 1024 * 1024);
        configBuilder.memoryCacheSizePercentage(13);
        // 100 * 1024 * 1024 = 104,857,600 bytes, 100 MB of disk cache, alongside a 100-file count
        // below.
        configBuilder.diskCacheSize(100 * 1024 * 1024);

        // Cached files go in the app's cache directory from StorageUtils and are named by
        // HashCodeFileNameGenerator.
        configBuilder.diskCache(new UnlimitedDiskCache(cacheDir));
        configBuilder.diskCacheFileCount(100);
        // Up to ten threads load images at once.
        configBuilder.threadPoolSize(10);
        configBuilder.defaultDisplayImageOptions(options);
        configBuilder.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
        configBuilder.imageDownloader(new BaseImageDownloader(this));
        ImageLoaderConfiguration config = configBuilder.build();
        // The singleton loader is initialized once here, in Application.onCreate, before any
        // activity can request images.
        imageLoader.init(config);
    }


}
